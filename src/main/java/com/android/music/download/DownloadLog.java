/*
 * Collects download events as JSON and uploads them in batches from a private HandlerThread.
 * putDownloadEvent appends to eventAllList and restarts a 10-second timer, so a burst of events
 * leads to one upload. uploadLogs copies the queue into uploadList, posts it, removes what was
 * sent and arms a 2-minute timer that calls destroySelf. destroySelf stops the thread and clears
 * the static instance unless an upload is still pending, after which getInstance builds a fresh
 * instance. getInstance, putDownloadEvent and destroySelf all hold the lock on DownloadLog.class.
 */
package com.android.music.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.music.GnMusicApp;
import com.android.music.network.NetException;
import com.android.music.network.request.RequestApi;
import com.android.music.network.service.BasePostRequest;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.obtatec.music.vip.MusicVipDataHelper;
import com.obtatec.music.vip.MusicVipInfo;
import com.obtatec.music.vip.SongQualityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲下载成功失败打log
 */
public class DownloadLog {

    private static final String TAG = "DownloadLog";
    private static final int WHAT_UPLOAD = 0x1;//上传次数message类型
    private static final int WHAT_FINISH = 0x2;//释放内存
    private static final int WAIL_UPLOAD_TIME = 10 * 1000;//延迟上传日志时间 10s
    private static final int WAIL_FINISH_TIME = 120 * 1000;//释放内存时间  2分钟后无事自己释放自己

    private static final String HTTP_URL = "https://log.example/data/uploadLog"; //正式服上传地址
    private static final String HTTP_URL_TEST = "https://test-log.example/data/uploadLog"; //测试地址
    private static DownloadLog downloadLog;
    /**
     * uploadList is the batch being sent, and eventAllList is the queue of events not yet
     * uploaded. Both are synchronized lists because events are added on caller threads while the
     * handler thread copies and removes them.
     */
    private List<JSONObject> uploadList = Collections.synchronizedList(new ArrayList<JSONObject>());
    private List<JSONObject> eventAllList = Collections.synchronizedList(new ArrayList<JSONObject>());
    private BasePostRequest<String> postRequest = new BasePostRequest<String>(GnMusicApp.getInstance()) {
        @Override
        protected String makeUrl() throws NetException {
            // Picks HTTP_URL when readCommunicationEnvironment returns true, otherwise
            // HTTP_URL_TEST.
            return OnlineUtil.readCommunicationEnvironment() ?
                    HTTP_URL : HTTP_URL_TEST;
        }

        @Override
        protected String parseJson(RequestApi.RequestResult requestResult) throws NetException {
            // The response body is ignored; only the HTTP response code comes back, as text.
            int responseCode = requestResult.responseCode;
            return String.valueOf(responseCode);
        }
    };
    /**
     * These are the values passed as status to putDownloadEvent, and each event stores its value
     * under the key f.
     */
    public static final int STATUS_FAIL = 0; //下载失败
    public static final int STATUS_SUCCESS = 1; //下载成功
    public static final int STATUS_START = 2; //下载开始
    public static final int STATUS_CANCLE = 3; //下载取消
    HandlerThread thread;
    Handler handler;

    /**
     * Creates the single instance lazily. After destroySelf has set downloadLog to null, the next
     * call builds a new instance with a new thread.
     */
    public static synchronized DownloadLog getInstance() {
        if (downloadLog == null) {
            downloadLog = new DownloadLog();
        }
        return downloadLog;
    }

    private DownloadLog() {
        thread = new HandlerThread("DownloadLogThead");
        thread.start();

        // The handler is bound to the background thread's looper, so uploadLogs and the timed
        // destroySelf run on that thread and not on the caller's.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_UPLOAD) {
                    uploadLogs();
                } else if (msg.what == WHAT_FINISH) {
                    destroySelf();
                }
            }
        };
    }

    /**
     * 下载歌曲
     */
    public void putDownloadEvent(int status, TrackInfoItem item, int bitrate) {
        // A null item makes getEvent return null, and then nothing is queued.
        JSONObject event = getEvent(status, item, bitrate);
        if (event != null) {
            putDownloadEvent(event);
        }
    }

    public void putDownloadEvent(int status, DownloadFileInfo item) {
        JSONObject event = getEvent(status, item);
        if (event != null) {
            putDownloadEvent(event);
        }
    }

    private void putDownloadEvent(JSONObject json) {
        // Locked like getInstance and destroySelf; an instance torn down after the caller got it
        // hands the event to the current one.
        synchronized (DownloadLog.class) {
            // A null handler means this instance has already been torn down. The event goes to the
            // live instance, which getInstance creates if needed.
            if (handler == null) {
                getInstance().putDownloadEvent(json);
                return;
            }
            eventAllList.add(json);
            // Each new event cancels the pending teardown and pushes the upload back by
            // WAIL_UPLOAD_TIME. For example, events at 0 s and 8 s give one upload at 18 s.
            handler.removeMessages(WHAT_FINISH);
            handler.removeMessages(WHAT_UPLOAD);
            handler.sendEmptyMessageDelayed(WHAT_UPLOAD, WAIL_UPLOAD_TIME);
        }
    }

    private void uploadLogs() {
        try {
            uploadList.clear();
            // The copy is taken here, so events added while the post is in flight are not in
            // uploadList and survive the removeAll below.
            uploadList.addAll(eventAllList);        //add all 的时候上锁，防止异步中的 remove 的时候跟 add 撞车
            String json = getPostJson();
            postRequest.postData(json);
            // This line runs only when postData returns without a NetException. On failure the
            // events stay in eventAllList for the next upload, and no teardown is armed.
            eventAllList.removeAll(uploadList); //remove all 的时候，也上锁。
            //延迟 destroySelf
            handler.removeMessages(WHAT_FINISH);
            handler.sendEmptyMessageDelayed(WHAT_FINISH, WAIL_FINISH_TIME);
        } catch (NetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放内存, 让自己死掉
     */
    public void destroySelf() {
        LogUtil.d(TAG, "destroySelf");

        synchronized (DownloadLog.class) {
            // An event put after the teardown came due keeps the instance for its upload.
            if (handler.hasMessages(WHAT_UPLOAD)) {
                return;
            }
            uploadList.clear();
            eventAllList.clear();
            handler.removeCallbacksAndMessages(null);
            // quitSafely lets messages that are already due be handled before the looper stops.
            // Setting handler to null then tells putDownloadEvent to use a new instance.
            thread.quitSafely();

            handler = null;
            thread = null;
            downloadLog = null;
        }
    }

    private JSONObject getEvent(int type, TrackInfoItem item, int bitrate) {
        JSONObject json = null;
        if (item == null) {
            return null;
        }
        json = new JSONObject();
        try {
            json.put("e", "600001");
            json.put("t", System.currentTimeMillis());
            JSONObject v = new JSONObject();
            v.put("s", "5");
            v.put("f", type);
            v.put("si", item.getSDKSongId());
            v.put("sn", item.getTitle());

            // The comma-separated ids become a JSON array, so "12,34" gives ["12","34"]; a null
            // string gives an empty array.
            String ais = item.getArtistIdStr();
            JSONArray aiArray = new JSONArray();
            if (ais != null) {
                final String[] s = ais.split(",");
                for (int i = 0; i < s.length; i++) {
                    aiArray.put(s[i]);
                }
            }
            v.put("ai", aiArray);

            String ans = item.getArtist();
            JSONArray anArray = new JSONArray();
            if (ans != null) {
                final String[] s = ans.split(",");
                for (int i = 0; i < s.length; i++) {
                    anArray.put(s[i]);
                }
            }
            v.put("an", anArray);
            // The flag is 1 only when VIP info exists and isVipValid returns true.
            boolean isVip = false;
            MusicVipInfo vipInfo = MusicVipDataHelper.getInstance().getVipInfo();
            if (vipInfo != null) {
                isVip = vipInfo.isVipValid();
            }
            v.put("iv", isVip ? 1 : 0);
            v.put("rt", item.getBitrate());
            v.put("st", SongQualityUtil.getSongType(item.getChargeType()));
            // The value is 0 when SongQualityUtil.isVipDownlaod is true for this charge type and
            // requested bitrate, otherwise 1.
            v.put("if", SongQualityUtil.isVipDownlaod(item.getChargeType(), bitrate) ? 0 : 1);
            json.put("v", v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private JSONObject getEvent(int type, DownloadFileInfo item) {
        JSONObject json = null;
        if (item == null) {
            return null;
        }
        json = new JSONObject();
        try {
            json.put("e", "600001");
            json.put("t", System.currentTimeMillis());
            JSONObject v = new JSONObject();
            v.put("s", "5");
            v.put("f", type);
            v.put("si", item.getSongId());
            v.put("sn", item.getSongName());

            // DownloadFileInfo has no artist id, song type or charge type, so those keys carry
            // empty strings.
            v.put("ai", "");

            String ans = item.getArtist();
            JSONArray anArray = new JSONArray();
            if (ans != null) {
                final String[] s = ans.split(",");
                for (int i = 0; i < s.length; i++) {
                    anArray.put(s[i]);
                }
            }
            v.put("an", anArray);
            boolean isVip = false;
            MusicVipInfo vipInfo = MusicVipDataHelper.getInstance().getVipInfo();
            if (vipInfo != null) {
                isVip = vipInfo.isVipValid();
            }
            v.put("iv", isVip ? 1 : 0);
            v.put("rt", item.getBitrate());
            v.put("st", "");
            v.put("if", "");
            json.put("v", v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    private String getPostJson() {
        JSONObject post = new JSONObject();
        try {
            post.put("u", MusicPreference.getUId(GnMusicApp.getInstance()));
            post.put("i", DeviceUtil.getIMEI());
            post.put("v", DeviceUtil.getVersionName());
            post.put("m", DeviceUtil.getModelTpye());
            JSONArray array = new JSONArray();
            // Packs the current uploadList batch under data, next to the user and device fields.
            // If any exception is thrown, the partly built object is still returned as text.
            for (int i = 0; i < uploadList.size(); i++) {
                array.put(uploadList.get(i));
            }
            post.put("data", array);
        } catch (Exception e) {

            e.printStackTrace();

        }
        return post.toString();
    }



}
