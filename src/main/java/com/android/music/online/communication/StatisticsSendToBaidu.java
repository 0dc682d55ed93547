/*
 * Reports music usage events to a remote logging endpoint as query strings that are sent in the
 * background. Each instance captures the device id, a fresh random uid, today's date and per-song
 * details from the supplied map when it is constructed. SendtoServerPre maps an event name to a
 * report type, SetSendString builds the matching parameters, and SendtoServer hands them to the
 * shared ThreadPool as a SendTask. Local plays are only counted in the SongCount preferences. They
 * are reported as one batch on the next launch, together with the date last saved there.
 */
package com.android.music.online.communication;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

public class StatisticsSendToBaidu {
    public static final String TAG ="StatisticsSendToBaidu";

    private static final String SERVER = "http://tinglog.baidu.com/v.gif?";

    public static final String SPLAYSTART = "playstart";
    public static final String SPLAYEND = "playend";
    
    private static final int PEOPLECOUNT = 0;
    private static final int LOCALPLAYCOUNT = 1;
    private static final int LINKFAIL = 2;
    private static final int PLAYEND = 3;
    private static final int PLAYSTART = 4;
    private static final int PLAY60 = 5;
    private static final int DL = 6;
    
    
    /**
     * Fixed product id, sent as the first parameter of every report.
     */
    private static int sPID = 10000;
    private static String sAppKey = "YOUR_APP_KEY";
    /**
     * A new random value for each instance, so reports from different instances carry different
     * uids.
     */
    private String sUID = null;
    private String sIMEI = null;
    private String sDate = null;
    /**
     * Read from preferences at construction, before a Launch call overwrites the stored date, so
     * it still holds the earlier date.
     */
    private String sDateShre = null;
    /**
     * Loaded from preferences by SendtoServerPre before any report is built, so SetSendString sees
     * the current stored count.
     */
    private int sSongCount = 0;
    private String sSongId = null;
    private String sLink = null;
    private String sBitRate = null;
    private int sStatus = 0;
    private String sError = null;
    
    private Context mContext = null;
    private Map<String, Object> mStatisticsTypeMap ;
    private String mRequestString = null;
    
    /**
     * Reads songid, linkUrl and errorCode from the map, and a missing key leaves its field null. A
     * value of another type throws ClassCastException here. Bitrate and status are fixed at 64 and
     * 1.
     */
    public StatisticsSendToBaidu(Context context ,Map<String, Object> statisticsTypeMap) {
        mContext = context;
        mStatisticsTypeMap = statisticsTypeMap;
        
        sIMEI = DeviceUtil.getIMEI();
        sUID = UUID.randomUUID().toString();
        sDate = StatisticsUtils.getCurrentData();
        sDateShre = mContext.getSharedPreferences("SongCount", Context.MODE_PRIVATE).getString("date", null); // get share pre 保存的日期，用于本地播放时上传
        
        sSongId = (String) mStatisticsTypeMap.get("songid");
        sLink = (String) mStatisticsTypeMap.get("linkUrl");
        sBitRate = "64";
        sStatus = 1;
        sError = (String) mStatisticsTypeMap.get("errorCode"); 
    }
    
    /**
     * An unknown type name does nothing. Every branch, including the local counter, runs only when
     * NetworkUtil reports a connection.
     */
    public void SendtoServerPre (String type) {
        if (NetworkUtil.isNetworkConnected(mContext)) {
            SharedPreferences IMEISP = mContext.getSharedPreferences("SongCount", Context.MODE_PRIVATE); 
            sSongCount = IMEISP.getInt("songcount", 0);
            if (type.equals("Launch")) {
                // Example: a stored songcount of 3 sends localPlayCount with songCount=3 and the
                // earlier stored date, then peoplecount. The count is then reset to 0 and today's
                // date is stored. The reset cannot change the values already sent, because each
                // report string is built before SendtoServer returns.
                if (sSongCount != 0) {
                    SendtoServer(LOCALPLAYCOUNT);
                } 
                SendtoServer(PEOPLECOUNT); 
    
                // save play count and time
                IMEISP.edit().putInt("songcount", 0).commit();
                IMEISP.edit().putString("date", sDate).commit();
                
            } else if (type.equals("LocalPlayCount")) {
                // Only increments the stored counter, and nothing is sent until the next Launch.
                int count = IMEISP.getInt("songcount", 0);  // 获取计数
                count++;
                IMEISP.edit().putInt("songcount", count).commit();
                
                String songCountDate = IMEISP.getString("date", null);
                // A missing date is not written here, only one that has changed; Launch is what
                // first stores it.
                if (songCountDate != null && !songCountDate.equals(sDate)) {
                    IMEISP.edit().putString("date", sDate).commit();  // 保存日期
                }
  
            }  else if (type.equals("Fail")) {
                // Each remaining type sends one report built from the per-song fields captured in
                // the constructor.
                SendtoServer(LINKFAIL);
            } else if (type.equals(SPLAYEND)) {
                SendtoServer(PLAYEND);
            } else if (type.equals("OnlinePlayCount")) {
                SendtoServer(PLAYSTART);
            } else if (type.equals("Download")) {
                SendtoServer(DL);
            }
        }
    }
    
    /**
     * Builds the query parameters for one report type, and the type decides which fields appear.
     * For example, playstart, 60play and dl omit uid, while dl adds status and leaves out bitrate.
     * An unmatched type yields an empty string. Song id, link and error pass through encodeValue,
     * and the other fields are appended as they are.
     */
    private String SetSendString(int type) {
        StringBuilder sb = new StringBuilder();
        switch (type) {
        // 统计启动次数  
            case PEOPLECOUNT:  
                sb.append("pid="+sPID);
                sb.append("&type="+"peoplecount");
                sb.append("&uid="+sUID);
                sb.append("&imei="+sIMEI);
                sb.append("&date="+sDate);
                sb.append("&appkey="+sAppKey);
                break;
        // 统计本地播放次数  
            case LOCALPLAYCOUNT:  
                sb.append("pid="+sPID);
                sb.append("&type="+"localPlayCount");
                sb.append("&uid="+sUID);
                sb.append("&imei="+sIMEI);
                sb.append("&songCount="+sSongCount);
                sb.append("&appkey="+sAppKey);
                // Uses the date read at construction instead of today's date, so the batched count
                // carries the date saved earlier.
                sb.append("&date="+sDateShre);
                break;
        // 统计link失败
            case LINKFAIL: 
                sb.append("pid="+sPID);
                sb.append("&type="+"linkfail");
                sb.append("&uid="+sUID);
                sb.append("&imei="+sIMEI);
                // A null field is appended as the text null, because string concatenation renders
                // null that way.
                sb.append("&songid="+encodeValue(sSongId));
                sb.append("&link="+encodeValue(sLink));
                sb.append("&bitrate="+sBitRate);
                sb.append("&error="+encodeValue(sError));
                sb.append("&appkey="+sAppKey);
                break;
        // 统计播放结束
            case PLAYEND:  
                sb.append("pid="+sPID);
                sb.append("&type="+"playend");
                sb.append("&uid="+sUID);
                sb.append("&imei="+sIMEI);
                sb.append("&songid="+encodeValue(sSongId));
                sb.append("&link="+encodeValue(sLink));
                sb.append("&bitrate="+sBitRate);
                sb.append("&error="+encodeValue(sError));
                sb.append("&appkey="+sAppKey);
                break;
        // 统计播放开始
            case PLAYSTART:  
                sb.append("pid="+sPID);
                sb.append("&type="+"playstart");
                sb.append("&imei="+sIMEI);
                sb.append("&songid="+encodeValue(sSongId));
                sb.append("&link="+encodeValue(sLink));
                sb.append("&bitrate="+sBitRate);
                sb.append("&appkey="+sAppKey);
                break;
        // 统计60%播放
            case PLAY60:  
                sb.append("pid="+sPID);
                sb.append("&type="+"60play");
                sb.append("&imei="+sIMEI);
                sb.append("&songid="+encodeValue(sSongId));
                sb.append("&link="+encodeValue(sLink));
                sb.append("&bitrate="+sBitRate);
                sb.append("&appkey="+sAppKey);
                break;
        // 统计下载
            case DL:  
                sb.append("pid="+sPID);
                sb.append("&type="+"dl");
                sb.append("&imei="+sIMEI);
                sb.append("&songid="+encodeValue(sSongId));
                sb.append("&link="+encodeValue(sLink));
                sb.append("&appkey="+sAppKey);
                sb.append("&status="+sStatus);
                break;
        }
        return sb.toString();
    }
    
    /**
     * Percent-encodes with UTF-8, so a value containing & or = cannot split the query. Null passes
     * through as null.
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw value is not
            // reached in practice.
            return value;
        }
    }
    
    /**
     * Builds the string now, on the calling thread, and leaves the network request to a pool
     * thread.
     */
    private void SendtoServer(int type) {
        // All reports of this instance share mRequestString, and SendTask copies it when the task
        // is created.
        mRequestString = SetSendString(type).toString();
        LogUtil.i(TAG, "SendtoServer mRequestString=" + mRequestString);
        ThreadPool.getInstance().submit(new SendTask());
    }
    
    private class SendTask implements ThreadPool.Job {

        /**
         * Copied when the task is constructed, so a later SendtoServer call that overwrites
         * mRequestString does not change what this task sends. Launch makes two such calls in a
         * row.
         */
        private final String mTaskRequestString = mRequestString;

        /**
         * Empty, so cancelling a running SendTask has no effect.
         */
        @Override
        public void cancelTask() {
        }

        @Override
        public int getProgress() {
            return 0;
        }

        @Override
        public int compareTo(ThreadPool.Job other) {
            // Every SendTask compares equal, so the pool's priority queue puts them in no
            // particular order.
            return 0;
        }

        @Override
        public void runTask() {
            // The query string is appended directly to the endpoint constant, which already ends
            // in a question mark.
            OnlineUtil.getResponseStringByHttpsURLConnection(SERVER +mTaskRequestString, "POST", null);
        }
        
    }
}
