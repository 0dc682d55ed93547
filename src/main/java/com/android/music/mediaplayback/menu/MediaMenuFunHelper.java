/*
 * Implements the playback screen's menu actions for the current track: download, adding it to a
 * song list, sharing, ringtone setting, artist lookup, lyric and cover search, the sleep timer,
 * sound effects, exit, and viewing or editing the song details. Each action reads the track from
 * the MediaPlaybackActivity passed to the constructor and from the PlayQueue singleton, then shows
 * a dialog, starts another activity or calls a utility. The details flow runs in a fixed order.
 * handleShowSongInfoDialog loads the record and stores the old title, artist, album and path in
 * fields. Its Edit button opens handleShowEditInfoDialog, whose listener checks the input and
 * calls updateSongInfo to write the provider row and the file tags. handleDismissDialog closes
 * whichever of the three held dialogs is still showing.
 */
package com.android.music.mediaplayback.menu;

import amigo.app.AmigoAlertDialog;
import amigo.widget.AmigoListView;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFile;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicUtils;
import com.android.music.NewSelectionActivity;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.SingerActivity;
import com.android.music.SleepTime;
import com.android.music.diy.BellDiyEditActivity;
import com.android.music.diy.SettingUtils;
import com.android.music.download.MusicDownloadManager;
import com.android.music.identifysong.ClickUtils;
import com.android.music.mediaplayback.search.AbsSearch;
import com.android.music.mediaplayback.search.LrcSearch;
import com.android.music.mediaplayback.search.PicSearch;
import com.android.music.onlineartist.OnlineArtistMainActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.CursorUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Mp3FileUtils;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.RingtongUtils;
import com.android.music.utils.SkinMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One helper serves one playback activity for its whole life. Every dialog it builds uses that
 * activity as context, and the dialog fields let handleDismissDialog close them later.
 */
public class MediaMenuFunHelper implements IMediaMenuFun {
    
    private static final String LOG_TAG = "MediaPlaybackActivity";
    
    /**
     * Interval passed to ClickUtils.isFastDoubleClick by collection and share. When that call
     * reports a repeat tap, the action logs and returns without doing anything.
     */
    private static final int FAST_DOUBLE_CLICK_TIME = 300;

    /**
     * Source of all current-track data (ids, names, path, duration, size, MIME type) and the
     * context for every toast, dialog and launched activity.
     */
    private MediaPlaybackActivity mActivity;
    private LayoutInflater mInflater;
    /* BEGIN: Song info dialog */
    private AmigoAlertDialog mSongInfoDlg;
    /**
     * File path of the track shown in the last offline info dialog. updateSongInfo uses it as the
     * _data match for the provider update and as the file whose tags are rewritten.
     */
    private String mSongInfoPath;
    
    /**
     * Holds the most recent lyric or cover search; each call to handleSearchLrc or handleSerachPic
     * replaces it.
     */
    private AbsSearch mAbsSearch;
    /**
     * Edit boxes set by handleShowEditInfoDialog and read by the edit listener and updateSongInfo.
     * They stay null until that dialog has been shown once.
     */
    private EditText mEditSong;
    private EditText mEditSonger;
    /**
     * Title and artist as shown in the info dialog, set only for offline tracks. updateSongInfo
     * compares the edited text against them so that only changed columns are written.
     */
    private String mOldSong;
    private String mOldSonger;
    /**
     * Album read from the provider row in the info dialog. It is copied into the tag item so that
     * rewriting the file tags keeps the album.
     */
    private String mSongAlbum;
    /**
     * Reflection handle to the dialog's mShowing flag. It is looked up again on every button click
     * of the edit dialog.
     */
    private Field field;
    
    public static final int WRITE_ID3ED = 1; 
    /**
     * Artist-name separators, checked in this order by handleViewSinger. The first one found in
     * the name is used to split it, and the later ones are not tried.
     */
    private String[] mSplit = {",", ";", "，", "；"};
    /* END: Song info dialog */

    String[] mCursorCols = new String[] { "audio._id AS _id",
            "artist",
            "album",
            "title",
            "_data",
            "mime_type",
            "duration",
            "_size",
            "bit_rate",
            "song_id"};
    
    /**
     * Same columns as mCursorCols minus bit_rate, used when the queue type is 4 and the query goes
     * to MediaStore. For that reason the info dialog reads bit rate only for other queue types.
     */
    String[] mCursorColsMediaStore = new String[] { "audio._id AS _id",
            "artist",
            "album",
            "title",
            "_data",
            "mime_type",
            "duration",
            "_size",
            "song_id"};
    
    /**
     * Fields shared by the edit flow. song and songer receive the edited text in the listener and
     * in updateSongInfo, and path is overwritten with the current track path inside
     * updateSongInfo's UI callback. The locals with the same names in handleShowSongInfoDialog and
     * share hide these fields.
     */
    public String path="";
    String song="";
    String songer="";
    
    /**
     * The builder is replaced on each showSetRingtoneDialog call. editSongInfoDlg is kept so that
     * handleDismissDialog can close it.
     */
    AmigoAlertDialog.Builder builder;
    AmigoAlertDialog editSongInfoDlg;
    
    /**
     * The inflater is fetched once here and reused for both detail dialog layouts.
     */
    public MediaMenuFunHelper(MediaPlaybackActivity activity) {
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
    }
    
    @Override
    public void download() {
        // Hands the queue's current item to the download manager; no existence or online check is
        // made first.
        MusicDownloadManager.getInstance().startDownload(mActivity,
                PlayQueue.getInstance().getCurTrackInfoItem());
    }
    
    @Override
    public void collection() {
    	if (ClickUtils.isFastDoubleClick(FAST_DOUBLE_CLICK_TIME)) {
			LogUtil.i(LOG_TAG, "mOnThumbUpClickListener ");
			return;
		}
    	try {
			// Queue type 4 only shows a toast. The selection screen is opened only for other queue
			// types, and only if the song exists locally.
			if (PlayQueue.getInstance().getQueueType() == 4) {
				Toast.makeText(mActivity, 
						 mActivity.getResources().getString(R.string.shoucang_xitong), 
				         Toast.LENGTH_SHORT).show();
			} else {
			    long songId = mActivity.getSongId();
			    // Existence is checked with the id from getSongId. A missing song shows the
			    // not-found toast instead of opening the list picker.
			    if (MusicDBUtils.isLocalSongExists(mActivity, String.valueOf(songId))) {
			        long[] list = new long[1];
	                // For an online queue the id is converted with getAudioIdFromSDKSongId after
	                // the existence check, and the converted id is what gets passed on.
	                if (PlayQueue.getInstance().isOnline()) {
	                    songId = MusicDBUtils.getAudioIdFromSDKSongId(GnMusicApp.getInstance(),
	                            songId);
	                }
	                list[0] = songId;
	                addToSelectionMusicStartIntent(list);
			    } else {
			        Toast.makeText(mActivity,
		                    mActivity.getResources().getString(R.string.song_not_found),
		                    Toast.LENGTH_SHORT).show();
			    }
			}
    	} catch (Throwable e) {
    		LogUtil.i(LOG_TAG, "点击收藏报错="+e.toString());
		}
    }

    @Override
    public void share(boolean mIsOnline) {
    	if (ClickUtils.isFastDoubleClick(FAST_DOUBLE_CLICK_TIME)) {
			LogUtil.i(LOG_TAG, "mOnShareClickListener ");
			return;
		}
    	try {
			LogUtil.d(LOG_TAG, "mOnShareClickListener mIsOnline="+mIsOnline);
			// Online tracks use the online share helper with just the activity. Local tracks pass
			// path, title, artist, album and the SDK song id to the native share helper.
			if (mIsOnline) {
				MusicUtils.handleOnlineSocialShare(mActivity);
			} else {
				String path = mActivity.getTrackFilePathName();
				String title = mActivity.getSongName();
				String artist = mActivity.getRealArtistName();
				String album = mActivity.getRealAlbumName();
				long songId = mActivity.getSDKSongId();
				LogUtil.d(LOG_TAG, "share SongId ==" + songId);
				MusicUtils.handleNativeSocialShare(mActivity, title, artist, album, path,
						songId);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Opens NewSelectionActivity with the ids under "items" and "isOneSong" set to true.
     * collection always passes a one-element array.
     */
    private void addToSelectionMusicStartIntent(long[] list) {
        Bundle bundle = new Bundle();
        bundle.putLongArray("items", list);
        Intent intent = new Intent();
        intent.setClass(mActivity, NewSelectionActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("isOneSong", true);
        mActivity.startActivity(intent);
    }
    
    @Override
    public void handleRingtoneSet(boolean isOnline) {
        // An online track can be a ringtone only if the file path built from its name and artist
        // has a provider id above 0; otherwise a tip toast is shown. An offline track passes null,
        // so the dialog later reads the current track path itself.
        if (isOnline) {
            String path = OnlineUtil.getAbsluteFilePath(mActivity.getSongName(),
                    mActivity.getArtistName());
            if (MusicDBUtils.getAudioIdFromPath(mActivity, path) > 0) {
                showSetRingtoneDialog(path);
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.online_add_tip), Toast.LENGTH_SHORT).show();
            }
        } else {
            long songId = mActivity.getSongId();
            if (MusicDBUtils.isLocalSongExists(mActivity, String.valueOf(songId))) {
                showSetRingtoneDialog(null);
            } else {
                Toast.makeText(mActivity,
                        mActivity.getResources().getString(R.string.song_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    AmigoAlertDialog mSetRingtone;
    
    /**
     * Two choices: index 0 sets the file directly through showSettingDialog, and index 1 opens the
     * ringtone cutter for MP3 files only.
     */
    private void showSetRingtoneDialog(final String path) {
        builder  = new AmigoAlertDialog.Builder(mActivity);
        builder.setTitle(R.string.set_ring_tone);
        String[] arr = new String[2];
        arr[0] = mActivity.getString(R.string.set_ringtone_derect);
        arr[1] = mActivity.getString(R.string.music_diy);
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        try {
                            String data = "";
                            // A null path means the offline case, so the playing track's file is
                            // used.
                            if (path == null) {
                                data = mActivity.getTrackFilePathName();
                            } else {
                                data = path;
                            }
                                showSettingDialog(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // The duration is turned into a string from a long, e.g. 215000
                            // becomes "215000". It is passed as text to the cutter.
                            String duration = "" + mActivity.getDuration();
                            String mimetype = mActivity.getMIMEType();
                            String finalPath = "";
                            if (path == null) {
                                finalPath = mActivity.getTrackFilePathName();
                                // The MIME type is guessed from the file name only for the offline
                                // path and only when the activity reported none.
                                if(finalPath != null && mimetype == null){
                                    mimetype = MediaFile.getMimeTypeForFile(finalPath);
                                }
                            }else{
                                finalPath = path;
                            }
                            Log.i("GnMusicTag", "duration=" + duration+ ",mimetype=" + mimetype + ",id=" + mActivity.getSongId() +
                                    ",name=" + mActivity.getSongName() + ",size=" + mActivity.getSize());
                            // Only "audio/mpeg" or "mp3" continue. Any other type, or a null type,
                            // shows the not-supported toast and ends the click.
                            if (duration == null || duration.isEmpty() ||
                                    (!"audio/mpeg".equals(mimetype) && !"mp3".equals(mimetype))) {
                                Toast.makeText(mActivity, R.string.bell_diy_not_supported,
                                               Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(mActivity, BellDiyEditActivity.class);
                            intent.putExtra("id", mActivity.getSongId());
                            intent.putExtra("name", mActivity.getSongName());
                            intent.putExtra("path", finalPath);
                            Log.i("GnMusicTag", "path=" + finalPath);
                            intent.putExtra("size", mActivity.getSize() + "");
                            intent.putExtra("duration", duration);
                            try{
                                // Finishes any BellDiyEditActivity tracked by the app before
                                // starting a new one with this track's id, name, path, size and
                                // duration.
                                for (int i = 0;i < GnMusicApp.getInstance().getListActivity()
                                    .size(); i++) {
                                if (GnMusicApp.getInstance().getListActivity().get(i) instanceof BellDiyEditActivity) {
                                        Activity ac = GnMusicApp.getInstance().getListActivity().get(i);
                                        ac.finish();
                                    }
                                }
                                    mActivity.startActivity(intent);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }    
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                            break;
                }
                }
        });
        // The created dialog is kept so that handleDismissDialog can close it.
        mSetRingtone = builder.create();
        mSetRingtone.show();
    }
    
    /**
     * Lets the user pick phone call or message. The chosen label itself, not its index, is passed
     * to SettingUtils.getRingType to get the type used by setRingtone.
     */
    private void showSettingDialog(final String data) {
        AmigoAlertDialog.Builder builder  = new AmigoAlertDialog.Builder(mActivity);
        final String[] mRingSettingList = new String[] {
                mActivity.getString(R.string.dialog_radiobtn_phone_call),
                mActivity.getString(R.string.dialog_radiobtn_mms)
        };
        
        builder.setTitle(R.string.dialog_title_setting);
        builder.setItems(mRingSettingList, new DialogInterface.OnClickListener() {
                @Override
            public void onClick(DialogInterface dialog, int which) {
                int ringType = SettingUtils.getRingType(mActivity, mRingSettingList[which]);
                MusicUtils.setRingtone(mActivity, data, ringType);
            }
        });
        builder.create().show();
    }
    
    /**
     * Shows one row per name in a single-choice list inside a dialog from AlertDlgFac. Tapping a
     * row opens that artist online and closes the dialog.
     */
    public void showAlertToSelectSinger(final String[] singers, final long artistid) {

        final AmigoAlertDialog sleepDialog = AlertDlgFac.createDlg(mActivity);

        AmigoListView lv = new AmigoListView(mActivity);
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // Each name goes into its own map under "ItemText", which the adapter binds to
        // R.id.singertv. A fresh map after each add keeps the rows distinct.
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < singers.length; i++) {
            map.put("ItemText", singers[i]);
            listItem.add(map);
            map = new HashMap<String, Object>();
        }

        SimpleAdapter lvAdpter = new SimpleAdapter(mActivity, listItem,
                R.layout.singer_activity_select_adapter, new String[] {
                "ItemText"
                }, new int[] {
                R.id.singertv
                });
        lv.setAdapter(lvAdpter);
        lv.setChoiceMode(AmigoListView.CHOICE_MODE_SINGLE
        );
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Every row launches with the same artistid given to this method; only the name
                // differs.
                String artistname = singers[position];     
                startIntentToOnlineArtist(artistname
                    ,artistid);
                sleepDialog.dismiss();
            }
        });

        sleepDialog.setTitle(R.string.onlineartist_alubm_dialog_title);
        sleepDialog.setInverseBackgroundForced(true);
        sleepDialog.setView(lv);
        sleepDialog.show();
    }
    
    /**
     * Finishes any tracked OnlineArtistMainActivity before launching the online artist page for
     * this name and id. Any error is only printed.
     */
    private void startIntentToOnlineArtist(String artistname, long artistid) {
        try{
            for (int i = 0;i < GnMusicApp.getInstance().getListActivity()
                    .size(); i++) {
                if (GnMusicApp.getInstance().getListActivity().get(i) instanceof OnlineArtistMainActivity) {
                    Activity ac = GnMusicApp.getInstance().getListActivity().get(i);
                    ac.finish();
                }
            }
            mActivity.startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(mActivity,
                    artistname, String.valueOf(artistid), false, null, null));    
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Trims each name and drops blank ones, e.g. [" A", " ", "B "] becomes ["A", "B"]. If nothing
     * is left, or the array was empty, it shows the no-info toast instead of the picker.
     */
    public void checkWhetherShowPop(String[] singers, final long artistid) {
        if (singers.length > 0) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < singers.length; i++) {
                if (!"".equals(singers[i].trim())) {
                    list.add(singers[i].trim());
                }
            }
            if (list.size() > 0) {
                String[] mSingers = list.toArray(new String[0]);
                showAlertToSelectSinger(mSingers, artistid);
            } else {
                Toast.makeText(mActivity,
                        mActivity.getResources().getString(R.string.onlineartist_info_warn),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity,
                    mActivity.getResources().getString(R.string.onlineartist_info_warn),
                    Toast.LENGTH_SHORT)
            .show();
        }
    }
    
    @Override
    public void handleViewSinger(boolean isOnline) {
        // A null or empty name, or one equal to the unknown-artist label, stops here with a
        // no-info toast.
        String artistname = mActivity.getArtistName();
        if (artistname == null || artistname.equals(mActivity.getString(R.string.unknown_artist_name)) ||
                artistname.equals("")) {
            Toast.makeText(mActivity, mActivity.getString(R.string.no_singer_info),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        long artistid = mActivity.getArtistId();
        LogUtil.d(LOG_TAG, "handleViewSinger artistname =" + artistname);
        LogUtil.d(LOG_TAG, "handleViewSinger artistId =" + artistid);
        if (isOnline) {
            // Online names are split on the first separator present. For example "A,B;C" contains
            // "," so it splits into ["A", "B;C"] and the picker opens. A name with no separator
            // goes straight to the artist page.
            for (int i = 0; i < mSplit.length; i++) {
                if (artistname.contains(mSplit[i])) {
                    String[] singerList = artistname.split(mSplit[i]);
                    checkWhetherShowPop(singerList, artistid);
                    return;
                }
            }
            startIntentToOnlineArtist(artistname, artistid);
        } else {
            // Offline tracks open the local SingerActivity, with the artist id passed as a string.
            startSingerActivity(artistname, artistid);
        }
    }
    
    private void startSingerActivity(String artistname, long artistid) {
        try{
            for (int i = 0;i < GnMusicApp.getInstance().getListActivity()
                    .size(); i++) {
                if (GnMusicApp.getInstance().getListActivity().get(i) instanceof SingerActivity) {
                    Activity ac = GnMusicApp.getInstance().getListActivity().get(i);
                    ac.finish();
                }
            }
            Intent intent = new Intent(mActivity, SingerActivity.class);
            String artistIdStr = String.valueOf(artistid);
            intent.putExtra("artist", artistname);
            intent.putExtra("artistid", artistIdStr);
            mActivity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void handleSearchLrc() {
        // The lyric search uses the real artist name, while the cover search below uses
        // getArtistName plus the real album name.
        mAbsSearch = new LrcSearch(mActivity);
        mAbsSearch.start(mActivity.getSongId(), "lrc", mActivity.getSongName(), 
                mActivity.getRealArtistName(), mActivity.getTrackFilePathName());
    }
    
    @Override
    public void handleSerachPic() {
        mAbsSearch = new PicSearch(mActivity);
        mAbsSearch.start(mActivity.getSongId(), "pic", mActivity.getSongName(), 
                mActivity.getArtistName(), mActivity.getTrackFilePathName(), mActivity.getRealAlbumName());
    }
    
    @Override
    public void handleColorRing() {
        if (isColorRingAvailable()) {
            RingtongUtils.showRingtoneActivity(mActivity, mActivity.getSongName(), 
                    mActivity.getArtistName());
        }
    }
    
    /**
     * Color ringtones are offered only when the config value is exactly 1 and a main URL is set;
     * otherwise handleColorRing does nothing.
     */
    private boolean isColorRingAvailable() {
        return AppConfig.getInstance().getConfigVal().getRingtoneMain() == 1
                && AppConfig.getInstance().getConfigVal().getRingtoneMainUrl() != null;
    }
    
    @Override
    public void handleTimeSleepSet() {
        try{
            // Finishes any tracked SleepTime activity before starting a new one.
            for (int i = 0;i < GnMusicApp.getInstance().getListActivity()
                .size(); i++) {
            if (GnMusicApp.getInstance().getListActivity().get(i) instanceof SleepTime) {
                    Activity ac = GnMusicApp.getInstance().getListActivity().get(i);
                    ac.finish();
                }
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, SleepTime.class);
            mActivity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void handleDtsEnter() {
        // 音效
        MusicUtils.intentAudioEffect();
    }
    
    /**
     * Fills the details layout with name, artist, duration, quality, size and path, then shows it
     * in a dialog. Online tracks take values from the activity. Offline tracks query one provider
     * row and the file on disk. Missing data shows a not-found toast and no dialog.
     */
    @Override
    public void handleShowSongInfoDialog() {
        mSongInfoDlg = AlertDlgFac.createDlg(mActivity);

        LinearLayout layout = (LinearLayout) mInflater.inflate(
                R.layout.audio_detail_dialog, null);

        TextView song_name = (TextView) layout.findViewById(R.id.song_name);
        TextView songer_name = (TextView) layout.findViewById(R.id.songer_name);
        TextView song_duration = (TextView) layout
                .findViewById(R.id.song_duration);
        TextView song_quality = (TextView) layout
                .findViewById(R.id.song_quality);
        TextView song_size = (TextView) layout.findViewById(R.id.song_size);
        TextView song_path = (TextView) layout.findViewById(R.id.song_path);
        ImageView song_path_divider = (ImageView) layout
                .findViewById(R.id.song_path_divider);
        ImageView song_size_divider = (ImageView) layout
                .findViewById(R.id.song_size_divider);
        ImageView song_quality_divider = (ImageView) layout
                .findViewById(R.id.song_quality_divider);

        String song = "";
        String songer = "";
        String duration = "";
        String quality = "";
        String size = "";
        String path = "";
        int rate = -1;
        Cursor mCursor = null;
        try {
            // Online values come straight from the activity. Rate is fixed at 128, so quality is
            // always normal, and an empty name, a duration of 0 or less, or a size of 0 or less
            // shows the buffering text.
            if (mActivity.getIsOnline()) {
                song = mActivity.getSongName();
                if ("".equals(song)) {
                    song = mActivity.getString(R.string.online_buffering);
                }
                songer = mActivity.getArtistName();
                if ("unknown".equals(songer)) {
                    songer = mActivity.getString(R.string.unknown_artist_name);
                }
                rate = 128;
                long dur = mActivity.getDuration();
                if (dur <= 0) {
                    duration = mActivity.getString(R.string.online_buffering);
                } else {
                    // The activity reports milliseconds and makeTimeString is given seconds, e.g.
                    // 215000 ms becomes 215.
                    duration = MusicUtils.makeTimeString(mActivity,
                            (dur) / 1000);
                }

                long sz = mActivity.getSize();
                if (sz <= 0) {
                    size = mActivity.getString(R.string.online_buffering);
                } else {
                    size = FileUtil.byteToDisplaySize(sz);
                }
                path = mActivity.getTrackFilePathName();
            } else {
                Uri mUri;
                String[] mCols;
                String mKey;
                // Queue type 4 reads from MediaStore by its _ID. Other queue types read from the
                // app's own audio provider by "_id".
                if (PlayQueue.getInstance().getQueueType() == 4) {
                	mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                	mCols = mCursorColsMediaStore;
                	mKey = MediaStore.Audio.Media._ID;
                } else {
                	mUri = Uri.parse("content://gnmusic/external/audio/media");
                	mCols = mCursorCols;
                	mKey = "_id";
                }
                String songId = String.valueOf(mActivity.getSongId());
                // The id is matched against either the key column or song_id, e.g. id 42 gives
                // "_id=42 or song_id=42". Only the first matching row is read.
                mCursor = CursorUtils.query(mActivity,
                		mUri,
                		mCols,
                		mKey + "=" + songId + " or song_id=" + songId, null,
                        null);
                LogUtil.d(LOG_TAG, "songId =" + songId + ",mCursor=" + mCursor);
                // With no cursor the dialog field is cleared, so handleDismissDialog ignores the
                // dialog that was never shown, and the method returns after a toast.
                if (mCursor == null) {
                    mSongInfoDlg = null;
                    Toast.makeText(mActivity,
                            mActivity.getResources().getString(R.string.song_not_found),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // An empty cursor makes moveToFirst fail and the next getString throw. The catch
                // below then finds song empty, closes the cursor and shows the not-found toast.
                mCursor.moveToFirst();
                song = mCursor.getString(mCursor.getColumnIndexOrThrow("title"));
                songer = mCursor.getString(mCursor
                        .getColumnIndexOrThrow("artist"));
                mSongAlbum = mCursor.getString(mCursor
                        .getColumnIndexOrThrow("album"));
                LogUtil.d(LOG_TAG, "mSongAlbum =" + mSongAlbum);
                if ("unknown".equals(songer)) {
                    songer = mActivity
                            .getString(R.string.unknown_artist_name);
                }
                if (PlayQueue.getInstance().getQueueType() != 4){
                    // bit_rate is converted to kbps by integer division, e.g. 320000 becomes 320
                    // and 127999 becomes 127.
                    rate = mCursor.getInt(mCursor.getColumnIndexOrThrow("bit_rate")) / 1000;
                }
                
                // The cursor is closed as soon as the needed columns are read, before any later
                // step that can return or throw.
                CursorUtils.closeCursor(mCursor);
                
                if (TextUtils.isEmpty(song) || TextUtils.isEmpty(songer)) {
                    mSongInfoDlg = null;
                    Toast.makeText(mActivity,
                            mActivity.getResources().getString(R.string.song_not_found),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                duration = MusicUtils.makeTimeString(mActivity,
                        mActivity.getDuration() / 1000);

                // Size comes from the file on disk and stays empty if the path is null or the file
                // is missing.
                path = mActivity.getTrackFilePathName();
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        size = FileUtil.byteToDisplaySize(file.length());
                    }
                }
            }
            LogUtil.d(LOG_TAG, "rate =" + rate);
            // Rate mapping: 0 or unknown gives "--", below 96 gives compressed, 96 to 128 gives
            // normal, 129 to 320 gives high, and anything above gives the number plus "--", e.g.
            // 500 gives "500--".
            if (rate <= 0) {
                quality = "--";
            } else if (rate < 96) {
                quality = mActivity
                        .getString(R.string.song_quality_compress);
            } else if (rate <= 128) {
                quality = mActivity
                        .getString(R.string.song_quality_normal);
            } else if (rate <= 320) {
                quality = mActivity.getString(R.string.song_quality_high);
            } else {
                quality = rate + "--";
            }
        } catch (Exception e) {
            // error, no fileinfo
            LogUtil.e(LOG_TAG, "get songinfo error");
            e.printStackTrace();
            // If name and artist were already read before the failure, execution falls through and
            // the dialog shows whatever fields were filled.
            if (TextUtils.isEmpty(song) || TextUtils.isEmpty(songer)) {
                mSongInfoDlg = null;
                Toast.makeText(mActivity,
                        mActivity.getResources().getString(R.string.song_not_found), 
                        Toast.LENGTH_SHORT)
                        .show();
                if (mCursor != null) {
                    CursorUtils.closeCursor(mCursor);
                }
                return;
            }
        }
        song_name.setText(mActivity.getString(R.string.song_name) + song);
        songer_name.setText(mActivity.getString(R.string.songer_name)
                + songer);
        song_duration.setText(mActivity.getString(R.string.song_duration)
                + duration);
        song_quality.setText(mActivity.getString(R.string.song_quality)
                + quality);
        // Quality is still computed and set, but its row and divider are hidden.
        song_quality.setVisibility(View.GONE);
        song_quality_divider.setVisibility(View.GONE);
        song_size.setText(mActivity.getString(R.string.song_size) + size);
        song_path.setText(mActivity.getString(R.string.song_path) + path);

        song_name.setTextColor(SkinMgr.getInstance()
                .getContentColorPrimaryOnBackgroud_WhiteBg());
        songer_name
                .setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud_WhiteBg());
        song_duration
                .setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud_WhiteBg());
        song_quality
                .setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud_WhiteBg());
        song_size.setTextColor(SkinMgr.getInstance()
                .getContentColorPrimaryOnBackgroud_WhiteBg());
        song_path
                .setTextColor(SkinMgr.getInstance()
                        .getContentColorPrimaryOnBackgroud_WhiteBg());
        // Online tracks hide path and size. Offline tracks record the shown values and path as the
        // baseline that updateSongInfo compares against and writes to.
        if (mActivity.getIsOnline()) {
            song_path.setVisibility(View.GONE);
            song_path_divider.setVisibility(View.GONE);
            song_size.setVisibility(View.GONE);
            song_size_divider.setVisibility(View.GONE);
        } else {
            mOldSong = song;
            mOldSonger = songer;
            mSongInfoPath = path;
        }
        
        // Final copies are needed so the Edit button listener can capture them.
        final String songname = song;
        final String songername = songer;
        mSongInfoDlg.setView(layout);
        mSongInfoDlg.setTitle(R.string.song_info_title);
        // Online tracks get a plain OK button. Offline tracks get Edit, which opens the edit
        // dialog prefilled with the values shown here.
        if (mActivity.getIsOnline()) {
            mSongInfoDlg.setButton(DialogInterface.BUTTON_POSITIVE,
                    mActivity.getString(R.string.dialog_ok),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            mSongInfoDlg = null;
                        }
                    });
        } else {
            mSongInfoDlg.setButton(DialogInterface.BUTTON_POSITIVE,
                    mActivity.getString(R.string.dialog_edit),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {          
                            handleShowEditInfoDialog(songname, songername);
                            mSongInfoDlg = null;
                        }
                    });
        }

        // Each button clears mSongInfoDlg, so handleDismissDialog does not touch a dialog that is
        // already closed.
        mSongInfoDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
                mActivity.getString(R.string.dialog_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        mSongInfoDlg = null;
                    }
                });

        mSongInfoDlg.setCancelable(true);
        mSongInfoDlg.show();
    
    }
    
    /**
     * Prefills the two edit boxes, and one songInfoEditDialogListener handles both buttons. This
     * must run after an offline handleShowSongInfoDialog, which sets the path and old values that
     * updateSongInfo relies on.
     */
    public void handleShowEditInfoDialog(String song, String songer) {
        
        /* edit song info layout */
        editSongInfoDlg = AlertDlgFac.createDlg(mActivity); 

        songInfoEditDialogListener dialogButtonListener = new songInfoEditDialogListener();

        LinearLayout layout = (LinearLayout) mInflater.inflate(
                R.layout.audio_detail_edit_dialog, null);

        mEditSong = (EditText) layout.findViewById(R.id.edit_song);
        mEditSonger = (EditText) layout.findViewById(R.id.edit_songer);

        TextView songName = (TextView) layout.findViewById(R.id.songname);
        TextView songername = (TextView) layout.findViewById(R.id.songername);

        songName.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud_WhiteBg());
        songername.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud_WhiteBg());
        mEditSong.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud_WhiteBg());
        mEditSonger.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud_WhiteBg());
        
        try {
            mEditSong.setText(song);
            // The cursor is placed at the end of the text. A null value throws here and is only
            // printed, leaving that box empty.
            mEditSong.setSelection(song.length());
            mEditSonger.setText(songer);
            mEditSonger.setSelection(songer.length());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        editSongInfoDlg.setView(layout);
        editSongInfoDlg.setTitle(R.string.song_info_title);
        editSongInfoDlg.setButton(DialogInterface.BUTTON_POSITIVE,
                mActivity.getString(R.string.dialog_ok), dialogButtonListener);
        editSongInfoDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
                mActivity.getString(R.string.dialog_cancel), dialogButtonListener);
        editSongInfoDlg.setCancelable(true);
        editSongInfoDlg.show();
    }

    /**
     * Updates the song info data of the song that just edited.
     */
    private boolean updateSongInfo() {
        // Writes the edited title and artist. It returns false only when a visible box is blank,
        // which keeps the edit dialog open. It returns true when nothing changed, when the
        // activity is gone, or after starting the update.
        if (mEditSong.getVisibility() == View.VISIBLE
                || mEditSonger.getVisibility() == View.VISIBLE) {

            if (mActivity == null) {
                LogUtil.d(LOG_TAG, "mActivity=null return");
                return true;
            }

                ContentResolver contentResolver = mActivity.getContentResolver();
                // Rows are matched by file path, so the update changes every provider row whose
                // _data equals mSongInfoPath.
                String where = "_data=?";
                String[] selectionArgs = new String[] { mSongInfoPath };
                boolean update = false;
                ContentValues values = new ContentValues();
                final TrackInfoItem trackInfoItem = new TrackInfoItem();
                if (mEditSong.getVisibility() == View.VISIBLE) {
                // The field is read again from the box. Whitespace-only text counts as empty and
                // stops the save with a toast.
                song = mEditSong.getText().toString();
                    if (song.isEmpty() || song.trim().equals(""))
                    {
                        Toast.makeText(mActivity, mActivity.getResources()
                            .getString(R.string.song_input_null), 
                                Toast.LENGTH_SHORT).show();
                        return false;
                    }
                // get title from last dialog, if title is changed, update  
                    else if (mOldSong != null) {
                        // A column is written only if its text differs from the baseline. If the
                        // baseline is null, nothing is written for that column.
                        if (!song.equals(mOldSong)) {
                            values.put("title", song);
                            update = true;
                        }
                    }
                }
                
                // The tag item always gets the current title and artist, even when unchanged, so
                // the tag write carries both values.
                trackInfoItem.setTitle(song);
                
                if (mEditSonger.getVisibility() == View.VISIBLE) {
                    songer = mEditSonger.getText().toString();
                    if (songer.isEmpty() || songer.trim().equals("")) {
                        Toast.makeText(mActivity, mActivity.getResources()
                            .getString(R.string.song_input_null), 
                                Toast.LENGTH_SHORT).show();
                        return false;
                    } else if (mOldSonger != null) {
                        if (!songer.equals(mOldSonger)) {
                            values.put("artist", songer);
                            update = true;
                        }
                    }
                }
                
                trackInfoItem.setArtist(songer);
                
                if (mSongAlbum != null) {
                    trackInfoItem.setAlbumTitle(mSongAlbum);
                }
                LogUtil.d(LOG_TAG, "updateSongInfo values=" + values);
                // When neither value changed, nothing is written, no tags are touched and nothing
                // is refreshed.
                if (update) {
                    contentResolver.update(Uri.parse("content://gnmusic/external/audio/media"), values, where, selectionArgs);
                    LogUtil.d(LOG_TAG, "updateSongInfo mSongInfoPath="+mSongInfoPath);
                    LogUtil.d(LOG_TAG, "updateSongInfo mSongInfo title="+trackInfoItem.getTitle());
                    LogUtil.d(LOG_TAG, "updateSongInfo mSongInfo artist="+trackInfoItem.getArtist());
                
                long songId = mActivity.getSongId();
                LogUtil.i(LOG_TAG, "songId =" + songId + " song=" + song
                        + " songer=" + songer);
                // The in-memory queue entry for the current song id is updated right away, before
                // the file work finishes.
                PlayQueue.getInstance().updateSonginfoById(songId, song,
                        songer);
                
                try {
                    // The tag write runs off the UI thread. Afterwards, on the UI thread, the file
                    // is rescanned, an update broadcast is sent, and the native list is refreshed.
                    Thread thread = new Thread() {
                            public void run() {
                                Mp3FileUtils.writeId3InfoToMp3(trackInfoItem,
                                        mSongInfoPath);
                                if (mActivity != null) {
                                    mActivity
                                            .runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    MediaScannerConnection
                                                            .scanFile(
                                                                    mActivity,
                                                                    new String[] { mSongInfoPath },
                                                                    null, null);
                                                    Intent intent = new Intent();
                                                    intent.setAction("com.obtatec.music.updateSongInfo");
                                                    mActivity.sendBroadcast(intent);
                                                    try {
                                                        // The shared path field is overwritten with the
                                                        // playing file. The now-playing name and artist are
                                                        // refreshed only if that file is still the one that
                                                        // was edited.
                                                        path = mActivity.getTrackFilePathName();
                                                    } catch (Exception e) {
                                                        LogUtil.d(LOG_TAG, "updateSongInfo refreshNativeCursor fail");
                                                    }
                                                    if (path != null && mSongInfoPath != null && path.equals(mSongInfoPath)) {
                                                        mActivity.refreshSongInfo(song, songer);
                                                    }
                                                    mActivity.refreshNativeList();
                                                }
                                            });
                                }

                            }
                        };
                    thread.start();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                LogUtil.d(LOG_TAG, "updateSongInfo not modify return");
                return true;
            }
            return true;
        }
    
    
    @Override
    public void handleExit() {
        LogUtil.d(LOG_TAG,"click exit exitMusicApplication");
        // Hands the whole exit to MusicUtils with this activity.
        MusicUtils.exitMusicApplication(mActivity); // 退出应用程序
    }    

    @Override
    public void handleDismissDialog() {
        // Each of the three held dialogs is dismissed only if it exists, is showing, and the
        // activity is not finishing. Errors are only printed.
        try {
            if (mSongInfoDlg != null && mSongInfoDlg.isShowing() && !mActivity.isFinishing()) {
                mSongInfoDlg.dismiss();
            }
            
            if (editSongInfoDlg != null && editSongInfoDlg.isShowing() && !mActivity.isFinishing()) {
                editSongInfoDlg.dismiss();
            }
            
            if (mSetRingtone != null && mSetRingtone.isShowing() && !mActivity.isFinishing()) {
                mSetRingtone.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Handles both buttons of the edit dialog. Positive checks the input, saves it, and closes the
     * dialog only on success. Negative always closes it.
     */
    class songInfoEditDialogListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Clearing mShowing on the dialog's superclass makes the automatic dismiss
                    // after a button click leave the dialog open. The flag is set back to true
                    // before dismiss() whenever the dialog should really close.
                    try {
                        // keep the dialog open while the input is checked
                        field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, false);
                        song = mEditSong.getText().toString();
                        songer = mEditSonger.getText().toString();
                        // If the title or the artist contains a character matched by this pattern,
                        // a toast is shown and the dialog stays open with the flag still false.
                        Pattern emoji = Pattern.compile(
                                 "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
                                                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE );
                        Matcher emojiMatcher = emoji.matcher(song);
                        Matcher emojiSingerMatcher = emoji.matcher(songer);
                        if (emojiMatcher.find() || emojiSingerMatcher.find()) {
                            Toast.makeText(mActivity, 
                            		R.string.bell_diy_save_illegal_name, 
                            		    Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // When updateSongInfo rejects blank input, the dialog stays open so the
                        // user can correct it.
                        if (!updateSongInfo()) {
                            break;
                        }
                        field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                        dialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    try {
                        // The flag is restored here as well, because an earlier rejected Positive
                        // click may have left it false, and dismiss() must be able to close the
                        // dialog.
                        field = dialog.getClass().getSuperclass()
                                .getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                        dialog.dismiss();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
