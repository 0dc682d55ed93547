/*
 * Builds and sends the HTTP GET requests of an app-update flow: a version check, a ranged APK
 * download, an event-log upload and a request whose reply is discarded. Each method fills a query
 * map through assembleQueryValue and a header map, then hands both to HttpHelper.executeHttpGet
 * along with a WAP flag. Replies come back as raw InputStreams that the caller owns; parseString
 * reads one into text and closes it. Two connectivity checks read the active network from
 * ConnectivityManager.
 */
package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.obtatec.appupgrade.common.utils.ApkCreater;
import com.obtatec.appupgrade.jar.config.NetConfig;
import com.obtatec.appupgrade.jar.exception.AppUpgradeException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeParserException;
import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;
import com.obtatec.appupgrade.jar.utils.NetworkUtils;
import com.obtatec.appupgrade.jar.utils.SystemPropertiesUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final boolean DEBUG = true;
    /**
     * Operation codes sent as the "op" query value by uploadLog.
     */
    public static final int UPLOAD_LOG_OP_HAVA_NEW_VERSION = 10;
    public static final int UPLOAD_LOG_OP_END_DOWNLOAD = 11100;
    public static final int UPLOAD_LOG_OP_START_DOWNLOAD = 12100;
    public static final int UPLOAD_LOG_OP_SUCCESS_INSTALL = 13100;
    public static final int UPLOAD_LOG_OP_FAIL_INSTALL = 14100;
    /**
     * Upper bound on the bytes asked for in one ranged request over WAP: 8 * 1024 * 1024 =
     * 8,388,608.
     */
    private static final int MAX_REQ_LENGTH = 8 * 1024 * 1024;

    /**
     * True only when there is an active network and it reports connected; with no active network
     * the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Counts both Wi-Fi and WiMAX as Wi-Fi, and only when the state is CONNECTED; any other type,
     * or no active network, gives false.
     */
    public static boolean isWIFIConnection(Context context) {
        boolean result = false;
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            final int type = info.getType();
            if ((ConnectivityManager.TYPE_WIFI == type || ConnectivityManager.TYPE_WIMAX == type)
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Same as the four-argument form with checkFull false, so patch parameters may still be added.
     */
    public static InputStream checkVersion(Context context, CheckManager.Request request, String client)
            throws AppUpgradeException {
        return checkVersion(context, request, client, false);
    }

    /**
     * Package name, version code, version name and APK MD5 are read from the client's context, not
     * the caller's. Device fields come from system properties. Passing checkFull true leaves out
     * the patch parameters.
     */
    public static InputStream checkVersion(Context context, CheckManager.Request request, String client,
            boolean checkFull) throws AppUpgradeNetException {
        if (DEBUG) {
            Log.d(TAG, "checkVersion");
        }
        Context clientContext = CommonUtils.getClientContext(context, client);
        Map<String, String> querys = new HashMap<String, String>();
        assembleQueryValue("product", clientContext.getPackageName(), querys);
        assembleQueryValue("version",
                String.valueOf(CommonUtils.getVersionCode(clientContext)), querys);
        assembleQueryValue("displayVersion", CommonUtils.getVersion(clientContext),
                 querys);
        String network = NetworkUtils.getNetworkType(context);
        // The network type and platform are sent only when non-empty; the other values are dropped
        // only when null, so an empty imei is still sent.
        if (!TextUtils.isEmpty(network)) {
            assembleQueryValue("nt", network, querys);
        }
        String imei = SystemPropertiesUtils.getImei(context);
        assembleQueryValue("imei", imei, querys);
        assembleQueryValue("vc",
                SystemPropertiesUtils.getInternalVersion(), querys);
        assembleQueryValue("rom", getRom(), querys);
        assembleQueryValue("model",
                SystemPropertiesUtils.getModel(), querys);
        String platform = SystemPropertiesUtils.getPlatform();
        if (!TextUtils.isEmpty(platform)) {
            assembleQueryValue("platform", platform, querys);
        }
        String channel = request.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            assembleQueryValue("chan", channel, querys);
        }
        // Patch parameters are sent only when all four conditions hold. If any one fails, the
        // request carries no "patch" or "diffVer" keys.
        if (!checkFull && request.isIncUpgrade() && ApkCreater.hasIncSoFile()
                && CommonUtils.isIncUpgradeSupport(clientContext)) {
            assembleQueryValue("patch", String.valueOf(true), querys);
            assembleQueryValue("diffVer", String.valueOf(1), querys);
        }
        assembleQueryValue("md5",
                CommonUtils.getFileMd5(new File(CommonUtils.getClientApkPath(clientContext))), querys);

        // A non-empty URL on the request overrides the NetConfig default.
        String checkUrl = request.getCheckUrl();
        if (TextUtils.isEmpty(checkUrl)) {
            checkUrl = NetConfig.getCheckUrl();
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", CommonUtils.getUaString(imei));
        return HttpHelper.executeHttpGet(checkUrl, querys, false, headers,
                NetworkUtils.isWapConnection(context));
    }

    /**
     * remoteSize is the number of bytes already held and totalSize is the full file length; the
     * returned stream carries only the requested range.
     */
    public static InputStream downloadApk(Context context, String url, int remoteSize, int totalSize)
            throws AppUpgradeNetException {
        Log.d(TAG, "downloadApk curlen = " + remoteSize + "  fileSize = " + totalSize);
        Map<String, String> headers = new HashMap<String, String>();
        boolean isWap = NetworkUtils.isWapConnection(context);
        if (isWap) {
            Log.d(TAG, "wap download!");
            // Over WAP every request is capped. With remoteSize 0 and totalSize 20,000,000 this
            // sends "bytes=0-8388608". With totalSize 5,000,000 the end is clipped and it sends
            // "bytes=0-5000000".
            int endSize = remoteSize + MAX_REQ_LENGTH;
            if (endSize > totalSize) {
                endSize = totalSize;
            }
            headers.put("Range", "bytes=" + remoteSize + "-" + endSize);
        } else {
            Log.d(TAG, "-------wifi download!");
            // Otherwise the range is left open-ended from the resume point; at remoteSize 0 no
            // Range header is sent, so the whole file is requested.
            if (remoteSize != 0) {
                headers.put("Range", "bytes=" + remoteSize + "-");
            }
        }
        String imei = SystemPropertiesUtils.getImei(context);
        headers.put("User-Agent", CommonUtils.getUaString(imei));
        return HttpHelper.executeHttpGet(url, null, false, headers, isWap);
    }

    /**
     * version must be non-null, because getAppsInfo dereferences it. operation is not checked
     * against the UPLOAD_LOG_OP codes.
     */
    public static InputStream uploadLog(final Context context, final int operation,
            final NewVersion version) throws AppUpgradeNetException {
        Map<String, String> querys = new HashMap<String, String>();
        assembleQueryValue("app", "APPUPG",
                querys);
        assembleQueryValue("dt", "form", querys);
        assembleQueryValue("imei",
                SystemPropertiesUtils.getImei(context), querys);
        assembleQueryValue("model",
                SystemPropertiesUtils.getModel(), querys);
        String network = NetworkUtils.getNetworkType(context);
        if (!TextUtils.isEmpty(network)) {
            assembleQueryValue("nt", network, querys);
        }
        assembleQueryValue("rom", getRom(), querys);
        assembleQueryValue("op", String.valueOf(operation), querys);
        assembleQueryValue("apps", getAppsInfo(context, version), querys);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");
        // Goes to the NetConfig log URL, with the WAP flag fixed at false whatever the connection
        // is.
        return HttpHelper.executeHttpGet(NetConfig.getLogUrl(), querys, false, headers, false);
    }

    /**
     * Joins the caller's package name, the version and the display version with dashes, e.g.
     * "com.example.app-42-1.2.0". Despite the variable name, the result is not JSON.
     */
    private static String getAppsInfo(final Context mContext, final NewVersion version) {
        StringBuffer jsonValue = new StringBuffer();
        jsonValue.append(mContext.getPackageName());
        jsonValue.append("-" + version.getVersion());
        jsonValue.append("-" + version.getDisplayVersion());

        return jsonValue.toString();
    }

    private static String getRom() {
        return SystemPropertiesUtils.getAndroidVersion();
    }

    private static void assembleNameValuePair(String key, String value, List<NameValuePair> result) {
        if (value != null) {
            NameValuePair pair = new BasicNameValuePair(key, value);
            result.add(pair);
        }
    }

    /**
     * The response stream is closed unread. Any exception, including a failed request, is printed
     * and swallowed, so callers never learn the outcome.
     */
    public static void sendHttpRequest(String url, Context mContext) {
        InputStream result;
        try {
            Map<String, String> headers = new HashMap<String, String>();
            String imei = SystemPropertiesUtils.getImei(mContext);
            headers.put("User-Agent", CommonUtils.getUaString(imei));
            result = HttpHelper.executeHttpGet(url, null, false, headers,
                    NetworkUtils.isWapConnection(mContext));
            if (DEBUG) {
                Log.d(TAG, "sendHttpRequest() result = " + result);
            }
            CommonUtils.closeStream(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null stream yields "". Each line is re-terminated with "\n", so a body "a\r\nb" becomes
     * "a\nb\n". An IOException becomes AppUpgradeParserException, and both the reader and the
     * stream are closed in either case.
     */
    public static String parseString(InputStream inputStream) throws AppUpgradeParserException {
        String result = "";
        if (inputStream == null) {
            if (DEBUG) {
                Log.d(TAG, "inputStream is null return");
            }
            return result;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            if (DEBUG) {
                Log.d(TAG, "parse InputStream result: " + sb.toString());
            }
            result = sb.toString();
        } catch (IOException e) {
            throw new AppUpgradeParserException("IOException parse");
        } finally {
            CommonUtils.closeStream(reader);
            CommonUtils.closeStream(inputStream);
        }
        return result;

    }

    /**
     * Skips a null value or a null map. A repeated key replaces the earlier value, because it is a
     * HashMap put.
     */
    public static void assembleQueryValue(String key, String value, Map<String, String> querys) {
        if (value != null && querys != null) {
            querys.put(key, value);
        }
    }
}
