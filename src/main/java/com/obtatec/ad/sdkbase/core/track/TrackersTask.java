/*
 * Sends a list of tracking URLs with HTTP GET, reports the outcome to a TrackerTaskListener, and
 * hands URLs that failed to TrackerDao so they can be sent later. run calls doTracker, which sends
 * each URL through reprotTracker and records per-URL results as JSON in mTrackJonsString. The
 * listener receives "Ok" when every URL succeeds, or that JSON when any fails. The static
 * reprotTrackerCache re-sends stored URLs and deletes only the rows that now succeed.
 * reprotTracker fills in the ${User-Agent} placeholder and counts status codes 200 to 399 as
 * success, returning "1".
 */
package com.obtatec.ad.sdkbase.core.track;

import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.listeners.TrackerTaskListener;
import com.obtatec.ad.sdkbase.common.schedule.BaseTask;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 *
 * 上报监播链接，上报失败的链接缓存到本地
 */
public class TrackersTask implements BaseTask {

    private TrackerTaskListener mTrackerListener;
    private String taskName = "trackers";
    private String[] mTrackerUrls;
    private JSONStringer mTrackJonsString;
    private AbsAd.Ad mAdInfo;
    /**
     * Stays -1 when the task is built with the URL-only constructor; it is passed unchanged to the
     * listener and into the JSON summary.
     */
    private int mTrckType = -1;

    /**
     * @param trckType     类型
     * @param trackerUrls  需要上报的Url
     */
    public TrackersTask(int trckType,List<String> trackerUrls) {
        mTrckType = trckType;
        // The list must be non-null; its contents are copied into an array that run iterates.
        int length = trackerUrls.size();
        String[] trackerUrlsArr = trackerUrls.toArray(new String[length]);
        mTrackerUrls = trackerUrlsArr;
        mTrackJonsString = new JSONStringer();
    }

    public TrackersTask(int trckType,String... trackerUrls) {
        mTrckType = trckType;
        mTrackerUrls = trackerUrls;
        mTrackJonsString = new JSONStringer();

    }
    /**
     * Leaves the tracker type at -1.
     */
    public TrackersTask(String... trackerUrls) {
        mTrackerUrls = trackerUrls;
        mTrackJonsString = new JSONStringer();

    }

    /**
     * 使用Ad对象构建
     *
     * @param adInfo
     * @param trackerType
     */
    public TrackersTask(AbsAd.Ad adInfo, int trackerType) {
        // Uses the URLs the ad holds for this tracker type, then keeps the ad so each listener
        // callback can pass it back.
        this(trackerType,adInfo.mTrackerGroup.get(trackerType));
        mAdInfo = adInfo;
    }


    public void setTrackerListener(TrackerTaskListener trackerListener) {
        mTrackerListener = trackerListener;
    }

    @Override
    public void run() {

        try {

            // With a null or empty URL array nothing is sent and the listener gets the text
            // "TrackerUrls is null".
            if (mTrackerUrls != null && mTrackerUrls.length > 0) {

                boolean hasSend = doTracker();

                if (hasSend) {
                    if (mTrackerListener != null) {
                        mTrackerListener.onTrackersRetrun(mAdInfo, mTrckType,"Ok");
                    }
                } else {
                    if (mTrackerListener != null) {
                        // On partial failure the listener receives the JSON summary built by
                        // doTracker instead of "Ok".
                        mTrackerListener.onTrackersRetrun(mAdInfo, mTrckType, mTrackJonsString.toString());
                    }
                }
            } else {
                if (mTrackerListener != null) {
                    mTrackerListener.onTrackersRetrun(mAdInfo, mTrckType,"TrackerUrls is null");
                }
            }

        } catch (JSONException e) {
            // Only a JSONException from building the summary is caught here; its text goes to the
            // listener and is logged.
            if (mTrackerListener != null) {
                mTrackerListener.onTrackersRetrun(mAdInfo, mTrckType,e.toString());
            }
            AdLogUtils.w(e);
        }
    }


    private boolean doTracker() throws JSONException {
        boolean hasSendTrack = true;
        // Builds {"track_type":type,"details":{"0":result0,"1":result1,...}}; the two endObject
        // calls below close both levels.
        mTrackJonsString.object();
        mTrackJonsString.key("track_type").value(mTrckType);
        mTrackJonsString.key("details").object();
        // A mutable copy of all URLs; each success removes its URL, so after the loop it holds
        // only the URLs that failed.
        List<String> lastSaveTrack = new ArrayList<>(Arrays.asList(mTrackerUrls));
        for (int i = 0; i < mTrackerUrls.length; i++) {
            String trackerUrl = mTrackerUrls[i];
            AdLogUtils.d(trackerUrl);
            String reqResult = reprotTracker(trackerUrl);
            boolean httpOK = reqResult.equals("1");
            if (httpOK) {
                // Removes the first matching entry, so when the same URL appears twice each
                // success removes one copy.
                lastSaveTrack.remove(mTrackerUrls[i]);
            }
            // Once any URL fails the flag stays false, but the loop still sends every remaining
            // URL.
            hasSendTrack = hasSendTrack & httpOK;
            // The key is the URL's index. For example, with two URLs where the second returns 404,
            // details becomes {"0":"1","1":"httpcode:404,Msg:...,url--->..."}.
            mTrackJonsString.key(i + "").value(reqResult);
        }
        mTrackJonsString.endObject();
        mTrackJonsString.endObject();
        // Only when something failed are the leftover URLs stored, all in one addTracker
        // transaction.
        if (!hasSendTrack) {
            AdLogUtils.d(" doTracker fail !!!");
            TrackerDao session = new TrackerDao();
            session.addTracker(lastSaveTrack);
        }
        return hasSendTrack;
    }

    /**
     * 重新上报缓存的上报请求,1:成功,其他都为失败
     */
    public static synchronized void reprotTrackerCache() {

        // Reading the cache also purges expired rows, so expired URLs are never re-sent.
        TrackerDao trackerDao = new TrackerDao();

        Map<String, String> trackerCaches = trackerDao.getTrackerCaches();

        // With nothing cached, the method returns before any network call.
        if (trackerCaches == null || trackerCaches.isEmpty()) {
            return;
        }

        Set<String> keys = trackerCaches.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            String id = iterator.next();
            String indexUrl = trackerCaches.get(id);
            String reqResult = reprotTracker(indexUrl);
            // Removing a key through the keySet iterator also removes it from the map, so after
            // the loop keys holds only the ids whose resend returned "1".
            if (!reqResult.equals("1")) {
                iterator.remove();
            }
        }

        // Only the ids that succeeded are deleted; failed rows stay cached until they succeed or
        // expire.
        trackerDao.removeTrackerCaches(keys);
    }

    /**
     * 上报信息
     *
     * @param trackerUrl 上报链接
     * @return "1"表示成功，其他为失败信息
     */
    private static String reprotTracker(String trackerUrl) {
        String reqResult;
        // A null or empty URL yields "", which callers treat as failure because it is not "1".
        if (TextUtils.isEmpty(trackerUrl)) {
            reqResult = "";
        } else {
            HttpHelper.HttpResult result = null;

            try {
                try {
                    // The user agent stored under "UA_KEY" (empty if absent) is URL-encoded as
                    // UTF-8 and substituted; if encoding throws, the URL is sent unchanged.
                    trackerUrl = trackerUrl.replace("${User-Agent}",
                            URLEncoder.encode(UIUtils.getSp().getString("UA_KEY", ""), "utf-8"));

                    AdLogUtils.d("监播Url： " + trackerUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Checked again because a URL consisting only of the placeholder becomes empty
                // when the stored user agent is empty.
                if (TextUtils.isEmpty(trackerUrl)) {
                    reqResult = "url is null";
                } else {
                    result = HttpHelper.get(trackerUrl);

                    if (result != null) {
                        int code = result.getCode();

                        // Redirect codes 3xx count as success along with 2xx.
                        if (code >= 200 && code < 400) {
                            reqResult = "1";
                        } else {
                            reqResult = "httpcode:" + code + ",Msg:" + HttpHelper.HttpResult.getMsgByEorroCode(code)
                                    + ",url--->" + trackerUrl;
                        }
                    } else {
                        // A null HttpResult is reported as a network failure and includes the URL.
                        reqResult = "HttpResult is null ;Net Exception--->" + trackerUrl;
                    }
                }
            } finally {
                // The result is closed in finally whether or not a status code was read.
                if (result != null) {
                    result.close();
                }
            }
        }

        return reqResult;
    }

    @Override
    public LaunchMode getLaunchMode() {
        // The scheduler receives LaunchMode.ADD_NEW for every instance of this task.
        return LaunchMode.ADD_NEW;
    }

    @Override
    public String getName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
