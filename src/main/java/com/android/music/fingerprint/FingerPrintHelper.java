/*
 * Runs audio fingerprint recognition for one song at a time, shows the result in an editor dialog,
 * and writes accepted tags back to the music provider. showSongInfoEditer is the entry point: with
 * a valid song and a network connection it schedules START_PROCESSED_DELAY, whose handling submits
 * a FingerPrintTask to ThreadPool and records it in mProcessingTaskMap; offline, or while another
 * song is in progress, it shows the local editor instead. mHandler is handed to both the task and
 * the editor, and receives result, error, dialog-click and timeout messages that refresh or
 * re-enable the editor and free the map entry. A positive click saves changed tags and broadcasts
 * them from a background thread. deleteAllNoUseInfo prunes stored paths whose files the provider
 * no longer lists, then drops the singleton.
 */
package com.android.music.fingerprint;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.online.communication.ThreadPool;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FingerPrintHelper {
    private static final String TAG = "FingerPrintHelper";

    /**
     * The handler ignores every message while this is null, so messages arriving after
     * deleteAllNoUseInfo clears it are dropped; the next getInstance builds a new helper.
     */
    private static FingerPrintHelper mInstance;

    private FingerPrintInfoEditor mInfoEditor;

    /**
     * These codes are mHandler message kinds: the error and start codes carry the song id in arg1,
     * and the click and result codes carry an ID3Msg in obj.
     */
    public static final int SONG_HAD_PROCESS = 1002;
    public static final int ERROR_PRE_DATA = 1001;
    public static final int ALERT_DIALOG_POSITIVE_CLICK = 1006;
    public static final int ALERT_DIALOG_NEGATIVE_CLICK = 1007;
    public static final int REFRESH_EDITOR_TIMEOUT = 1009;
    public static final int ACESS_SERVICE_ERROR = 1003;
    public static final int START_PROCESSED_DELAY = 1005;
    public static final int HAD_BEEN_CANCEL = 1004;
    public static final int HAD_SONG_INFO_RETURN = 1008;

    public static final String INTENT_ID = "id";
    public static final String INTENT_TRACK = "track";
    public static final String INTENT_ARTIST = "artist";
    public static final String INTENT_ALBUM = "album";
    public static final String INTENT_LRCLINK = "lrclink";

    /**
     * Together with the size check in showEditor, this allows recognition of only one song at a
     * time.
     */
    private static final int MAX_PROCESSING_TASK = 1;

    /**
     * Maps song id to the ThreadPool task id; startTask adds an entry, and a result or error for
     * that song removes it, freeing the single slot.
     */
    private Map<Integer, Integer> mProcessingTaskMap = new HashMap<Integer, Integer>();

    public static final String ID3MSG_ACTION = "fingerprint_result";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    public static final String SCOPE = "music_media_basic";

    /**
     * A song id is appended to address one row, for example id 42 gives ".../media/42";
     * deleteAllNoUseInfo queries the bare URI to list all rows.
     */
    public static final String SONG_DB_CONTENT = "content://gnmusic/external/audio/media/";

    private ContentProviderClient mMusicProvider;

    private Context mContext;

    public static final int REFRESH_EDITOR_TIME = 7000;

    /**
     * A Handler built with no Looper argument binds to the thread that runs this initializer, that
     * is, the thread of the first getInstance call, which must therefore have a Looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mInstance == null) {
                return;
            }
            int tipsid = 0;
            LogUtil.d(TAG, "mHandler--" + msg.what);
            switch (msg.what) {
            case ERROR_PRE_DATA:
                tipsid = R.string.fingerprint_toast_songinfo_error;
                // showSongInfoEditer sends this code as an empty message, so arg1 is 0 in that
                // case and processError removes key 0.
                int id = msg.arg1;
                processError(id, tipsid);
                break;
            case ACESS_SERVICE_ERROR:
                tipsid = R.string.fingerprint_toast_service_error;
                id = msg.arg1;
                processError(id, tipsid);
                break;
            case START_PROCESSED_DELAY:
                int startid = msg.arg1;
                startTask(startid);
                break;
            case ALERT_DIALOG_POSITIVE_CLICK:
                LogUtil.d(TAG, "alert dialog positive button click");
                ID3Msg song = (ID3Msg) msg.obj;
                saveInfo2DB(song);
                break;
            case ALERT_DIALOG_NEGATIVE_CLICK:
                LogUtil.d(TAG, "alert dialog negative button click");
                // Only the pending timeout is cancelled; a running task and its map entry stay
                // until its result or error arrives.
                mHandler.removeMessages(REFRESH_EDITOR_TIMEOUT);
                break;
            case HAD_SONG_INFO_RETURN:
                LogUtil.d(TAG, "has result return to user");
                ID3Msg song2 = (ID3Msg) msg.obj;
                handleReturnResult(song2);
                break;
            case REFRESH_EDITOR_TIMEOUT:
                LogUtil.d(TAG, "is time to fresh editor");
                changeEditorstatus();
                break;

            }

        };
    };

    /**
     * A result for a song no longer in the map, for example after its error was handled, is
     * ignored. The editor is re-enabled only if the refresh reports success, but the entry is
     * removed either way.
     */
    private void handleReturnResult(ID3Msg song) {
        if (song != null && mProcessingTaskMap.containsKey(song.getId())) {
            mHandler.removeMessages(REFRESH_EDITOR_TIMEOUT);
            if (mInfoEditor != null) {
                LogUtil.d(TAG, "refreshEditor" + song.toString());
                boolean isrefreshSucess = mInfoEditor.refreshSongInfo(song);
                if (isrefreshSucess) {
                    changeEditorstatus();
                }
            }
            mProcessingTaskMap.remove(song.getId());
        }
    }

    /**
     * Clears the song's slot and re-enables the editor before the toast; a tipsid of 0 or less
     * shows nothing.
     */
    private void processError(int id, int tipsid) {
        mProcessingTaskMap.remove(id);
        changeEditorstatus();
        if (tipsid > 0) {
            Toast.makeText(mContext, tipsid, Toast.LENGTH_SHORT).show();
        }
    }

    private FingerPrintHelper(Context context) {
        LogUtil.i(TAG, "FingerPrintHelper--create a new FingerPrintHelper");
        // Keeping the application context stops the long-lived singleton from holding the calling
        // activity.
        this.mContext = context.getApplicationContext();
        mMusicProvider = mContext.getContentResolver().acquireContentProviderClient("gnmusic");
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized FingerPrintHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FingerPrintHelper(context);
        }
        return mInstance;
    }

    private int startTask(int id) {
        int taskid = ThreadPool.getInstance().getTaskid();
        FingerPrintTask task = new FingerPrintTask(mContext, id, mHandler);
        ThreadPool.getInstance().submit(task);
        LogUtil.d(TAG, "create a new task id:" + id + ";taskid:" + taskid);
        // The id is recorded only when the delayed start fires, not when the editor opens, so the
        // slot counts as free during the 200 ms delay.
        mProcessingTaskMap.put(id, taskid);
        LogUtil.d(TAG, "current quene:" + mProcessingTaskMap.keySet().toString());
        return taskid;
    }

    /**
     * An invalid song creates no new editor, so mInfoEditor keeps any earlier one; a valid song
     * always gets a fresh editor before either path is taken.
     */
    public void showSongInfoEditer(Activity context, ID3Msg song) {
        boolean isid3infocurrent = isSongInfoCorrect(song);
        if (!isid3infocurrent) {
            mHandler.sendEmptyMessage(ERROR_PRE_DATA);
        } else {
            mInfoEditor = new FingerPrintInfoEditor(context);
            if (NetworkUtil.isNetworkConnected(mContext)) {
                showEditor(song);
            } else {
                showEditorOfLocal(mHandler, song);
            }

        }
    }

    private void showEditor(ID3Msg songInfo) {
        // Worked cases: with an empty map, size 0 < 1, so the net path runs; while song 7 is
        // processing, song 7 passes containsKey and reuses its task, but song 9 gets the wait
        // toast and the local editor.
        if (mProcessingTaskMap.containsKey(songInfo.getId()) || mProcessingTaskMap.size() < MAX_PROCESSING_TASK) {
            showEditorOfNet(mHandler, songInfo);
        } else {
            Toast.makeText(mContext, R.string.fingerprint_toast_recon_wait, Toast.LENGTH_SHORT).show();
            showEditorOfLocal(mHandler, songInfo);
        }
        LogUtil.d(TAG, "showEditorOfNetByLimit--mProcessingList:" + mProcessingTaskMap.keySet().toString());
    }

    private void showEditorOfNet(Handler handler, ID3Msg songInfo) {
        mInfoEditor.showSongInfoEditorOfNet(handler, songInfo);
        if (!mProcessingTaskMap.containsKey(songInfo.getId())) {
            // Removing any pending start first means that when several songs are opened within 200
            // ms, only the last one starts; arg1 and arg2 both carry the id, and the handler reads
            // arg1.
            mHandler.removeMessages(START_PROCESSED_DELAY);
            int id = songInfo.getId();
            mHandler.sendMessageDelayed(mHandler.obtainMessage(START_PROCESSED_DELAY, id, id), 200);
        } else {
            LogUtil.d(TAG, "showEditorOfNet--song is processing,wait for result");
        }
    }

    private void showEditorOfLocal(Handler handler, ID3Msg songInfo) {
        mInfoEditor.showSongInfoEditorOfLocal(handler, songInfo);
    }

    /**
     * A null song or an id of -1 is rejected, so no provider URI is built from it.
     */
    private boolean isSongInfoCorrect(ID3Msg songInfo) {
        if (songInfo != null && songInfo.getId() != -1) {
            return true;
        }
        return false;
    }

    /**
     * Runs on a new thread so that the provider update, store update and broadcast stay off the
     * handler thread; any exception is printed and the rest of the steps are skipped.
     */
    private void saveInfo2DB(final ID3Msg song) {
        if (isSongInfoCorrect(song)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (song.isInfoDiff()) {
                            LogUtil.d(TAG, "update song info to db and save info");
                            // The update goes through the content resolver, not mMusicProvider,
                            // and writes only the columns toValues fills.
                            mContext.getContentResolver().update(Uri.parse(SONG_DB_CONTENT + song.getId()), toValues(song), null,
                                    null);
                            FingerPrintStore.getInstance(mContext).updateBackupMsg(song);
                        }
                        // The link check must come before the broadcast test, so a link cleared
                        // here cannot trigger a broadcast on its own.
                        checkLrcLink(song);
                        if (song.isInfoDiff() || !TextUtils.isEmpty(song.getLrcLink())) {
                            notifyID3Msg(song);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        }
    }

    /**
     * The lyrics link is dropped when the stored record for the same file path differs in title or
     * artist under StrUtils.compareStr; with no stored record, or no path or link, it is kept.
     */
    private void checkLrcLink(ID3Msg id3) {
        if (id3 != null && !TextUtils.isEmpty(id3.getSongPath()) && !TextUtils.isEmpty(id3.getLrcLink())) {
            ID3Msg resultid3 = FingerPrintStore.getInstance(mContext).getID3MsgByPath(id3.getSongPath());
            if (resultid3 != null) {
                if (!StrUtils.compareStr(id3.getTitle(), resultid3.getTitle())
                        || !StrUtils.compareStr(id3.getArtist(), resultid3.getArtist())) {
                    id3.setLrcLink(null);
                }
            }
        }
    }

    /**
     * Empty or null fields are left out, so the update leaves those columns untouched; if all
     * three are empty the values are empty.
     */
    private ContentValues toValues(ID3Msg song) {
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(song.getTitle())) {
            values.put(MediaStore.Audio.AudioColumns.TITLE, song.getTitle());
        }
        if (!TextUtils.isEmpty(song.getAlbumTitle())) {
            values.put(MediaStore.Audio.AudioColumns.ALBUM, song.getAlbumTitle());
        }
        if (!TextUtils.isEmpty(song.getArtist())) {
            values.put(MediaStore.Audio.AudioColumns.ARTIST, song.getArtist());
        }

        return values;
    }

    /**
     * The MediaStore unknown marker is swapped for the localized label in artist and album only;
     * the title and lyrics link are sent as they are, and the id is widened to long.
     */
    private void notifyID3Msg(ID3Msg song) {
        if (song != null) {
            String unknownartist = mContext.getResources().getString(R.string.unknown_artist_name);
            String unknownalbum = mContext.getResources().getString(R.string.unknown_album_name);
            Intent intent = new Intent(ID3MSG_ACTION);
            intent.putExtra(INTENT_ID, (long) song.getId());
            intent.putExtra(INTENT_ARTIST, MediaStore.UNKNOWN_STRING.equals(song.getArtist()) ? unknownartist
                    : song.getArtist());
            intent.putExtra(INTENT_ALBUM, MediaStore.UNKNOWN_STRING.equals(song.getAlbumTitle()) ? unknownalbum
                    : song.getAlbumTitle());
            intent.putExtra(INTENT_TRACK, song.getTitle());
            intent.putExtra(INTENT_LRCLINK, song.getLrcLink());
            mContext.sendOrderedBroadcast(intent, null);
            LogUtil.d(TAG, "send result notify broadcast");
        }
    }

    private void cancelCurrentTask(int id) {

    }

    private void changeEditorstatus() {

        if (mInfoEditor != null) {
            LogUtil.d(TAG, "changeEditorstatus");
            mInfoEditor.stopProgress();
            mInfoEditor.setEditorEnable(true);
        }

    }

    /**
     * Static so it can be called without a context; it does nothing before any editor exists or
     * after the singleton is dropped.
     */
    public static void disMissEditor() {
        if (mInstance != null && mInstance.mInfoEditor != null) {
            mInstance.mInfoEditor.dissMissDialog();
        }
    }

    /**
     * The provider client is released and mInstance cleared after the cleanup, even when it threw,
     * so the handler then drops messages until getInstance builds a new helper.
     */
    public void deleteAllNoUseInfo() {
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(Uri.parse(SONG_DB_CONTENT), new String[] { Media.DATA },
                            null, null, null);
                    ArrayList<String> recpaths = FingerPrintStore.getInstance(mContext).getAllPathsFromTable(
                            "finger_print_recognized");
                    ArrayList<String> bakpaths = FingerPrintStore.getInstance(mContext).getAllPathsFromTable(
                            "finger_print_correct");
                    updatePathsList(cursor, recpaths, bakpaths);
                    FingerPrintStore.getInstance(mContext).deleteRecognizeDBInfo(
                            recpaths.toArray(new String[recpaths.size()]));
                    FingerPrintStore.getInstance(mContext).deleteBackUpDBInfo(
                            bakpaths.toArray(new String[bakpaths.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (mMusicProvider != null) {
                    mMusicProvider.release();
                    mMusicProvider = null;
                }
                mInstance = null;
            }

        }.start();

    }

    private void updatePathsList(Cursor cursor, ArrayList<String> recpaths, ArrayList<String> bakpaths) {
        // If the cursor is null, the lists are cleared so nothing is deleted. If it is empty, the
        // lists are returned whole, so every stored path is deleted.
        if (cursor == null) {
            recpaths.clear();
            bakpaths.clear();
            return;
        }
        if (cursor.getCount() == 0 || recpaths.size() + bakpaths.size() == 0) {
            return;
        }
        // Each path the provider still lists is removed from both lists, leaving only stale paths.
        // For example, recognized [a, b] with provider rows [a] leaves [b] to be deleted. remove
        // drops only the first occurrence, so a path listed twice stays once.
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
            recpaths.remove(path);
            bakpaths.remove(path);
        }

    }

}
