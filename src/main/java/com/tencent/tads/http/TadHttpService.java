/*
 * Runs ad network work on a pooled executor behind a single instance. addRequestTask wraps a
 * TadHttpRequest in a task that calls the listener's onStart, obtains a JSON response, and reports
 * it through onReceived or onFailed. addRunnableTask queues any runnable, such as the video
 * fetchers. In debug logging mode a request can be answered from a built-in test response or from
 * a file on external storage before any network call. Timeout and retry limits are picked per
 * request type from AdCoreConfig or TadConfig.
 */
package com.tencent.tads.http;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.utility.TadHttpUtils;
import com.tencent.tads.utility.TadTestHelper;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.utility.WorkThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TadHttpService {

    private static final String TAG = "AdHttpService";

    private ExecutorService executor;

    public static synchronized TadHttpService getInstance() {
        return mHttpService;
    }

    private final static TadHttpService mHttpService = new TadHttpService();

    private TadHttpService()
    {
    }

    // request type 2: splash preload, 3: splash cpm
    private int getMaxRetryTimes(int requestType)
    {
        // Types other than 2 and 3 get a maximum of 3. Config values for those two types are used
        // as they are, with no lower bound.
        int retryTimes = 3;

        if (requestType == 2)
            retryTimes = AdCoreConfig.getInstance().getSplashPreloadMaxRetryTimes();
        else if (requestType == 3)
            retryTimes = AdCoreConfig.getInstance().getSplashCpmMaxRetryTimes();

        return retryTimes;
    }

    private int getTimeout(int requestType)
    {
        // The value is treated as seconds and returned in milliseconds. Types 2 and 3 take their
        // config value unchecked. Other types use the Wi-Fi or mobile setting by network status,
        // and any value below 3 falls back to 30: a setting of 2.5 gives 30000 ms, while a Wi-Fi
        // value of 8 gives 8000 ms.
        double timeout = 30;

        if (requestType == 2)
            timeout = AdCoreConfig.getInstance().getSplashPreloadTimeout();
        else if (requestType == 3)
            timeout = AdCoreConfig.getInstance().getSplashCpmTimeout();
        else {
            String netStatus = TadUtil.getNetStatus();

            if ("wifi".equals(netStatus))
                timeout = TadConfig.getInstance().getWifiTimeout();
            else if ("wwan".equals(netStatus))
                timeout = TadConfig.getInstance().getWwanTimeout();

            if (timeout < 3)
                timeout = 30;
        }

        return (int) (timeout * 1000);
    }

    /**
     * Called before every submission; it fetches a pool from WorkThreadManager when the executor
     * was never set or has terminated.
     */
    private void prepareExecutor()
    {
        if (executor == null || executor.isTerminated()) {
            executor = WorkThreadManager.getInstance().getCachedThreadPool();
        }
    }

    /**
     * Scans the app's test folder on external storage. For each file the text after the last dot
     * is dropped and the rest is split on ';'. A file matches when there are exactly two parts,
     * the first equals loid, and channel contains the second; for example, '42;spl.txt' matches
     * loid '42' with channel 'splash'. The first match's content is returned. No match, a missing
     * folder (which is then created) or any error gives null, and the stream is always closed in
     * finally.
     */
    private String requestLocalInfo(String loid, String channel) {
        String localInfo = null;
        FileInputStream inputStream = null;
        try {
            // 这里检查是否在测试設備強制返回預先保存的v-mind的refer或者广告信息用作测试
            // 檢查範例：data/tad/com.tencent.tads.demo/test/123456;s.txt
            // 則強制返回s.txt為v-mind的refer或者广告信息
            String testPath = Environment.getExternalStorageDirectory().getPath()
                    + "/tad/" + TadUtil.CONTEXT.getApplicationContext().getPackageName() + "/test/";
            File target = new File(testPath);
            if (!target.exists()) {
                target.mkdirs();
            } else {
                for (File f : target.listFiles()) {
                    String fileName = f.getName();
                    int pos = fileName.lastIndexOf(".");
                    if (fileName.contains(".")) {
                        fileName = fileName.substring(0, pos);
                    }
                    String[] prefix = fileName.split(";");
                    if (2 == prefix.length && prefix[0].equals(loid) && channel.contains(prefix[1])) {
                        inputStream = new FileInputStream(f);
                        localInfo = TadUtil.readInputStreamAsString(inputStream);
                        SLog.v(TAG, "hit_test: " + loid + "@" + channel);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            SLog.e(e.getMessage());
        } finally {
            TadUtil.close(inputStream);
        }
        return localInfo;
    }

    public void addRequestTask(final TadHttpRequest request)
    {
        if (request == null)
            return;

        prepareExecutor();

        Runnable task = new Runnable() {
            @Override
            public void run() {
                String response = null;

                TadHttpListener listener = request.getListener();
                if (listener != null)
                    listener.onStart();

                String url = request.getUrl();

                JSONObject postJsonObject = request.getPostJson();

                // With no post body the task ends right after onStart, calling neither onReceived
                // nor onFailed.
                if (postJsonObject != null) {

                    String postJson = postJsonObject.toString();
                    int timeout = getTimeout(request.getRequestType());

                    // In debug mode only, loid '0' takes the built-in test response; otherwise a
                    // matching local test file is used, and an empty channel counts as 'splash'.
                    // An empty result here falls through to the real request below.
                    if (SLog.isDebug()) {
                        response = "";
                        JSONArray slots;
                        try {
                            slots = postJsonObject.optJSONArray("slot");
                            JSONObject slot = slots.getJSONObject(0);
                            String loid = slot.optString("loid");
                            String channel = slot.optString("channel");

                            if (TextUtils.isEmpty(channel)) {
                                channel = "splash";
                            }
                            if (loid != null && loid.equals(String.valueOf(0))) {
                                response = TadTestHelper.getTestSplashResponse();
                            }
                            if (TextUtils.isEmpty(response)) {
                                response = requestLocalInfo(loid, channel);
                            }
                        } catch (JSONException e) {
                            SLog.d(TAG, e.getMessage());
                            response = "";
                        }
                    }

                    // TadHttpUtils receives the timeout in milliseconds and the retry cap for this
                    // request type.
                    if (TextUtils.isEmpty(response)) {
                        int maxRetryTimes = getMaxRetryTimes(request.getRequestType());

                        SLog.d(TAG, "do http request, timeout: " + timeout + ", maxRetryTimes: " + maxRetryTimes);
                        response = TadHttpUtils.getHttpJson(url, postJson, timeout, maxRetryTimes);

                        SLog.d(TAG, "url: " + url);
                        SLog.d(TAG, "post json: " + postJson);
                        SLog.d(TAG, "response json: " + response);

                    } else {
                        SLog.d(TAG, "response json in debug mode: " + response);
                    }

                    // An empty but non-null response still goes to onReceived; only null counts as
                    // a failure.
                    if (listener != null) {
                        if (response != null)
                            listener.onReceived(response);
                        else
                            listener.onFailed();
                    }
                }
            }
        };

        // A failed submission is only logged, and the listener gets no callback at all.
        try {
            executor.execute(task);
        } catch (Throwable t) {
            SLog.i(TAG, "addRequestTask error:" + t);
        }
    }

    /**
     * Unlike addRequestTask, this passes any exception from execute on to the caller.
     */
    public void addRunnableTask(Runnable task)
    {
        prepareExecutor();
        executor.execute(task);
    }

}
