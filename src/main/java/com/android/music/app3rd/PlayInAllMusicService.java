/*
 * A started service turns one of two actions into playback and then stops itself. One action
 * broadcasts a toggle-pause command, then opens the player screen, or the scan-result screen when
 * the music query returns no songs. The other takes a file URI or content string and registers the
 * file in the app's music database when it is missing. It then finds the file's row in the
 * title-sorted music query, plays the whole list from there and opens the player. Unknown actions
 * or missing data only log and stop.
 */
package com.android.music.app3rd;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicScanResultActivity;
import com.android.music.MusicUtils;
import com.android.music.scanner.MusicInfo;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MediaDBUtils;
import com.android.music.utils.MusicDBUtils;

public class PlayInAllMusicService extends Service {
    private static final String TAG = "Music/PlayInAllMusicService";
    public static final String SEND_NO_CONFIRM_INTENT_ACTION = "com.android.music.intent.action.PLAY_IN_ALL_MUSIC";
    private static final String GNWAKEUP_PLAYORPAUSE = "com.obtatec.gnwakeup.music.playorpause";

    // columns requested from the media database
    private static final String[] CURSOR_COLS = new String[] { 
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DATA, 
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, 
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.DURATION 
        };
    /**
     * Set to this service at the start of each command, before any activity launch or playAll call
     * uses it.
     */
    private Context mCtx;

    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        mCtx = this;

        LogUtil.d(TAG, "PlayInAllMusicService onStartCommand");
        String action = intent.getAction();
        if (GNWAKEUP_PLAYORPAUSE.equals(action)) {
            pauseMusicPlay();

            // The list only decides which screen opens, and nothing is queued in this branch.
            long[] oscList = getSongList();
            if ((oscList == null) || (oscList.length == 0)) {
                startMusicCenterActivity();
            } else {
                startMusicPlaybackActivity();
            }

            stopSelf();

        } else if (SEND_NO_CONFIRM_INTENT_ACTION.equals(action)) {
            Uri uri = intent.getData();
            if ((uri != null) && (uri.toString().length() > 0)) {
                // A file URI is reduced to its path, while any other scheme keeps the full URI
                // string, which is then used as is for the path lookup and the name match.
                String filename, scheme = uri.getScheme();
                if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    filename = uri.getPath();
                } else {
                    filename = uri.toString();
                }

                LogUtil.d(TAG, "filename=" + filename);
                String requestTitle = FileUtil.getFileNameNoPostfix(filename);

                long id = MusicDBUtils.getIdByPath(getApplicationContext(), filename);
                // A non-positive id means there is no stored row for this path, so the file's
                // details are read from the audio database and added only when a title was found.
                if (id <= 0) {
                    LogUtil.d(TAG, "The local music we asked is not exited!");

                    MusicInfo info = MediaDBUtils.getInfoFromAudioDatabase(getApplicationContext(), filename);
                    if (info.title != null) {
                        MusicDBUtils.addFileToDB(getApplicationContext(), info,
                                filename);
                    }
                }

                // The position is -1 when no row matches or the query fails. Because findSongPos
                // and getSongList use the same query and sort, the position indexes rows in that
                // list's order.
                int songPosition = findSongPos(requestTitle);
                long[] oscList = getSongList();
                if (oscList != null && oscList.length > 0) {
                    MusicUtils.playAll(mCtx, oscList, songPosition);
                    startMusicPlaybackActivity();
                } else {
                    LogUtil.d(TAG, "osc empty list");
                    startMusicCenterActivity();
                }

                stopSelf();
            } else {
                LogUtil.e(TAG, "No music asked to play!");
                stopSelf();
            }
        } else {
            LogUtil.e(TAG, "PlayInAllMusicService onStartCommand wrong action: " + action);
            stopSelf();
        }
        // Every branch above ends in stopSelf, and START_NOT_STICKY keeps the system from
        // restarting the service after it is killed with no command pending.
        return START_NOT_STICKY;
    }

    private Cursor openGnMediaCursor() {
        String[] selectionArgs = null;
        // The TITLE_KEY sort gives the row order that findSongPos and getSongList both rely on,
        // and the caller must close the returned cursor, which may be null.
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        Cursor cursor = null;

        Uri CONTENT_URI = Uri.parse("content://gnmusic/external/audio/media");
        // 装入搜索后的cursor
        cursor = getContentResolver().query(CONTENT_URI, CURSOR_COLS, where.toString(), selectionArgs, sortOrder);
        return cursor;
    }

    private int findSongPos(String requestTitle) {
        int songPosition = -1;
        Cursor cursor = null;

        try {
            cursor = openGnMediaCursor();
            if ((cursor != null) && (cursor.moveToFirst())) {
                while (true) {
                    // column 2 is the file path
                    String songTitle = cursor.getString(2);
                    String dataTitle = FileUtil.getFileNameNoPostfix(songTitle);
                    // The requested name and each row's path pass through the same helper, so they
                    // are compared in the same form, and the first matching row wins while later
                    // rows with that name are ignored.
                    if (requestTitle.equals(dataTitle)) {
                        LogUtil.d(TAG, "Search local music " + requestTitle
                                    + " and now at file " + songTitle);
                        songPosition = cursor.getPosition();
                        break;
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every exit from the try, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return songPosition;
    }

    private void startMusicCenterActivity() {
        LogUtil.d(TAG, "startMusicCenterActivity");
        Intent intent = new Intent();
        intent.setClass(mCtx, MusicScanResultActivity.class);
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startMusicPlaybackActivity() {
        LogUtil.d(TAG, "startMusicPlaybackActivity");
        Intent intent = new Intent()
            .setClass(mCtx, MediaPlaybackActivity.class)
            .setFlags(
                  Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // addFlags keeps the CLEAR_TOP set above, so an existing player activity is brought
        // forward and the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mode", 0);
        startActivity(intent);
    }
    
    private void pauseMusicPlay() {
        Intent intent = new Intent("com.obtatec.music.musicservicecommand.togglepause");
        this.sendBroadcast(intent);
    }

    private long[] getSongList() {
        Cursor c = null;
        long[] list = null;
        try {
            c = openGnMediaCursor();
            // A null cursor, a null list or an exception all return null, which callers treat like
            // an empty list.
            if (c == null) {
                return null;
            }
            list = MusicDBUtils.getSongListForCursor(c);
            LogUtil.d(TAG, "mServiceConnection list.length=" + list.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
        }
        return list;
    }

}
