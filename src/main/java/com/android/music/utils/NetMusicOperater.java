/*
 * Shows a dialog offering download and share for one online song, then carries out the chosen
 * action and reports usage statistics. operate stores the entry source, page and song in fields,
 * builds the dialog and attaches an ItemOnClickListener to each enabled item. A click dismisses
 * the dialog and goes through responseForClickItem, which records the choice in mClickNumber,
 * starts the action and reports it. Sharing runs as a background task that fetches share URLs from
 * the online server, packs song details into JSON and opens WXEntryActivity, while a dismiss
 * listener sends one more report once an item has been chosen.
 */
package com.android.music.utils;

import amigo.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.download.MusicDownloadManager;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.YouJuUtils;
import com.android.music.wxapi.WXEntryActivity;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.ultimate.entity.UltimateShareMusic;
import com.obtatec.music.vip.SongQualityUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类用来操作网络歌曲item的下载与分享
 *
 */
public class NetMusicOperater {

    /**
     * These are the values of "which" given to each ItemOnClickListener and matched in
     * responseForClickItem.
     */
    private static final int DOWNLOAD = 0;
    private static final int SHARE = 1;
    /**
     * -1 means no item has been clicked on this instance; it is set by responseForClickItem and
     * read by the dismiss listener, and nothing here resets it.
     */
    private int mClickNumber = -1;
    private String mEntrySource;
    /**
     * Only the four-argument operate assigns mPage, so the three-argument form reports whatever
     * page was stored before (0 on a new instance).
     */
    private int mPage;
    private TrackInfoItem mTrackInfoItem;

    /**
     * Binds one dialog item to its action code and song, so the same class serves both download
     * and share.
     */
    public class ItemOnClickListener implements View.OnClickListener {

        Activity activity;
        AmigoAlertDialog dialog;
        TrackInfoItem song;
        int which;

        public ItemOnClickListener(final Activity activity, final AmigoAlertDialog dialog, final int which, final TrackInfoItem song) {
            super();
            this.dialog = dialog;
            this.song = song;
            this.activity = activity;
            this.which = which;
        }

        @Override
        public void onClick(final View v) {
            // Returns early when ClickUtils reports a repeat click within 300 ms, so a double tap
            // cannot start the action twice.
            if (ClickUtils.isFastDoubleClick(300)) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            responseForClickItem(activity, which, song);
        }

    }

    /**
     * 对歌曲进行操作，例如：分享或者下载.
     *
     * @param activity 载体activity.
     * @param song     操作歌曲.
     */
    public void operate(final Activity activity, final TrackInfoItem song, final String entrySource, final int page) {
        // Stores the page before delegating, because the statistics reports read mPage rather than
        // a parameter.
        mPage = page;
        operate(activity, song, entrySource);
    }

    /**
     * 对歌曲进行操作，例如：分享或者下载.
     *
     * @param activity 载体activity.
     * @param song     操作歌曲.
     */
    public void operate(final Activity activity, final TrackInfoItem song, final String entrySource) {
        // Returns without a dialog when there is no activity or song, the song id is 0, or the
        // bit-rate list is null or empty.
        if (activity == null || song == null || song.getSongId() == 0 || song.getBitRates() == null || song.getBitRates().size() == 0) {
            return;
        }

        mEntrySource = entrySource;
        mTrackInfoItem = song;

        final Resources resources = activity.getResources();
        final AmigoAlertDialog alertDialog = new AmigoAlertDialog.Builder(activity)
            .setTitle(resources.getString(R.string.current_song) + song.getTitle()).create();
        final View dialogView =
            View.inflate(activity, R.layout.net_music_operate_dialog_view, null);
        final View downlaodView = dialogView.findViewById(R.id.download_view);
        TextView downloadText = (TextView)dialogView.findViewById(R.id.download);
        final View shareView = dialogView.findViewById(R.id.share);
        final View vipIcon = dialogView.findViewById(R.id.vip_icon);

        if (SongQualityUtil.isAllQualityVipDownload(song)) {
            //所有音质下载都需要VIP时显示VIP标识
            vipIcon.setVisibility(View.VISIBLE);
        }
        // For charge type 1000 the download text is recoloured and given no listener, so only
        // share responds to clicks.
        if (song.getChargeType() == 1000) {
            downloadText.setTextColor(GnMusicApp.getInstance().getResources().getColor(R.color.home_page_content_font_color_thirdly));
        } else {
            downlaodView.setOnClickListener(new ItemOnClickListener(activity, alertDialog, DOWNLOAD, song));
        }
        shareView.setOnClickListener(new ItemOnClickListener(activity, alertDialog, SHARE, song));
        alertDialog.setView(dialogView);
        alertDialog.show();
        // Reports code 10 on dismissal only after an item has been clicked and an entry source is
        // set; a plain cancel with no choice sends nothing.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                Log.d("Alden", "dialogInterface :  " + dialogInterface);
                if (mClickNumber != -1 && !TextUtils.isEmpty(mEntrySource)) {
                    reportYouJuData(10);
                }
            }
        });
    }

    /**
     * 响应对点击到的Item进行的分享或者下载动作.
     *
     * @param activity 载体activity.
     * @param which    0:下载，1分享.
     * @param song     操作歌曲.
     */
    private void responseForClickItem(final Activity activity, final int which, final TrackInfoItem song) {
        // Records the choice before acting so the dismiss listener knows an item was picked;
        // download reports 11 and share 12 after the action starts.
        mClickNumber = which;
        switch (which) {
            case DOWNLOAD:
                download(activity, song);
                reportYouJuData(11);
                break;
            case SHARE:
                shareSong(activity, song);
                reportYouJuData(12);
                break;
            default:
                break;
        }
    }

    private void download(final Activity activity, final TrackInfoItem song) {
        final MusicDownloadManager downloadManager = MusicDownloadManager.getInstance();
        downloadManager.startDownload(activity, song);
    }


    /**
     * The work is wrapped in a Task submitted to ThreadPoolManager, and that submission runs only
     * when NetworkGuard invokes the OnCloseOnlyWlanCallback's Runnable.
     */
    private void shareSong(final Activity activity, final TrackInfoItem song) {

        final Task task = new Task() {
            @Override
            public Object executeTask() {
                final String title = song.getTitle();
                final long songId = song.getSDKSongId();
                final String artist = song.getArtist();
                final String artistid = song.getArtistIdStr();
                final String smallpic = song.getSmallPicPath();
                final String sourceType = song.getSongSourceType();
                final String albumtitle = song.getAlbumTitle();
                final String albumUrl = song.getAlbumPicPath();
                final String albumTitle = song.getAlbumTitle();
                final OnlineMusicServer musicSdk = RealServerFactory.getOnlineMusicServer();

                String mH5Url = "";
                String mSongUrl = "";
                // If the server returns null, both URLs stay empty strings and the share continues
                // without them.
                final UltimateShareMusic mShareMusic = musicSdk.getShareMusicBySongId(songId, 0, "");
                if (mShareMusic != null) {
                    Log.d("zzz", "mShareMusic.getErrorCode() is " + mShareMusic.getErrorCode());
                    Log.d("zzz", "mShareMusic.getErrorDescription() is " + mShareMusic.getErrorDescription());

                    mH5Url = mShareMusic.mItemUrl;
                    mSongUrl = mShareMusic.mPlayerUrl;
                    Log.d("zzz", "mH5Url is " + mH5Url);
                    Log.d("zzz", "mSongUrl is " + mSongUrl);
                }
                Log.d("zzz", "mSongid is " + songId);

                final JSONObject h5ReportData = new JSONObject();

                try {
                    // Each value passes through handleNullString so no key holds JSON null;
                    // multi-valued fields such as artist, artist id, album name and album id
                    // become arrays by splitting on commas.
                    h5ReportData.put("sn", handleNullString(title))
                        .put("an", transformToJA(handleNullString(artist), ","))// 歌手名称
                        .put("si", handleNullString(String.valueOf(songId)))
                        .put("ai", transformToJA(handleNullString(artistid), ",")) // 歌手id
                        .put("abn", transformToJA(handleNullString(albumTitle), ",")) // 专辑名称
                        .put("abi", transformToJA(handleNullString(song.getAlbumIdStr()), ",")) // 专辑ID
                        .put("cn", handleNullString(song.getmCompose())) // 作曲
                        .put("lc", handleNullString(song.getmLyricist())) // 作词
                        .put("surl", handleNullString(mH5Url)) // h5 URL
                        .put("h5url", handleNullString(mSongUrl)) // 歌曲播放
                        .put("curl", handleNullString(song.getBigPicPath())) // 大图URL
                        .put("cnt", handleNullString(song.getmCountry())) // 地区
                        .put("l", handleNullString(song.getmLanguage())) // 语言
                        .put("fd", handleNullString(song.getDurationStr())) // 歌曲时长
                        .put("ct", handleNullString(song.getmCopyType())) // 版权标识
                        .put("ar", handleNullString(song.getBitrate())) // 码率
                        .put("pt", handleNullString(song.getAlbumPublishTime())) // 专辑发行时间
                        .put("hot", handleNullString(String.valueOf(song.getPlayCount()))) // 热度
                        .put("sq", handleNullString(song.getmRank())) // 歌曲排名
                        .put("stt", handleNullString(song.getmRelateStatus())) // 歌曲状态
                        .put("dc", handleNullString(song.getmDescription())) // 歌曲描述
                        .put("pr", "")
                        .put("tags", handleNullString(song.getmGenre())) // 歌曲标签
                        .put("st", handleNullString(sourceType)) // 歌曲来源类型
                        .put("lurl", handleNullString(song.getLrcLink())) // 歌词URL
                        .put("scurl", handleNullString(song.getSmallPicPath())) // 小图URL
                        .put("hcurl", handleNullString(song.getmHugePicPath()))
                        .put("pcurl", handleNullString(song.getmPremiumPicPath()));
                } catch (final JSONException e) {
                    // On a JSONException the object keeps the keys added so far, and the share
                    // intent is still sent with that partial data.
                    e.printStackTrace();
                }
                // The task runs later on a pool thread, so the activity may be finished by then;
                // the intent is started only while it is still alive.
                if (MusicUtils.isActivityAlive(activity)) {
                    final Intent intent =
                        new Intent(activity, WXEntryActivity.class)
                            .putExtra("isonline", true)
                            .putExtra("songid", songId).putExtra("title", title)
                            .putExtra("artist", artist)
                            .putExtra("sourcetype", sourceType)
                            .putExtra("albumtitle", albumtitle)
                            .putExtra("smallpic", smallpic)
                            .putExtra("albumurl", albumUrl)
                            .putExtra("h5ReportData", h5ReportData.toString());
                    activity.startActivity(intent);
                }
                return null;
            }

        };
        final OnCloseOnlyWlanCallback callback = new OnCloseOnlyWlanCallback(true, true, new Runnable() {
            @Override
            public void run() {
                ThreadPoolManager.getInstance().executeTimeConsumingTask(task);
            }
        });
        NetworkGuard.getInstance().enqueueNetworkAction(callback);
    }

    /**
     * Splits on the separator (a regular expression for String.split) into a JSON array: "a,b"
     * gives ["a","b"], "a,,b" gives ["a","","b"], "a,b," gives ["a","b"], and an empty string or
     * separator gives an empty array.
     */
    private static JSONArray transformToJA(String string, String seprator) {
        final JSONArray ja = new JSONArray();
        if (TextUtils.isEmpty(string) || TextUtils.isEmpty(seprator)) {
            return ja;
        }
        for (String each : string.split(seprator)) {
            ja.put(each);
        }
        return ja;
    }

    /**
     * 把null转换为空字符串
     */
    private static String handleNullString(final String string) {
        return (string == null) ? "" : string;
    }


    /**
     * 数据统计
     */
    private void reportYouJuData(final int which) {
        // Reports only when an entry source was given; "click" is fixed at "2", "menuClick"
        // carries 10, 11 or 12, and the song is the one stored by the last operate call.
        if (!TextUtils.isEmpty(mEntrySource)) {
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("click", "2");
            map.put("menuClick", which);
            map.put("pageNumber", mPage);
            YouJuUtils.reportSearchResultPlaySongClick(mEntrySource, map, mTrackInfoItem);
        }
    }
}
