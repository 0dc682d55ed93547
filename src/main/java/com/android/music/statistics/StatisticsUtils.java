/*
 * Reports app events to the YouJu statistics SDK and sends online-play records to a music server
 * over HTTP. Most methods check the AppConfig statistics switch before handing YouJuAgent an event
 * name, label or field map built by StatisticsTypeData. They catch every Throwable, so reporting
 * never breaks the caller. First-launch and upgrade state is kept in the music preferences under
 * the event type names. Each online play is sent on its own new thread, with a URL built from
 * encoded song data and device fields.
 */
package com.android.music.statistics;

import static com.android.music.statistics.StatisticConstants.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.obtatec.youju.statistics.sdk.YouJuAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class StatisticsUtils {
    private static final String TAG = "StatisticsUtils";
    
    /**
     * First-launch and launch send only the event name, so typeData may be null for them, as
     * PostFirstLauchEvent passes it. Every other type reads typeData's map; a null typeData or
     * type throws inside the try and is only printed.
     */
    public static void saveStatisticsTypeData(Context context, String type, StatisticsTypeData typeData) {
        try {
            if (AppConfig.getInstance().getYujuStatics()) {
                LogUtil.i(TAG, "saveStatisticsTypeData type=" + type);
                if (type.equals(STATISTIC_TYPE_FIRSTLAUNCH) || type.equals(STATISTIC_TYPE_LAUNCH)) {
                    YouJuAgent.onEvent(context, type);
                } else {
                    Map<String, Object> statistcsMap = typeData.getStatisticsTypeMap();
                    YouJuAgent.onEvent(context, type, null, statistcsMap);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A null context skips the report without error; the event name reaches the SDK unchanged.
     */
    public static void saveClickEven(Context context, String even) {
        try {
            if (AppConfig.getInstance().getYujuStatics()) {
                LogUtil.i(TAG, "saveClickEven even=" + even);
                if (context != null) {
                    YouJuAgent.onEvent(context, even);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Because the gionee server name prefills nothing, the map carries only songName and
     * singerName.
     */
    public static void postLocalPlayCountSongInfo(Context context, String valueSongName,
            String valueSingerName) {
        // 歌曲名和歌手名直接放入上报的map中
        StatisticsTypeData.Builder localPlayCountEvent = new StatisticsTypeData.Builder(
                STATISTIC_TYPE_LOCAL_PLAY_COUNT, STATISTIC_SERVER_GIONEE);
        Map<String, Object> localPlayCountMap = localPlayCountEvent.getMap();
        if (localPlayCountMap != null){
            localPlayCountMap.put("songName", valueSongName);
            localPlayCountMap.put("singerName", valueSingerName);
        }

        saveStatisticsTypeData(context, STATISTIC_TYPE_LOCAL_PLAY_COUNT,
                localPlayCountEvent.build());
    }
    
    /**
     * Sends the play record regardless of the statistics switch; only songName, artist, listType
     * and source reach the request.
     */
    public static void postOnlinePlayCountEvent(Context context, long songid, String songName,
            String artist, String listType, String source) {
        SendOnlineMsg2GioneeServer(songName, artist, listType, source);

    }

    private static void SendOnlineMsg2GioneeServer(final String songName, final String artist,
            final String listType, final String source) {
        // A new thread per play keeps the network call off the caller's thread; the response is
        // discarded and nothing waits for the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("SendPlayMsgToGioneeServer",
                        " SendPlayMsgToGioneeServer begin in thread" + Thread.currentThread().getId());
                // The URL passed here is null if building it threw.
                OnlineUtil.getResponseStringByHttpsURLConnection(getOnlinePlayRequestUrl(songName, 
                        artist, listType, source), "get");

                LogUtil.i("SendPlayMsgToGioneeServer",
                        " SendPlayMsgToGioneeServer end in thread" + Thread.currentThread().getId());
            }
        }).start();
    }
    
    /**
     * Reports only the event type; exceptions from the SDK are printed and dropped.
     */
    public static void postDownloadEvent(Context context, long songId) {
        if (AppConfig.getInstance().getYujuStatics() && context != null) {
            try {
                YouJuAgent.onEvent(context, STATISTIC_TYPE_DOWNLOAD);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /** Reports the first launch once. */
    public static void PostFirstLauchEvent(Context context) {
        SharedPreferences prefs = MusicPreference.getMusicPrefs(context);
        // A missing key reads as true, so only the first call reports. The flag is cleared after
        // reporting, and commit writes it synchronously.
        if (prefs.getBoolean(STATISTIC_TYPE_FIRSTLAUNCH, true)) {
            saveStatisticsTypeData(context, STATISTIC_TYPE_FIRSTLAUNCH, null);
            prefs.edit().putBoolean(STATISTIC_TYPE_FIRSTLAUNCH, false).commit();
        }
    }

    /** Reports an upgrade when the app starts in another version than the one it started in last. */
    public static void PostUpgradeDateEvent(Context context) {
        SharedPreferences prefs = MusicPreference.getMusicPrefs(context);
        String version = DeviceUtil.getVersionName();
        String lastVersion = prefs.getString(STATISTIC_TYPE_UPGRADE, null);
        // On the very first run no version is stored yet, so nothing is reported. For example,
        // stored 3.1 with current 3.2 sends an Upgrade event carrying IMEI, client and ROM
        // version. The current version is stored on every call, reported or not.
        if (lastVersion != null && !lastVersion.equals(version)) {
            saveStatisticsTypeData(context, STATISTIC_TYPE_UPGRADE,
                    new StatisticsTypeData.Builder(STATISTIC_TYPE_UPGRADE, STATISTIC_SERVER_BAIDU).build());
        }
        prefs.edit().putString(STATISTIC_TYPE_UPGRADE, version).commit();
    }

    /** A song's download finished. */
    public static void postDownloadFinishEvent(Context context) {
        // Sends the event name DownloadFinish through the click path, which checks the switch and
        // the context.
        saveClickEven(context, STATISTIC_TYPE_DOWNLOAD + "Finish");
    }

    /** A song of the Xiami catalogue was downloaded, labelled with its id. */
    public static void postXiamiTrackDownloadEvent(String songId) {
        if (AppConfig.getInstance().getYujuStatics()) {
            try {
                // Uses the application instance as context and the song id as the event label.
                YouJuAgent.onEvent(GnMusicApp.getInstance(), STATISTIC_TYPE_DOWNLOAD, songId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** An event of the music cover (its ads and jumps), labelled with what happened. */
    public static void postCoverEvent(Context context, String event) {
        if (AppConfig.getInstance().getYujuStatics() && context != null) {
            try {
                // All cover events share the MusicCover event id and differ only by label.
                YouJuAgent.onEvent(context, "MusicCover", event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /** Today's date, as the play counts are kept per day. */
    public static String getCurrentData() {
        // Fixes the format locale, so the yyyyMMdd output does not depend on the device language.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void postOrderCmccRingtoneComplete(Context context) {
        postOrderRingtoneComplete(context, "OrderCmccRingtone");
    }

    public static void postOrderCuccRingtoneComplete(Context context) {
        postOrderRingtoneComplete(context, "OrderCuccRingtone");
    }

    /**
     * Shared by both ringtone reports; the event name passed in is sent unchanged.
     */
    private static void postOrderRingtoneComplete(Context context, String event) {
        if (AppConfig.getInstance().getYujuStatics() && context != null) {
            try {
                YouJuAgent.onEvent(context, event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The last parameter receives the play source from the caller. Song, artist and list name are
     * URL-encoded as UTF-8, while listType, IMEI, version, model and uid go in as they are. A null
     * song, artist or source makes encode throw, and the method then returns null.
     */
    private static String getOnlinePlayRequestUrl(String songName, String artist, String listType, String listName){
        String url = null;
        try {
            String sn = URLEncoder.encode(songName, "UTF-8");
            String an = URLEncoder.encode(artist, "UTF-8");
            String ln = URLEncoder.encode(listName, "UTF-8");
            String uid = MusicPreference.getUId(GnMusicApp.getInstance());
            url = "http://t-music.example/music/api/actRep.do?sn="
                    + sn
                    + "&an="
                    + an
                    + "&tt=0&at=0&st=0&lt=" + listType
                    + "&ln="
                    + ln
                    + "&imei="
                    + DeviceUtil.getIMEI()
                    + "&cv="
                    + DeviceUtil.getVersionName()
                    + "&mt="
                    + DeviceUtil.getModelTpye()
                    + "&uid=" + uid;
            
            // The test-host URL built above is replaced by the production host when this returns
            // true. If this call throws, the test-host URL is still returned.
            boolean isTureEnvironment = OnlineUtil.readCommunicationEnvironment();
            if (isTureEnvironment) {
                url = "http://music.example/music/api/actRep.do?sn="
                    + sn
                    + "&an="
                    + an
                    + "&tt=0&at=0&st=0&lt=" + listType
                    + "&ln="
                    + ln
                    + "&imei="
                    + DeviceUtil.getIMEI()
                    + "&cv="
                    + DeviceUtil.getVersionName()
                    + "&mt="
                    + DeviceUtil.getModelTpye()
                    + "&uid=" + uid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

}
