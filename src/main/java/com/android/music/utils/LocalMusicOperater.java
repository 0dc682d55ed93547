/*
 * Shows a per-song action menu for a local track and carries out the chosen item: setting a
 * ringtone or opening the ringtone editor, adding the song to a playlist or removing it from one,
 * sharing, deleting, or starting a download when the song has bit rates. The longer operate
 * overloads store the song, source playlist, listeners, entry source and page in fields before
 * delegating to the two-argument operate, which builds and shows the menu. The menu, the delete
 * dialog and mHandler all read those fields later, so one instance serves one menu at a time.
 * Deletion runs as a pool Task created from an mHandler message. Each choice, and each dismissal
 * with no choice, is reported to statistics when an entry source is set.
 */
package com.android.music.utils;

import amigo.app.AmigoActivity;
import amigo.app.AmigoAlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.music.GnMusicApp;
import com.android.music.MusicDialog;
import com.android.music.MusicUtils;
import com.android.music.NewSelectionActivity;
import com.android.music.R;
import com.android.music.diy.BellDiyEditActivity;
import com.android.music.diy.SettingUtils;
import com.android.music.download.MusicDownloadManager;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.YouJuUtils;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.HashMap;
import java.util.Map;

public class LocalMusicOperater implements MusicOperater {

    private static final String TAG = "LocalMusicOperater";
    /** 设置铃声 */
    private static final int SET_RINGTON = 0;
    /** 收藏 */
    private static final int COLLECT_SONG = 1;
    /** 分享 */
    private static final int SHARE_SONG = 2;
    /** 删除 */
    private static final int DELETE_SONG = 3;
    /** 下载更高品质 */
    private static final int DOWNLOAD_HIGHER_QUALITY = 4;
    /**
     * Only the longer operate overloads set this; the two-argument operate does not, so the delete
     * handler and statistics use whatever song those overloads stored last.
     */
    private TrackInfoItem mSong;
    /**
     * 来自于哪个Selection
     */
    private MusicUtils.Selection mSongList;
    /**
     * Optional; when null, the delete handler shows no toast and makes no callback.
     */
    private DeleteSuccessListener mDeleteSuccessListener;
    /**
     * Only the overload that takes it sets this; the other overloads keep whatever an earlier call
     * stored.
     */
    private CancelCollectSuccessListener mCancelCollectSuccessListener;
    /**
     * Playlist row name behind the localized ilike playlist; cancelCollectSong looks it up by this
     * name and creates the row when it is missing.
     */
    private static final String mFeaturedName = "my_featured";

    /**
     * 埋点所需参数
     */
    private String mEntrySource;
    /**
     * Page number sent with statistics; only the overload with a page argument sets it, otherwise
     * it keeps its last value, 0 at first.
     */
    private int mPage;
    /**
     * -1 means no menu item has been chosen. It is reset to -1 each time a menu is shown.
     */
    private int mClickNumber = -1;
    /**
     * Kept so the delete listener's neutral button can dismiss it; it is replaced each time a
     * delete dialog is shown.
     */
    private MusicDialog mMusicDialog;

    /**
     * The only path that sets the cancel-collect listener; it then delegates to the overload that
     * leaves mPage unchanged.
     */
    public void operate(AmigoActivity amigoActivity, TrackInfoItem item,
            DeleteSuccessListener deleteSuccessListener, CancelCollectSuccessListener cancelCollectSuccessListener,
            MusicUtils.Selection song_list, String entrySource) {
        mCancelCollectSuccessListener = cancelCollectSuccessListener;
        operate(amigoActivity, item, deleteSuccessListener, song_list, entrySource);
    }

    /**
     * A non-null songList turns the collect item into cancel-collect for that playlist.
     */
    public void operate(AmigoActivity amigoActivity, TrackInfoItem item, DeleteSuccessListener deleteSuccessListener,
            MusicUtils.Selection songList, String entrySource) {
        mSong = item;
        mSongList = songList;
        mDeleteSuccessListener = deleteSuccessListener;
        mEntrySource = entrySource;
        operate(amigoActivity, item);
    }

    public void operate(AmigoActivity amigoActivity, TrackInfoItem item, DeleteSuccessListener deleteSuccessListener,
            MusicUtils.Selection songList, String entrySource, int page) {
        mSong = item;
        mSongList = songList;
        mDeleteSuccessListener = deleteSuccessListener;
        mEntrySource = entrySource;
        mPage = page;
        operate(amigoActivity, item);
    }

    @Override
    public void operate(AmigoActivity amigoActivity, TrackInfoItem item) {
        // Returns before mClickNumber is reset and before any dialog exists, so nothing is shown
        // or reported.
        if (amigoActivity == null || item == null) {
            return;
        }
        Resources resource = amigoActivity.getResources();
        String localMusicOperateNames[];
        // Songs with bit rates get a fifth item; for example, two bit rates give five labels,
        // while null or empty bit rates give four, so index 4 can't be chosen.
        if (item.getBitRates() != null && item.getBitRates().size() > 0) {
            localMusicOperateNames = new String[5];
            localMusicOperateNames[SET_RINGTON] = resource.getString(R.string.set_ring_tone);
            // The label follows the same mSongList test that responseForClickItem uses to choose
            // between collect and cancel.
            localMusicOperateNames[COLLECT_SONG] = mSongList != null ? resource
                    .getString(R.string.cancel_save_selection) : resource.getString(R.string.collect);
            localMusicOperateNames[SHARE_SONG] = resource.getString(R.string.share);
            localMusicOperateNames[DELETE_SONG] = resource.getString(R.string.delete_item);
            localMusicOperateNames[DOWNLOAD_HIGHER_QUALITY] = resource.getString(R.string.download_higher_quality);
        } else {
            localMusicOperateNames = new String[4];
            localMusicOperateNames[SET_RINGTON] = resource.getString(R.string.set_ring_tone);
            localMusicOperateNames[COLLECT_SONG] = mSongList != null ? resource
                    .getString(R.string.cancel_save_selection) : resource.getString(R.string.collect);
            localMusicOperateNames[SHARE_SONG] = resource.getString(R.string.share);
            localMusicOperateNames[DELETE_SONG] = resource.getString(R.string.delete_item);
        }
        // Reset before showing so the dismiss listener can tell a menu closed without a choice
        // from one where DialogClickListener stored an index.
        mClickNumber = -1;
        AmigoAlertDialog alrtDialog = new AmigoAlertDialog.Builder(amigoActivity)
                .setTitle(resource.getString(R.string.current_song) + item.getTitle())
                .setItems(localMusicOperateNames, new DialogClickListener(amigoActivity, item)).create();
        alrtDialog.show();
        // Dismissal reports code 0, but only when no item has been chosen and an entry source is
        // set.
        alrtDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (mClickNumber == -1 && !TextUtils.isEmpty(mEntrySource)) {
                    reportYouJuData(0);
                }
            }
        });
    }

    private void responseForClickItem(AmigoActivity activity, int clickNumber, TrackInfoItem item) {
        // Each branch reports a code one above its index, 1 to 5, which leaves 0 for a dismissal
        // without a choice.
        switch (clickNumber) {
        case SET_RINGTON:
            setRington(activity, item);
            reportYouJuData(1);
            break;

        case COLLECT_SONG:
            // A null mSongList adds the song to a playlist; a set one removes the song from that
            // playlist.
            if (mSongList == null) {
                collectSong(activity, item);
            } else {
                cancelCollectSong(activity, item);
            }
            reportYouJuData(2);
            break;

        case SHARE_SONG:
            shareSong(activity, item);
            reportYouJuData(3);
            break;

        case DELETE_SONG:
            deleteSong(activity, item);
            reportYouJuData(4);
            break;
        case DOWNLOAD_HIGHER_QUALITY:
            MusicDownloadManager.getInstance().startDownload(activity, item);
            reportYouJuData(5);
        default:
            break;
        }
    }

    /**
     * 设置铃声
     *
     * @param amigoActivity
     * @param operatedSong
     *            需要设置铃声的歌曲的信息
     */
    private void setRington(final AmigoActivity amigoActivity, final TrackInfoItem operatedSong) {
        // Submenu choice 0 sets the file as ringtone after the user picks call or message use, and
        // choice 1 opens the ringtone editor; both first require the file to exist.
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(amigoActivity);
        builder.setTitle(R.string.set_ring_tone);
        final String[] arr = {
                GnMusicApp.getInstance().getString(R.string.set_ringtone_derect),
                GnMusicApp.getInstance().getString(R.string.music_diy) };

        builder.setItems(arr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Any Throwable raised while checking the file or starting an activity is logged
                // and swallowed, so a failure only leaves a log line.
                try {
                    String songPath = operatedSong.getFileLink();
                    switch (which) {
                    case 0:
                        if (!FileUtil.isExist(songPath)) {
                            Toast.makeText(GnMusicApp.getInstance(), R.string.song_not_found, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else {
                            showSettingDialog(songPath, amigoActivity);
                        }
                        break;
                    case 1:
                        String duration = String.valueOf(operatedSong.getDuration());
                        String mimetype = operatedSong.getSongMimeType();
                        if (!FileUtil.isExist(songPath)) {
                            Toast.makeText(GnMusicApp.getInstance(), R.string.song_not_found, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // Only audio/mpeg is passed to the editor; for example, an existing file
                        // with MIME type audio/flac gets the not-supported toast.
                        if (duration == null || duration.isEmpty() || !"audio/mpeg".equals(mimetype)) {
                            Toast.makeText(GnMusicApp.getInstance(), R.string.bell_diy_not_supported, Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The editor receives id, name, path, size and duration as extras,
                            // with duration as a string.
                            Intent it = new Intent(amigoActivity, BellDiyEditActivity.class);
                            it.putExtra("id", operatedSong.getSongId());
                            it.putExtra("name", operatedSong.getTitle());
                            it.putExtra("path", songPath);
                            it.putExtra("size", operatedSong.getSize());
                            it.putExtra("duration", duration);
                            amigoActivity.startActivity(it);
                        }
                        break;
                    default:
                        break;
                    }
                } catch (Throwable e) {
                    LogUtil.i(TAG, "setRingToneOnClickListener:IllegalArgumentException:e:" + e);
                }
            }
        });
        builder.create().show();
    }

    private void showSettingDialog(String songPath, final AmigoActivity activity) {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
        // The chosen label itself is passed to SettingUtils.getRingType to get the ring type, so
        // the result depends on these exact localized strings.
        String[] mRingSettingList = { activity.getString(R.string.dialog_radiobtn_phone_call),
                activity.getString(R.string.dialog_radiobtn_mms) };
        builder.setTitle(R.string.dialog_title_setting);
        final String[] mRingSettingFinalList = mRingSettingList;
        final String path = songPath;
        builder.setItems(mRingSettingList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
                int setType = SettingUtils.getRingType(activity, mRingSettingFinalList[which]);
                MusicUtils.setRingtone(activity, path, setType);
            }
        });
        builder.create().show();
    }

    /**
     * 收藏
     *
     * @param amigoActivity
     *            Activity
     * @param song
     *            要收藏的歌曲
     */
    private void collectSong(AmigoActivity amigoActivity, TrackInfoItem song) {
        // The selection screen takes an array of ids, so a single song is wrapped in a one-element
        // array.
        long[] list = new long[1];
        list[0] = song.getSongId();
        addToSelectionMusicStartIntent(amigoActivity, list);
    }

    /**
     * 启动添加到歌单界面
     *
     * @param amigoActivity
     * @param list
     */
    private void addToSelectionMusicStartIntent(AmigoActivity amigoActivity, long[] list) {
        Bundle b = new Bundle();
        // The key items carries the ids to NewSelectionActivity.
        b.putLongArray("items", list);
        Intent intent = new Intent();
        intent.setClass(amigoActivity, NewSelectionActivity.class);
        intent.putExtras(b);
        amigoActivity.startActivity(intent);
    }

    /**
     * 分享
     *
     * @param amigoActivity
     *            Activity
     * @param song
     *            要分享的歌曲
     */
    private void shareSong(AmigoActivity amigoActivity, TrackInfoItem song) {
        String songPath = song.getFileLink();
        String songName = song.getTitle();
        String singerName = song.getArtist();
        String albumName = song.getAlbumTitle();
        // Sharing uses the SDK song id rather than getSongId, with the local file path passed as
        // the media URI.
        long songId = song.getSDKSongId();
        LogUtil.d(TAG, "shareSong  SongId ==" + songId);
        String mediaUri = songPath;
        MusicUtils.handleNativeSocialShare(amigoActivity, songName, singerName, albumName, mediaUri, songId);
    }

    /**
     * 删除歌曲
     *
     * @param amigoActivity
     * @param song
     */
    public void deleteSong(final AmigoActivity amigoActivity, final TrackInfoItem song) {
        String desc = amigoActivity.getString(R.string.delete_song_desc);
        showDeleteDialog(amigoActivity, song, desc);
    }

    /**
     * Captures the song id when it is built, so the song deleted is the one the dialog was opened
     * for, even if the fields change later.
     */
    public class DelOnclickListener implements DialogInterface.OnClickListener {
        long[] list = new long[1];
        private AmigoActivity mActivity;

        public DelOnclickListener(AmigoActivity amigoActivity, TrackInfoItem song) {
            mActivity = amigoActivity;
            list[0] = song.getSongId();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Neutral closes the shared mMusicDialog; any button other than neutral or positive
            // does nothing.
            if (which == DialogInterface.BUTTON_NEUTRAL) {
                if (mMusicDialog != null && mMusicDialog.isShowing()) {
                    mMusicDialog.dismiss();
                }
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                // The message comes from mHandler, whose handleMessage acts only when msg.obj is
                // an AmigoActivity, the value executeTask returns.
                Message messge = mHandler.obtainMessage();
                ThreadPoolManager.getInstance().executeForegroundTask(new Task(messge) {
                    @Override
                    public Object executeTask() {
                        // The track rows are deleted in the pool task, not inside the click
                        // callback.
                        MusicUtils.deleteTracks(mActivity, list);
                        return mActivity;
                    }
                });
            }
        }
    }

    /**
     * 弹出删除对话框 *
     */
    private void showDeleteDialog(final AmigoActivity activity, final TrackInfoItem song, String message) {
        // A dialog is not shown for a missing or finishing activity, since its window could not be
        // added.
        if (activity == null || activity.isFinishing()) {
            LogUtil.e(TAG, "showDeleteDialog activity is not valid");
            return;
        }
        // The third argument is null, so only DelOnclickListener handles the buttons.
        mMusicDialog = new MusicDialog(activity, new DelOnclickListener(activity, song), null);
        mMusicDialog.setTitle(R.string.delete_item);
        mMusicDialog.setPositiveButton(activity.getResources().getString(R.string.delete_confirm_button_text));
        mMusicDialog.setNeutralButton(activity.getResources().getString(R.string.cancel));
        mMusicDialog.setMessage(message);
        // Being cancelable, the back key closes it without calling any button listener.
        mMusicDialog.setCancelable(true);
        mMusicDialog.show();
    }

    /**
     * Created when the instance is constructed, so it is bound to the looper of that thread; the
     * toast and callback happen only when a delete listener is set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.obj instanceof AmigoActivity) {
                Activity activity = (AmigoActivity) msg.obj;
                if (mDeleteSuccessListener != null) {
                    Resources res = activity.getResources();
                    // Quantity 1 both picks the plural form and fills the count, since each
                    // deletion removes one track.
                    String message = res.getQuantityString(R.plurals.NNNtracksdeleted, 1, 1);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    // The listener gets mSong, the song stored by the last longer operate
                    // overload.
                    mDeleteSuccessListener.deleteSuccess(mSong);
                }
            }
        };
    };

    /**
     * 取消收藏
     *
     * @param amigoActivity
     * @param item
     */
    private void cancelCollectSong(AmigoActivity amigoActivity, TrackInfoItem item) {
        // A null item does nothing, not even the callback.
        if (item != null) {
            long[] list = new long[1];
            list[0] = item.getSongId();
            // The playlist named with the localized ilike string is stored under the fixed name
            // my_featured, so its id is looked up rather than taken from mSongList.playlistId.
            if (amigoActivity.getString(R.string.ilike).equals(mSongList.playlistName)) {
                long playlistId = MusicDBUtils.idForplaylist(amigoActivity, mFeaturedName);
                // A negative id means no such row exists; one is inserted and its id is parsed
                // from the last segment of the returned URI, so a URI ending in /playlists/12
                // gives 12.
                if (playlistId >= 0) {
                    MusicUtils.removeTracksFromFeaturedWithOutToast(amigoActivity, Long.toString(playlistId), list);
                } else {
                    ContentValues values = new ContentValues(1);
                    values.put("name", mFeaturedName);
                    Uri uri = amigoActivity.getContentResolver().insert(
                            Uri.parse("content://gnmusic/external/audio/playlists"), values);
                    MusicUtils.removeTracksFromFeaturedWithOutToast(amigoActivity, Long.toString(Integer.parseInt(uri
                            .getLastPathSegment())), list);
                }
            } else {
                MusicUtils.removeTracksFromFeaturedWithOutToast(amigoActivity, String.valueOf(mSongList.playlistId),
                        list);
            }
            // Called, when set, whether or not anything was removed.
            if (mCancelCollectSuccessListener != null) {
                mCancelCollectSuccessListener.cancelCollectSuccess();
            }
        }
    }

    public class DialogClickListener implements DialogInterface.OnClickListener {

        AmigoActivity activity;
        TrackInfoItem song;

        public DialogClickListener(AmigoActivity activity, TrackInfoItem song) {
            this.activity = activity;
            this.song = song;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // When isFastDoubleClick(300L) returns true, the click is dropped: the dialog stays
            // open and mClickNumber keeps its value.
            if (ClickUtils.isFastDoubleClick(300L)) {
                return;
            }
            // 隐藏dialog
            if (dialog != null && ((Dialog) dialog).isShowing()) {
                dialog.dismiss();
            }
            // Stored so the dismiss listener skips its no-choice report of code 0.
            mClickNumber = which;
            responseForClickItem(activity, which, song);
        }
    }

    /**
     * Receives mSong after the delete task reports back through mHandler.
     */
    public interface DeleteSuccessListener {
        public void deleteSuccess(TrackInfoItem song);
    }

    /**
     * Called after a removal from a playlist, without any detail about the result.
     */
    public interface CancelCollectSuccessListener {
        public void cancelCollectSuccess();
    }

    /**
     * 上报菜单点击数据
     *
     * @param which
     */
    private void reportYouJuData(int which) {
        // Without an entry source nothing is sent; otherwise the report carries click 2, the menu
        // code (0 for a dismissal, 1 to 5 for items), mPage and mSong.
        if (!TextUtils.isEmpty(mEntrySource)) {
            Map<String, Object> youjuMap = new HashMap<String, Object>();
            youjuMap.put("click", "2");
            youjuMap.put("menuClick", which);
            youjuMap.put("pageNumber", mPage);
            YouJuUtils.reportSearchResultPlaySongClick(mEntrySource, youjuMap, mSong);
        }
    }
}
