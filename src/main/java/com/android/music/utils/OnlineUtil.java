/*
 * Static helpers behind the music app's online features. They pick the production or test server
 * from a marker file on external storage, build request URLs with shared version, model, IMEI and
 * language parameters, send them through HttpURLConnection or Apache HttpClient, and turn the JSON
 * replies into beans, strings or lists. Most fetchers first check AppConfig's network switch and
 * turn any failure into null or a default value rather than an exception. Two download paths write
 * to a ".tmp" file and rename it once complete. The shared mutable state is the lazily cached
 * common-parameter string plus two public static fields. Every request blocks, so callers must run
 * it off the Android main thread, where network access is refused.
 */
package com.android.music.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.amigo.utils.ProductConfiguration;
import com.android.music.AppConfig;
import com.android.music.AppUpgradeItem;
import com.android.music.ConfigVal;
import com.android.music.GnMusicApp;
import com.android.music.PopWindowInfo;
import com.android.music.bean.LevelDetailInfoBean;
import com.android.music.bean.NetRequestResult;
import com.android.music.hotartist.HotArtistItem;
import com.android.music.jumpmanage.OperationItem;
import com.android.music.musiccover.MusicCoverItem;
import com.android.music.musiccover.MusicCoverList;
import com.android.music.musiccover.MusicCoverUtils;
import com.android.music.network.NetException;
import com.android.music.network.service.BaseGetRequest;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.OutputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.Map;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUtil {
    public static final String APK_PATH = "/Android/data/com.android.music/application/";
    /**
     * Looked up by reflection in getUaStringByInvoke, so that method resolves the class only at
     * run time; a missing class or method is caught there and the agent comes from getUserAgent
     * instead.
     */
    private static final String CLASS_NAME_PRODUCTCONFIGURATION = "com.amigo.utils.ProductConfiguration";
    private static final String METHOD_NAME_GETUASTRING = "getUAString";
    /**
     * Path segments of the account, general and common APIs; the URL builders further down spell
     * the same strings inline.
     */
    private static final String REQUEST_TYPE_ACCOUNT = "/music/acc/";
    private static final String REQUEST_TYPE_API = "/music/api/";
    private static final String REQUEST_TYPE_TIME = "/common/api/";
    public final static String TAG = "OnlineUtil";
    public static final String TRAFFIC_INTENT_STRING = "com.android.music.traffic_intent_string";
    /**
     * Request codes for loadBitmapFromNetwork. USER_ICON writes to the given path as is, 0 writes
     * a timestamp-named file inside it, and any other code, JUST_GET_VERSION included, leaves the
     * returned path as the empty string.
     */
    public final static int USER_ICON = 1;
    public final static int JUST_GET_VERSION = 2;
    public static int sAddPlaylistPage = -1;
    /** Flag of the online list adapter the play queue was last started from; null until one does. */
    public static String sCurrentAdapter;
    public static final String GIONEE_MUSIC_URL = "http://music.vendor.example";
    public static final String GIONEE_MUSIC_DOWNLOAD_PART = "/music/stat/download";
    /**
     * Cache for the version, model and IMEI part of the query, built on first use by
     * getCommonParamsForUrl. Because it is volatile, a value set on one thread is seen by the
     * others; two threads racing only build the string twice.
     */
    private static volatile String sCommonUrlParams = null;
    /** The download folder of the primary storage. */
    public static final String MUSIC_PATH = FilePathUtils.MUSIC_PATH;
    /** The download folder below a storage's root. */
    public static final String MUSIC_DIR = FilePathUtils.MUSIC_DOWNLOADS_DIR;
    /** The app's folder of the primary storage; a file name holding it is a full path. */
    public static final String PATH = FilePathUtils.SDROOTPATH + FilePathUtils.MUSIC_DIR;
    /**
     * Lyric and picture folders on the primary storage; getFilePath chooses among MUSIC_PATH,
     * LRC_PATH and PIC_PATH by file type.
     */
    public static final String LRC_PATH = FilePathUtils.SDROOTPATH + FilePathUtils.LRC_PATH;
    public static final String PIC_PATH = FilePathUtils.SDROOTPATH + FilePathUtils.PIC_PATH;
    /**
     * These four paths are computed once, when the class initialises, and stay fixed for the life
     * of the process.
     */
    public static final String SONG_BOARD_PIC_PATH = FilePathUtils.getSongBoardPicPath();
    public static final String TEMP_SONG_BOARD_PIC_PATH = FilePathUtils.getTmpSongBoardPicPath();
    public static final String BILL_BOARD_PIC_PATH = FilePathUtils.getBillBoardPicPath();
    public static final String TEMP_BILL_BOARD_PIC_PATH = FilePathUtils.getTmpBillBoardPicPath();
    /** Baidu's error codes for an invalid and for an expired access token. */
    private static final int BAIDU_ERR_TOKEN_INVALID = 110;
    private static final int BAIDU_ERR_TOKEN_EXPIRED = 111;

    public static boolean hasNetworkInfo(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    public static boolean isSDCardMounted() {
        return FileUtil.isSDCardAvailable();
    }

    public static boolean isSDCardSpaceEnough() {
        return FileUtil.isSDCardSpaceEnough();
    }

    /** What a reply of the Baidu music server says: an error_code of 110 or 111 is a dead token. */
    public static BAIDU_RESPONSE_CODE checkResponse(String response) {
        // A reply that is not a JSON object, null or HTML included, lands in the catch as
        // ERR_OTHER. For example {"error_code":111} gives ERR_TOKEN_INVALID, {"error_code":5}
        // gives ERR_OTHER, and an object with no error_code gives SUCCESS.
        try {
            JSONObject json = new JSONObject(response);
            if (!json.has("error_code")) {
                return BAIDU_RESPONSE_CODE.SUCCESS;
            }
            int code = json.getInt("error_code");
            return code == BAIDU_ERR_TOKEN_INVALID || code == BAIDU_ERR_TOKEN_EXPIRED
                    ? BAIDU_RESPONSE_CODE.ERR_TOKEN_INVALID : BAIDU_RESPONSE_CODE.ERR_OTHER;
        } catch (Exception e) {
            return BAIDU_RESPONSE_CODE.ERR_OTHER;
        }
    }

    /** Downloads a cover or ad picture into the folder, named by the MD5 of its URL (as MusicCoverInfoSingleton.getPicName). */
    public static void loadMusicCoverPictureFromNetwork(String dir, String url) {
        // The default of 20 s applies to both connecting and reading.
        loadMusicCoverPictureFromNetwork(dir, url, 20000);
    }

    public static void loadMusicCoverPictureFromNetwork(String dir, String url, int timeoutMs) {
        // Nothing is written when the URL is null or AppConfig has network use switched off, so
        // the caller simply finds no file.
        if (url == null || !AppConfig.getInstance().isEnableNetwork()) {
            return;
        }
        // The file name depends only on the URL, so fetching the same URL again replaces the same
        // file.
        File target = new File(dir, MD5Util.getMD5(url));
        // Bytes go to a ".tmp" file beside the target and are renamed only after the stream ends,
        // so a reader never sees a half-written picture under the final name.
        File tmp = new File(dir, target.getName() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            // Creates the folder chain on every call; mkdirs returns false when the folder already
            // exists, which does no harm here.
            new File(dir).mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Any status other than 200, redirects included, returns before the temp file is
            // created; the finally block still runs but has nothing open.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The stream is closed and nulled before the rename, so the file is complete on disk
            // and the finally block does not close it a second time.
            out.close();
            out = null;
            tmp.renameTo(target);
        } catch (Exception e) {
            LogUtil.e(TAG, "loadMusicCoverPictureFromNetwork " + e);
            // A failure partway through the copy removes the partial temp file; a target left by
            // an earlier download stays untouched.
            tmp.delete();
        } finally {
            FileUtil.closeStream(in);
            FileUtil.closeStream(out);
        }
    }

    /** The server's music covers, their pictures in picSize ("128*128"); null when none came. */
    public static MusicCoverList getMusicCoverSongInfo(String picSize) {
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        // picSize is URL-encoded, and "*" is among the characters URLEncoder leaves as is, so
        // "128*128" goes out unchanged; v carries the app's version name.
        String url = getTestOrProductAps() + "/music/api/musicCoverGet.do?ps="
                + encodeString(picSize) + "&v=" + DeviceUtil.getVersionName();
        // The two-argument request sends a GET with no body and returns null on any failure or on
        // a status other than 200 or 302.
        String json = getResponseStringByHttpsURLConnection(url, "GET");
        if (json == null) {
            return null;
        }
        try {
            // Gson maps the reply onto MusicCoverList; a malformed reply returns null, just like a
            // failed request.
            return new Gson().fromJson(json, MusicCoverList.class);
        } catch (Exception e) {
            LogUtil.e(TAG, "getMusicCoverSongInfo " + e);
            return null;
        }
    }

    /** The same covers as song items, for the cover sorting of MusicCoverUtils; null when none came. */
    public static List<TrackInfoItem> getMusicCoverSongInfo(Context context, String picSize) {
        MusicCoverList covers = getMusicCoverSongInfo(picSize);
        if (covers == null) {
            return null;
        }
        // The server's cover version is stored before the conversion, so MusicCoverUtils holds the
        // version of the list it is about to receive.
        MusicCoverUtils.setMusicCoverVersion(covers.version);
        List<TrackInfoItem> items = new ArrayList<TrackInfoItem>();
        for (MusicCoverItem cover : covers.items) {
            // Each cover becomes a TrackInfoItem built from its song id with the flag true. All
            // scheduling fields (day range, weekday range, time range and repeat mode) are copied
            // unchanged.
            TrackInfoItem item = new TrackInfoItem(cover.mSongId, true);
            item.setTitle(cover.mTitle);
            item.setArtist(cover.mArtist);
            item.setMusicCoverTitle(cover.mMusicCoverTitle);
            item.setMusicCoverRepeatMode(cover.mRepeatMode);
            item.setMusicCoverPicPath(cover.mMusicCoverPicPath);
            item.setMusicCoverContent(cover.mMusicCoverContent);
            item.setMusicCoverStartDay(cover.mStartDay);
            item.setMusicCoverEndDay(cover.mEndDay);
            item.setMusicCoverStartWeekday(cover.mStartWeekday);
            item.setMusicCoverEndWeekday(cover.mEndWeekday);
            item.setMusicCoverStartTime(cover.mStartTime);
            item.setMusicCoverEndTime(cover.mEndTime);
            items.add(item);
        }
        return items;
    }

    /** The ad server's answer (its "ads" list) for a picture size and an ad type; null on failure. */
    public static String getAdItemBeanResponse(String screenSize, String type) {
        // encodeString returns null or empty input unchanged, so a null type shows up in the query
        // as the literal text "null".
        String url = getTestOrProductAps() + "/music/api/adGet.do?ps=" + encodeString(screenSize)
                + "&t=" + encodeString(type) + "&v=" + DeviceUtil.getVersionName();
        // Unlike the other fetches, this one uses the reflection-built user agent and a 20 s limit
        // on both connect and read.
        return getResponseStringByHttpURLConnectionForAD(url, "GET", 20000);
    }

    /** The bitrate (kbps) to stream at: high quality over WLAN, standard over mobile data. */
    public static int getBitrateByNetwork(Context context) {
        // Example: on WLAN this returns 320; on any other connection, or with none, it returns
        // 128.
        return NetworkUtil.isWifiConnected(context) ? 320 : 128;
    }

    /**
     * Where a downloaded file is kept: songs (type 11) in the download folder, lyrics (12) in the
     * lyric folder, everything else in the picture folder, named after the name with the suffix, or
     * with the extension of the URL that is given in the suffix's place.
     */
    public static String getFilePath(int type, String name, String suffixOrUrl) {
        // Any type that is neither the music nor the lyric type falls through to PIC_PATH.
        String folder = type == OnlineConstant.FILE_TYPE_MUSIC ? MUSIC_PATH : (type == OnlineConstant.FILE_TYPE_LRC ? LRC_PATH : PIC_PATH);
        String suffix = "";
        if (suffixOrUrl != null) {
            // A value that starts with "." is taken as the suffix itself. Anything else is parsed
            // as a URL and only its path is used, so a query string never ends up in the
            // extension.
            String path = suffixOrUrl.startsWith(".") ? suffixOrUrl : Uri.parse(suffixOrUrl).getPath();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            // The suffix is kept only when no slash follows the last dot. A URL whose path is
            // /x/song.mp3 gives ".mp3". A path /dir.v2/file has a slash after its last dot, so it
            // gives no suffix.
            suffix = dot < 0 || path.indexOf('/', dot) >= 0 ? "" : path.substring(dot);
        }
        // Slashes in the name become commas, so a title "A/B" stays one file, "A,B.mp3", instead
        // of opening a subfolder.
        return folder + "/" + name.replace('/', ',') + suffix;
    }

    /** Where a downloaded picture of the type and size for the id is kept. */
    public static String getPictureFilePath(int type, int size, String id, String suffix) {
        // Example: type 1, size 128, id "42" and suffix ".jpg" give PIC_PATH + "/1_128_42.jpg"; a
        // null suffix leaves the name without an extension.
        return PIC_PATH + "/" + type + "_" + size + "_" + id + (suffix == null ? "" : suffix);
    }

    /** Saves the stream at the path (plus the suffix, if any); the path, or null when it can't be written. */
    public static String getFilePath(InputStream in, String path, String suffix) {
        // Missing parent folders are created. The input stream is read to its end but not closed
        // here, so the caller still owns it.
        String target = suffix == null ? path : path + suffix;
        OutputStream out = null;
        try {
            File file = new File(target);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // A failure after the file was opened returns null and leaves whatever was written on
            // disk.
            return target;
        } catch (Exception e) {
            LogUtil.e(TAG, "getFilePath " + e);
            return null;
        } finally {
            FileUtil.closeStream(out);
        }
    }

    /**
     * All three wrappers end in getJSONStringByHttpURLConnection; the last one takes method before
     * data in its own parameter list.
     */
    public static String getJSONStringByHttpPost(Context context, String url, String data, String method) {
        return getJSONStringByHttpURLConnection(context, url, data, method, null);
    }

    public static String getJSONByHttpPost(Context context, String url, String data, String method) {
        return getJSONStringByHttpURLConnection(context, url, data, method, null);
    }

    /**
     * userToken goes verbatim into the Authorization header, with no scheme prefix added.
     */
    public static String getJSONStringByHttpsURLConnection(Context context, String url, String method, String data,
            String userToken) {
        return getJSONStringByHttpURLConnection(context, url, data, method, userToken);
    }

    /**
     * Builds an Apache socket factory over an empty, freshly loaded key store, with
     * browser-compatible host name checks; if any step throws, it returns null.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        EasySSLSocketFactory mSslSocketFactory = null;
        try {
            KeyStore trustStore;

            trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());

            // load(null, null) initialises the store as empty; a KeyStore that was never loaded
            // refuses to be used.
            trustStore.load(null, null);
            EasySSLSocketFactory sf = new EasySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            mSslSocketFactory = sf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mSslSocketFactory;
    }

    public static void showAlertIfHasnoNetwork() {
        // Does nothing when no activity is on top. Otherwise the toast is posted to that
        // activity's UI thread, so this method can be called from a worker thread.
        Activity topActivity = GnMusicApp.getInstance().getTopActivity();
        if (topActivity != null) {
            topActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showNoNetworkToast();
                }
            });
        }
    }

    public static void popTrafficDialogIfShould() {
    }

    public static String getResponseStringByHttpsURLConnection(String url,
                                                               String method) {
        // Passes an empty body and "GET" to getResponsetringByHttpURLConnection, so the request
        // goes out as a plain GET.
        return getResponsetringByHttpURLConnection(url, "", "GET");
    }

    /** Unicom music is used when the phone holds a Unicom card. */
    public static boolean isUsingCUCCMusic() {
        // The answer comes only from AppConfig's card check, not from the network in use;
        // isUsingCUCCAndMobileConnected adds the mobile-data check.
        return AppConfig.getInstance().hasCUCCCard();
    }

    public static boolean isUsingCUCCAndMobileConnected(Context context) {
        return isUsingCUCCMusic() && NetworkUtil.isMobileConnected(context);
    }

    /**
     * Apache HttpClient path: each call gets a new connection manager and client, 20 s to connect,
     * 15 s per read, a UTF-8 content charset and the app's user agent.
     */
    public static String getResponseStringByHttpsClient(String url,
                                                        String method) {
        HttpClient httpclient = null;
        HttpResponse httpResponse = null;
        String responseStr = null;
        try {
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUserAgent(params, getUserAgent(url));
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            SSLSocketFactory mSslSocketFactory = getSSLSocketFactory();
            // Only the http and https schemes are registered; any other scheme fails in execute,
            // and the method then returns null.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", mSslSocketFactory, 443));
            LogUtil.d(TAG, "new ThreadSafeClientConnManager " + url);
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
                    schemeRegistry);

            // The trim matters, because a leading or trailing space would make HttpGet reject the
            // URL.
            url = Uri.parse(url.trim()).toString();
            httpclient = new DefaultHttpClient(cm, params);
            // Any method other than exactly "GET" is sent as a POST without an entity.
            if (method.equals("GET")) {
                HttpGet httpRequest = new HttpGet(url);
                httpResponse = httpclient.execute(httpRequest);

            } else {
                HttpPost httpRequest = new HttpPost(url);
                httpResponse = httpclient.execute(httpRequest);
            }
            LogUtil.d(TAG, "http requestString code_==" + url);
            LogUtil.d(TAG, "http response code_==" + httpResponse);

            if (httpResponse != null && httpResponse.getStatusLine() != null) {
                LogUtil.d(TAG, "getStatusLine==" + httpResponse.getStatusLine());
                LogUtil.i(TAG,
                        "http response code =="
                                + httpResponse.getStatusLine().getStatusCode());
                // Both 200 and 302 count as success, and the entity of a 302 reply is read as the
                // answer.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK
                        || HttpStatus.SC_MOVED_TEMPORARILY == httpResponse.getStatusLine().getStatusCode()) {
                    // An HTML content type is treated as a failure and gives null, so an HTML page
                    // is never handed to callers as if it were JSON.
                    if (httpResponse.getEntity().getContentType() != null
                            && httpResponse.getEntity().getContentType()
                            .toString().contains("text/html")) {
                        return null;
                    }
                    LogUtil.i(TAG, "____OK");
                    responseStr = EntityUtils.toString(httpResponse.getEntity());

                }

            }

        } catch (Throwable t) {
            // Any Throwable, Errors included, is logged and swallowed, and the result stays null.
            LogUtil.i(TAG, "getJSONStringByUrlConnetion e=" + t.toString());
        } finally {
            try {
                // Shutting the manager down releases its connections; this also happens when the
                // request failed.
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        return responseStr;
    }

    public static String getResponsetringByHttpURLConnection(String url,
                                                             String data, String method) {
        HttpURLConnection connection = null;
        String responseString = null;
        try {
            // The URL is trimmed before parsing; a malformed URL ends in the outer catch, which
            // returns null.
            URL urls = new URL(url.trim());
            if ("https".equals(urls.getProtocol())) {
                SSLContext ctx = null;
                try {
                    // A TLS context initialised with three nulls uses the platform's default key
                    // and trust managers, so server certificates are checked against the system's
                    // trusted roots.
                    ctx = SSLContext.getInstance("TLS");
                    ctx.init(null, null, null);
                } catch (Exception e) {
                    // Wrapping the failure as an IOException hands it to the outer catch, which
                    // returns null.
                    throw new IOException(e);
                }
                HttpsURLConnection conn = (HttpsURLConnection) urls.openConnection();

                conn.setSSLSocketFactory(ctx.getSocketFactory());
                connection = conn;

            } else {
                connection = (HttpURLConnection) urls.openConnection();
            }
            if (connection == null) {
                LogUtil.i(TAG, "getResponsetringByHttpURLConnection connection == null");
                return null;
            }
            // The timeouts are 20 s to connect and 15 s between reads. They take effect only
            // because they are set before the first status query below opens the connection.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", getUserAgent(url));
            // Content-Type is always JSON, even for a GET with no body.
            connection.setRequestProperty("Content-Type", "application/json");

            // data must not be null: the check covers only the empty string, and a null would fail
            // at getBytes and end as a null result.
            if (!"".equals(data)) {
                // Content-Length counts UTF-8 bytes, not characters; "é" is one character but two
                // bytes.
                connection.setRequestProperty("Content-Length", String
                        .valueOf(data.getBytes("UTF-8").length));
                // Enabling output and writing a body makes HttpURLConnection send the request as a
                // POST.
                connection.setDoOutput(true);
                OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                osw.write(data);
                osw.flush();
                osw.close();
            }
            // getResponseMessage sends the request and waits for the status line, so every header
            // and the body must be set before this log call.
            LogUtil.i(TAG,
                    "getJSONStringByHttpURLConnection ResponseMessage = "
                            + connection.getResponseMessage());

            boolean conditionRight = false;
            try {
                int responseCode = connection.getResponseCode();
                LogUtil.i(
                        TAG,
                        "getJSONStringByHttpURLConnection getResponseCode ="
                                + responseCode);
                // 200 and 302 both count as success; any other code leaves the result null.
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    conditionRight = true;
                }
            } catch (Exception e1) {
                LogUtil.i(
                        TAG,
                        "getJSONStringByHttpURLConnection e1 ="
                                + e1.toString());
                // fall back to the status message when the code cannot be read
                String message = connection.getResponseMessage();
                if ("OK".equals(message) || "OK, Success".equals(message)) {
                    conditionRight = true;
                }
            }
            if (conditionRight) {
                // read() drains and closes the stream. The bytes are decoded as UTF-8 whatever
                // charset the server declares.
                byte[] data2 = read(connection.getInputStream());
                responseString = new String(data2, "UTF-8");
                return responseString;
            }
        } catch (Throwable e) {
            // Throwable is caught here, so even an OutOfMemoryError on a very large reply ends as
            // null.
            LogUtil.i(TAG,
                    "getJSONStringByHttpURLConnection e=" + e.toString());
        }
        return responseString;
    }

    public static String getResponseStringByHttpURLConnectionForAD(String url,
                                                                   String method, int timeout) {
        // Differs from getResponsetringByHttpURLConnection in three ways: it respects the network
        // switch, uses the given timeout for both connect and read, and takes its user agent from
        // getUaStringByInvoke. It never sends a body.
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        HttpURLConnection connection = null;
        String responseString = null;
        try {
            URL urls = new URL(url.trim());
            if ("https".equals(urls.getProtocol())) {
                SSLContext ctx = null;
                try {
                    ctx = SSLContext.getInstance("TLS");
                    ctx.init(null, null, null);
                } catch (Exception e) {
                    throw new IOException(e);
                }
                HttpsURLConnection conn = (HttpsURLConnection) urls.openConnection();

                conn.setSSLSocketFactory(ctx.getSocketFactory());
                connection = conn;

            } else {
                connection = (HttpURLConnection) urls.openConnection();
            }
            if (connection == null) {
                LogUtil.i(TAG, "getResponsetringByHttpURLConnection connection == null");
                return null;
            }
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", getUaStringByInvoke(url));
            connection.setRequestProperty("Content-Type", "application/json");
            LogUtil.i(TAG,
                    "getJSONStringByHttpURLConnection ResponseMessage = "
                            + connection.getResponseMessage());

            boolean conditionRight = false;
            try {
                int responseCode = connection.getResponseCode();
                LogUtil.i(
                        TAG,
                        "getJSONStringByHttpURLConnection getResponseCode ="
                                + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    conditionRight = true;
                }
            } catch (Exception e1) {
                LogUtil.i(
                        TAG,
                        "getJSONStringByHttpURLConnection e1 ="
                                + e1.toString());
                String message = connection.getResponseMessage();
                if ("OK".equals(message) || "OK, Success".equals(message)) {
                    conditionRight = true;
                }
            }
            if (conditionRight) {
                byte[] data2 = read(connection.getInputStream());
                responseString = new String(data2, "UTF-8");
                return responseString;
            }
        } catch (Throwable e) {
            LogUtil.i(TAG,
                    "getJSONStringByHttpURLConnection e=" + e.toString());
        }
        return responseString;
    }

    public static String getResponseByHttpURLConnection(String url,
                                                        String method) {
        // The reply body is never read. The returned string is only the status, "200" or "302", or
        // null for any other code, a failure or the network switch being off.
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL urls = new URL(url.trim());
            connection = (HttpURLConnection) urls.openConnection();
            if (connection == null) {
                LogUtil.i(TAG, "getResponsetringByHttpURLConnection connection == null");
                return null;
            }
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", getUserAgent(url));
            connection.setRequestProperty("Content-Type", "application/json");
            LogUtil.i(TAG,
                    "getJSONStringByHttpURLConnection ResponseMessage = "
                            + connection.getResponseMessage());

            try {
                int responseCode = connection.getResponseCode();
                LogUtil.i(
                        TAG,
                        "getJSONStringByHttpURLConnection getResponseCode ="
                                + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    return responseCode + "";
                }
            } catch (Exception e1) {
                LogUtil.i(
                        TAG,
                        "getJSONStringByHttpURLConnection e1 ="
                                + e1.toString());
            }
        } catch (Exception e) {
            LogUtil.i(TAG,
                    "getJSONStringByHttpURLConnection e=" + e.toString());

        }
        return null;
    }

    public static String getJSONStringByHttpURLConnection(Context context,
                                                          String url, String data, String method, String userToken) {
        // Unlike the other helpers, this one sets the request method explicitly, upper-casing it,
        // and it accepts only 200, so a 302 gives null.
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        LogUtil.i(TAG, "getJSONStringByHttpURLConnection url = " + url);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    url.trim()).openConnection();
            if (connection == null) {
                return null;
            }
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method.toUpperCase());
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("User-Agent", getUserAgent(url));
            connection.setRequestProperty("Content-Type", "application/json");
            // The header is added only for a non-empty token.
            if (userToken != null && !"".equals(userToken)) {
                connection.setRequestProperty("Authorization", userToken);
            }
            // A null body is allowed here and is simply skipped.
            if (data != null && !"".equals(data)) {
                connection.setRequestProperty("Content-Length", String
                        .valueOf(data.getBytes("UTF-8").length));
                connection.setDoOutput(true);
                OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                osw.write(data);
                osw.flush();
                osw.close();
            }
            // Calling getResponseCode twice is fine: the connection fetches the status once and
            // keeps it.
            LogUtil.d(TAG, "connection response code = " + connection.getResponseCode());
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                byte[] data2 = read(is);
                String responseString = new String(data2, "UTF-8");
                LogUtil.d(TAG, "connection response string = " + responseString);
                return responseString;
            }
        } catch (Exception e) {
            LogUtil.i(TAG,
                    "getJSONStringByHttpURLConnection Exception="
                            + e.toString());
        }
        LogUtil.i(TAG, "connection response null");
        return null;
    }

    /**
     * Drains the stream into memory in 1 KB chunks and closes it once the end is reached; if a
     * read throws, the stream stays open for the caller. The whole reply is held in memory.
     */
    public static byte[] read(InputStream instream) throws Exception {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = instream.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        instream.close();
        return outstream.toByteArray();
    }

    /**
     * The caller owns the returned stream and must close it. Null means a null URI, a status other
     * than 200 or 302, or any failure along the way.
     */
    public static InputStream getInputStreamByUrl(String UriString) {
        if (UriString == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    UriString.trim()).openConnection();
            if (connection == null) {
                return null;
            }
            // The connect limit is a short 6 s, but a read may stall for up to 90 s before it
            // fails.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(1000 * 90);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            LogUtil.d(TAG, "responseCode ==" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                inputStream = connection.getInputStream();
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "downloadSingleFile failed");
            e.printStackTrace();
        }
        return inputStream;
    }

    public static boolean downloadSingleFile(String uriString, String fileName) {
        LogUtil.d(TAG, "downloadSingleFile fileName=" + fileName
                + "uriString = " + uriString);
        // The download lands in fileName + ".tmp" and is renamed only after readStreamToFile
        // reports a path, so an interrupted download leaves no truncated file under fileName.
        String tmpFileName = fileName + ".tmp";
        boolean res = false;
        if (uriString == null) {
            return res;
        }
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return false;
        }
        // Creates the folder of the temp file first; a failed mkdirs is only logged, and the write
        // below then fails on its own.
        File file = new File(FileUtil.getDirectory(tmpFileName));
        if ((!file.exists()) && (!file.mkdirs())) {
            LogUtil.i(TAG, "downloadSingleFile");
        }
        InputStream inputStream = getInputStreamByUrl(uriString);

        if (inputStream != null) {
            LogUtil.d(TAG, "downloadSingleFile inputStream !=null");
            String written;
            // URLs containing the host named here take the isCMCC path of readStreamToFile; all
            // other URLs are copied byte for byte.
            if (uriString.contains("open.migu.cn")) {
                written = readStreamToFile(inputStream, tmpFileName, true);
            } else
                written = readStreamToFile(inputStream, tmpFileName, false);
            res = written != null;
            if (res) {
                FileUtil.renameFile(tmpFileName, fileName);
            }
        }
        // The stream came from getInputStreamByUrl, so closing it falls to this method, on success
        // and failure alike.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "downloadSingleFile e ==" + e.toString());
        }

        LogUtil.i(TAG, "downloadSingleFile res=" + res);
        return res;
    }

    /**
     * Copies ins into filePath and returns the file's absolute path. It returns null when the
     * network switch is off or when an IOException led to the partial file being deleted. The
     * stream itself is not closed here.
     */
    private static String readStreamToFile(InputStream ins, String filePath, boolean isCMCC) {
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        boolean isStreamGBK = false;
        // lyrics from this source come GBK encoded and are rewritten as UTF-8
        if (filePath.endsWith(".lrc") && isCMCC) {
            isStreamGBK = true;
        }
        File file = new File(filePath);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            LogUtil.d(TAG, "readStreamToFile isStreamGBK==" + isStreamGBK);
            if (isStreamGBK) {
                // Read as GBK line by line and written back as UTF-8, with each line ending in
                // CRLF whatever line ending the source used.
                BufferedReader br = new BufferedReader(new InputStreamReader(ins, "GBK"));
                String line;
                while ((line = br.readLine()) != null) {
                    line = line + "\r\n";
                    fOut.write(line.getBytes("UTF-8"), 0, line.getBytes("UTF-8").length);
                }
            } else {
                byte[] buff = new byte[1024];
                int count = -1;
                while ((count = ins.read(buff)) != -1) {
                    fOut.write(buff, 0, count);
                }
            }
            // Closed here and again in the finally block; a second close of a FileOutputStream has
            // no effect.
            fOut.close();
        } catch (IOException e) {
            Log.d(TAG, "readStreamToFile error");
            e.printStackTrace();
            // file is nulled only inside this branch, so the method returns null only when the
            // partial file existed and was writable.
            if (file.exists() && file.canWrite()) {
                boolean deleteRes = file.delete();
                if (!deleteRes) {
                    LogUtil.i(TAG, "readStreamToFile");
                }
                file = null;
            }
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file == null ? null : file.getAbsolutePath();
    }

    public static boolean checkWifiInfo(Context aContext) {
        // True only when Wi-Fi network info exists and its state is CONNECTED; CONNECTING, or no
        // Wi-Fi info at all, gives false.
        ConnectivityManager conMan = (ConnectivityManager) aContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null
                && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
            return true;
        }
        return false;
    }

    public static boolean readCommunicationEnvironment() {
        // Defaults to production, so unmounted storage always means the real environment.
        boolean isRealEnv = true;
        // a marker file on external storage switches to the test environment
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File f = new File(Environment.getExternalStorageDirectory(),
                    "gnmusic1234567890");
            // The marker is checked on every call, so creating or removing the file switches hosts
            // without restarting the app.
            if (f.exists()) {
                isRealEnv = false;
            } else {
                isRealEnv = true;
            }
        }
        LogUtil.i(TAG, "readCommunicationEnvironment isRealEnv=" + isRealEnv);
        return isRealEnv;
    }

    /**
     * Returns the versionName of the app's package, or "0" when the package lookup fails.
     */
    public static String getVerCode(Context context) {
        String verName = "0";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.android.music", 0).versionName;
        } catch (Throwable e) {
            LogUtil.i(TAG, "getVerCode()/" + e.toString());
        }
        return verName;
    }

    public static String getHotWordsNew() throws Exception {
        // With no connection, the no-network toast is shown and null returned before the network
        // switch is even consulted.
        if (!NetworkUtil.isNetworkConnected(GnMusicApp.getInstance())) {
            showAlertIfHasnoNetwork();
            return null;
        }
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        popTrafficDialogIfShould();
        String responsestr = null;
        String version = getVerCode(GnMusicApp.getInstance());
        int stc = 10;
        int atc = 10;
        String sRequestUrl = OnlineUtil.getTestOrProductAps()
                + "/music/api/hotword.do?v=" + version + "&stc="
                + stc + "&atc=" + atc;
        Log.d(TAG, "getHotWordsNew sRequestUrl = " + sRequestUrl);
        // Goes out as a GET with no body; the raw JSON string is returned for getHotWords to
        // parse.
        responsestr = getResponsetringByHttpURLConnection(sRequestUrl, "", "GET");
        if (responsestr == null) {
            return null;
        } else {
            Log.d(TAG, "getHotWordsNew responsestr = " + responsestr);
        }
        return responsestr;
    }

    /** The server's hot search words (the "shw" array of getHotWordsNew's answer), or null when the request fails. */
    public static ArrayList<String> getHotWords(Context context) {
        try {
            String response = getHotWordsNew();
            if (response == null) {
                return null;
            }
            // Only the "shw" array is used. A missing array or a non-JSON reply is caught and
            // gives null, while an empty array gives an empty list.
            JSONArray words = new JSONObject(response).getJSONArray("shw");
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < words.length(); i++) {
                list.add(words.getString(i));
            }
            return list;
        } catch (Exception e) {
            Log.d(TAG, "getHotWords " + e);
            return null;
        }
    }

    /**
     * params must already be an encoded query string, because it is appended after "?" as is. The
     * method returns the reply's "result" value, "" when the reply lacks it or its code is not 0,
     * and null only when the network switch is off.
     */
    public static String getChangkUrl(String params) throws Exception {
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        StringBuilder builder = new StringBuilder("http://kbooth.changba-ktv.com/tsong/getSongUrl");
        builder.append("?").append(params);
        String requsetUrl = builder.toString();
        LogUtil.d(TAG, "getChangkUrl requestUrl ==" + requsetUrl);
        String json = getResponseStringByHttpsURLConnection(requsetUrl, "GET");
        LogUtil.d(TAG, "getChangkUrl responseJson ==" + json);
        String url = changkJson(json);
        return url;
    }

    private static String changkJson(String json) {
        String url = "";
        if (json != null) {
            try {
                JSONObject object = new JSONObject(json);
                // Both tests must pass: "code" present and equal to 0, and "result" present;
                // otherwise url stays "".
                if (object.has("code") && object.getInt("code") == 0
                        && object.has("result")) {
                    url = object.getString("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static WebViewUrlInfo getWebViewUrl(Context context, String url) throws Exception {
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        String version = getVerCode(context);
        String requestUrl;
        // The same millisecond time t goes into the query and into the signed text, so the two
        // always match.
        Long t = System.currentTimeMillis();
        // The signed text is version&t&VENDORCLIENT, hashed by md5 into upper-case hex; for
        // example, version "5.1" and t 1000 give md5("5.1&1000&VENDORCLIENT").
        String param = version + "&" + t + "&VENDORCLIENT";
        // The same marker-file switch used by getTestOrProductAps picks the production or the test
        // host; path and query are identical for both.
        boolean isTureEnvironment = readCommunicationEnvironment();
        if (isTureEnvironment) {
            requestUrl = "http://nav.vendor.example/lockimage/getReplacedUrl.do?v=" + version
                    + "&t=" + t + "&s=" + md5(param) + "&url=" + encodeString(url);
        } else {
            requestUrl = "http://t-nav.vendor.example/lockimage/getReplacedUrl.do?v=" + version
                    + "&t=" + t + "&s=" + md5(param) + "&url=" + encodeString(url);
        }
        LogUtil.d(TAG, "requestUrl ==" + requestUrl);
        String responseJson = getResponseStringByHttpsURLConnection(requestUrl, "GET");
        LogUtil.d(TAG, "responseJson ==" + responseJson);
        return webViewUrlInfoJson(responseJson);
    }

    private static WebViewUrlInfo webViewUrlInfoJson(String json) {
        // When the reply is null or cannot be parsed, the bean comes back with url null and statu
        // 3; fields missing from the reply keep these defaults.
        WebViewUrlInfo bean = new WebViewUrlInfo();
        if (json == null) {
            return bean;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("statu")) {
                bean.statu = object.getInt("statu");
            }
            if (object.has("url")) {
                bean.url = object.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static void feedbackCurrentWords(String word) throws Exception {
        String responsestr = null;
        String version = getVerCode(GnMusicApp.getInstance());

        String sRequestUrl = OnlineUtil.getTestOrProductAps() + "/music/api/hotwordfb.do?v=" + version;

        // JSONObject.quote escapes the word, so He said "hi" becomes the JSON string "He said
        // \"hi\"" inside the fhw array.
        String JSONString = "{\"fhw\":[" + JSONObject.quote(word) + "]}";
        Log.d(TAG, "feedbackCurrentWords sRequestUrl = " + sRequestUrl);
        Log.d(TAG, "feedbackCurrentWords JSONString = " + JSONString);
        // The non-empty body makes this a POST. The reply is only logged, and a failure goes
        // unnoticed by the caller.
        responsestr = getResponsetringByHttpURLConnection(sRequestUrl, JSONString, "POST");
        Log.d(TAG, "feedbackCurrentWords responsestr = " + responsestr);
    }

    public static String getVersionByAppName(Context context, String appName) {

        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }

        // Returns the version string for appName, or "" when vl lacks that key. It returns null
        // when the network switch is off, the request fails, appName is null or the reply does not
        // parse.
        String version = "";

        String sRequestUrl = OnlineUtil.getTestOrProductAps()
                + "/common/api/config.do?tp=2&v="
                + DeviceUtil.getVersionName();

        String jsonTrackList = null;
        try {
            jsonTrackList = OnlineUtil
                    .getResponseStringByHttpsURLConnection(sRequestUrl, "GET");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (jsonTrackList == null) {
            return null;
        }
        try {
            JSONObject jsonObjet = new JSONObject(jsonTrackList);
            // vl must be a JSON object; if it is missing, get throws and the method returns null.
            JSONObject tmpObj = (JSONObject) jsonObjet.get("vl");

            if (appName == null) {
                return null;
            }
            if (tmpObj.has(appName)) {
                version = tmpObj.getString(appName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return version;
    }

    public static ConfigVal getConfigValue(Context context) {
        LogUtil.d(TAG, "enter getConfigValue");
        // The default ConfigVal is returned on every failure path, so callers never receive null.
        ConfigVal configVal = new ConfigVal();
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return configVal;
        }

        String sRequestUrl = OnlineUtil.getTestOrProductAps()
                + "/common/api/config.do?tp=0&v="
                + DeviceUtil.getVersionName();
        String jsonTrackList = null;
        try {
            jsonTrackList = OnlineUtil
                    .getResponseStringByHttpsURLConnection(sRequestUrl, "GET");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (jsonTrackList == null) {
            return configVal;
        }
        try {
            JSONObject jsonObjet = new JSONObject(jsonTrackList);
            // cl is read before vl. A reply without cl throws here and neither value is set, while
            // a key missing inside either object is simply skipped.
            JSONObject tmpObj = (JSONObject) jsonObjet.get("cl");
            if (tmpObj.has("recomtoplistupgrade")) {
                String recomtoplistupgradeTmp = tmpObj
                        .getString("recomtoplistupgrade");
                configVal.setRecomtoplistupgrade(recomtoplistupgradeTmp);
            }
            tmpObj = (JSONObject) jsonObjet.get("vl");
            if (tmpObj.has("SilentInstallAppVer")) {
                String silentInstallAppVer = tmpObj.getString("SilentInstallAppVer");
                configVal.setSilentInstallAppVer(silentInstallAppVer);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return configVal;
    }

    public static String getMvFlagByVersionName(Context context) {

        // The result is "" when the network switch is off, the request fails or mvenable is
        // missing; otherwise it is the server's string as given.
        String enableMv = "";
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return enableMv;
        }

        String sRequestUrl = OnlineUtil.getTestOrProductAps()
                + "/common/api/config.do?tp=1&v="
                + DeviceUtil.getVersionName();
        String jsonTrackList = null;
        try {
            jsonTrackList = OnlineUtil
                    .getResponseStringByHttpsURLConnection(sRequestUrl, "GET");
        } catch (Exception e1) {
            LogUtil.i(TAG, "getMvFlagByVersionName e1=" + e1.toString());
        }
        if (jsonTrackList == null) {
            return enableMv;
        }
        try {
            JSONObject jsonObjet = new JSONObject(jsonTrackList);
            JSONObject tmpObj = (JSONObject) jsonObjet.get("cl");
            if (tmpObj.has("mvenable")) {
                enableMv = tmpObj.getString("mvenable");
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getMvFlagByVersionName e=" + e.toString());
        }
        return enableMv;
    }

    public static java.util.List<XmlHelper.GoodsInfo> getThirdAppList(
            Context context, String resolution) {
        if (!AppConfig.getInstance().isEnableNetwork()) {
            return null;
        }
        java.util.List<XmlHelper.GoodsInfo> goodsList = new java.util.ArrayList<XmlHelper.GoodsInfo>();
        // Asks for the first eight entries (begin=0, count=8); resolution is appended without URL
        // encoding.
        String sRequestUrl = OnlineUtil.getTestOrProductAps()
                + "/music/api/thirdapp.do?res=" + resolution
                + "&begin=0&count=8&c=0&v=" + DeviceUtil.getVersionName();
        String jsonTrackList = null;
        try {
            jsonTrackList = OnlineUtil
                    .getResponseStringByHttpsURLConnection(
                            sRequestUrl, "GET");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (jsonTrackList == null) {
            return null;
        }
        try {
            JSONObject jsonObjet = new JSONObject(jsonTrackList);

            JSONArray SingerListWs = jsonObjet.getJSONArray("s");
            if (SingerListWs == null) {
                return null;
            }
            XmlHelper.GoodsInfo goodsInfo = null;
            int size = SingerListWs.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonSinger = SingerListWs.getJSONObject(i);
                goodsInfo = new XmlHelper.GoodsInfo();
                // Every one of l, b, p, cn, en, k, c and a is required: one missing key throws,
                // and the whole result becomes null rather than a shorter list.
                goodsInfo.mUri = jsonSinger.getString("l");
                goodsInfo.mIconUrl = jsonSinger.getString("b");
                goodsInfo.mIconPath = jsonSinger.getString("p");
                goodsInfo.mChineseName = jsonSinger.getString("cn");
                goodsInfo.mEnglishName = jsonSinger.getString("en");
                goodsInfo.mPackageName = jsonSinger.getString("k");
                goodsInfo.mClassName = jsonSinger.getString("c");
                // The component is built only when both names are non-null, because ComponentName
                // rejects null names.
                if (goodsInfo.mPackageName != null
                        && goodsInfo.mClassName != null) {
                    goodsInfo.mComName = new ComponentName(
                            goodsInfo.mPackageName, goodsInfo.mClassName);
                }
                goodsInfo.mAction = jsonSinger.getString("a");
                goodsList.add(goodsInfo);
            }

        } catch (Exception e) {
            LogUtil.d(TAG,
                    "get third app list from server " + "error");
            return null;
        }
        return goodsList;
    }

    public static String loadBitmapFromNetwork(String filePath,
                                               String iconUrl, int requestCode) {
        if(!AppConfig.getInstance().isNetworkEnabled()){
            LogUtil.e(TAG,"loadBitmapFromNetwork no network");
            return null;
        }
        URL fileURL = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        String outputPath = "";
        // Example: requestCode 0 with filePath "/x" writes to "/x/" followed by the current
        // millisecond time, such as "/x/1234".
        if (requestCode == USER_ICON) {
            outputPath = filePath;
        } else if (requestCode == 0) {
            outputPath = filePath + "/" + System.currentTimeMillis();
        }
        try {
            // Absolute http or https URLs are used as given. Anything else is taken as a path on
            // the current music server, so "/pic/a.jpg" becomes getTestOrProductAps() +
            // "/pic/a.jpg".
            if (iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                fileURL = new URL(iconUrl);
            } else {
                fileURL = new URL(OnlineUtil.getTestOrProductAps() + iconUrl);
            }

        } catch (MalformedURLException e) {
            LogUtil.d(TAG,"MalformedURLException");
        }
        LogUtil.d(TAG,"fileURL="+fileURL);
        if (fileURL == null) {
            return null;
        }
        try {
            conn = (HttpURLConnection) fileURL.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // The body is saved only when the server declares a length. For a reply without one
            // (length -1), nothing is written, yet outputPath is still returned.
            if (conn.getContentLength() != -1) {
                saveInputStreamToFile(outputPath, is);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.d(TAG, "read process occured error");
            // Any failure makes the result null, even if part of the file was already written.
            outputPath = null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "close stream error");
            }
        }
        return outputPath;
    }

    public static void saveFile(String fileName, byte[] bit) {
        LogUtil.d(TAG, "saveFile ==" + fileName);
        // A null name does nothing. An existing file is overwritten from its start; for a missing
        // file, a failed createNewFile aborts without writing.
        if (fileName != null) {
            File file = new File(fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    LogUtil.d(TAG, "create file errors");
                    e.printStackTrace();
                    return;
                }
            }

            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(
                        new FileOutputStream(file));
                bos.write(bit);
            } catch (Exception e) {
                LogUtil.d(TAG, "write data error");
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception e2) {
                    LogUtil.d(TAG,
                            "error occured when close bufferedoutstream");
                }

            }
        }
    }

    public static void saveInputStreamToFile(String outFilePath, InputStream is) {

        LogUtil.d(TAG, "saveInputStreamToFile ==" + outFilePath);
        byte[] buffer = null;
        try {
            // read() loads the whole stream into memory and closes it, then saveFile writes the
            // bytes. Errors are only logged, so the caller cannot tell whether the save worked.
            buffer = read(is);
            saveFile(outFilePath, buffer);
        } catch (Exception e) {
            LogUtil.d(TAG, "e ==" + e.toString());
        }
    }

    public static String getUserAgent(String url) {

        // The test tag is used only when the URL targets the test music host and the marker file
        // is present; every other URL is tagged production.
        String env = "Env/prod";
        if (url.startsWith("http://t-music.vendor.example")) {
            if (!readCommunicationEnvironment()) {
                env = "Env/test";
            }
        }
        Context app = GnMusicApp.getInstance()
                .getApplicationContext();
        String ua;
        try {
            // Called directly here. On a device without that class, the call throws an Error such
            // as NoClassDefFoundError, which the catch below handles.
            ua = ProductConfiguration.getUAString();
            Log.i(TAG, "getUserAgent,ua=" + ua);
        } catch (Error e) {
            LogUtil.e(TAG, "getUserAgent e=" + e.toString());

            // build the user agent by hand when the platform helper is missing
            PackageManager pm = app.getPackageManager();
            String appName = "";
            String romversion = "";
            String devicetype = "";
            String imei = "";
            try {
                PackageInfo pi = pm.getPackageInfo(app.getPackageName(), 0);
                appName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e1) {

            }
            romversion = OnlineUtil.getRomVersion();
            devicetype = OnlineUtil.getDeviceMode();
            imei = DeviceUtil.getIMEI();
            // Each null or empty part becomes "_", so the slash-separated layout keeps all its
            // fields. Example: version "5.1", no ROM version, model "M1" and IMEI "123" give
            // "User-Agent: crbt/5.1/_/M1/123".
            appName = (appName != null && !"".equals(appName)) ? appName : "_";
            romversion = (romversion != null && !"".equals(romversion)) ? romversion
                    : "_";
            devicetype = (devicetype != null && !"".equals(devicetype)) ? devicetype
                    : "_";
            imei = (imei != null && !"".equals(imei)) ? imei : "_";
            ua = "User-Agent: crbt/" + appName + "/" + romversion + "/"
                    + devicetype + "/" + imei;
        }
        // A single space joins the agent and the environment tag, as in "... Env/prod".
        return ua + " " + env;
    }

    public static String getRomVersion() {
        // SystemProperties.get returns "" for an unset property, which getUserAgent turns into
        // "_".
        return SystemProperties.get("ro.gn.gnromvernumber");
    }

    public static String getDeviceMode() {
        return SystemProperties.get("ro.product.model");
    }

    /**
     * Reply of getWebViewUrl: url stays null and statu stays 3 unless the server's answer sets
     * them.
     */
    public static class WebViewUrlInfo {
        public String url = null;

        public int statu = 3;
    }

    /**
     * Delegates every check to the platform's default X509 trust manager. If none can be found,
     * every client and server check throws, and no issuers are accepted.
     */
    public static class DefaultTrustManager implements X509TrustManager {
        private final X509TrustManager mPlatformTrustManager;

        public DefaultTrustManager(EasySSLSocketFactory easySSLSocketFactory) {
            mPlatformTrustManager = findPlatformTrustManager();
        }

        /**
         * Initialising the factory with a null KeyStore loads the system's default trusted
         * certificates; the first X509TrustManager it offers is the one used.
         */
        private static X509TrustManager findPlatformTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory
                        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "findPlatformTrustManager e=" + e.toString());
            }
            return null;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (mPlatformTrustManager == null) {
                throw new CertificateException("No platform trust manager available");
            }
            mPlatformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (mPlatformTrustManager == null) {
                throw new CertificateException("No platform trust manager available");
            }
            mPlatformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (mPlatformTrustManager == null) {
                return new X509Certificate[0];
            }
            return mPlatformTrustManager.getAcceptedIssuers();
        }

    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 upper-case hex digits, or "" if hashing fails; a
     * null input also lands in the catch and gives "".
     */
    public static String md5(String strTmp) {
        String strencryption = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(strTmp.getBytes("UTF-8"));

            byte[] byteDigest = messageDigest.digest();
            strencryption = byte2hex(byteDigest);
        } catch (Exception e) {

        }
        return strencryption;
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0A" and -1 becomes
     * "FF"; the joined string is upper-cased at the end.
     */
    public static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        for (byte temp : b) {
            String hexstr = Integer.toHexString(temp & 0xFF);
            if (hexstr.length() == 1) {
                sb.append("0").append(hexstr);
            } else {
                sb.append(hexstr);
            }
        }
        return sb.toString().toUpperCase();
    }

    private static boolean useHttps() {
        // Returns true unconditionally, so getTestOrProductAps and both makeRequestUrlHeader
        // variants always choose https.
        return true;
    }

    public static boolean useProductAps() {
        return readCommunicationEnvironment();
    }

    /**
     * Scheme plus host with no trailing slash, so callers append paths that start with "/". The
     * host follows the marker file on every call.
     */
    public static String getTestOrProductAps() {
        String head = "";
        head = (useHttps() ? "https://" : "http://");
        return head + (useProductAps() ? "music.vendor.example" : "t-music.vendor.example");
    }

    /**
     * Production gets https with an explicit port 443, while test stays on plain http;
     * getAttestation builds its account request on this.
     */
    public static String getTestOrHttpsAps() {
        String urlStr = "";
        boolean isTureEnvironment = readCommunicationEnvironment();
        if (isTureEnvironment) {
            urlStr = "https://music.vendor.example:443";
        } else {
            urlStr = "http://t-music.vendor.example";
        }
        return urlStr;
    }
    /**
     * Host name only, without scheme or port.
     */
    public static String getTestOrProductApsTwo(){
        String urlStr = "";
        boolean isTureEnvironment = readCommunicationEnvironment();
        if (isTureEnvironment) {
            urlStr = "music.vendor.example";
        } else {
            urlStr = "t-music.vendor.example";
        }
        return urlStr;
    }
    /**
     * Looks up a 1000*1000 picture for the artist and, when the reply's rc is 200, downloads the
     * apu URL to path through downloadSingleFile.
     */
    public static boolean downloadSingerPicFromGioneeServer(String artist,
                                                            String path) {
        StringBuilder builder = new StringBuilder(getTestOrProductAps());
        builder.append("/music/api/songAritistPicGet.do?res=1000*1000&an=");
        try {
            // A null artist throws inside encode, is caught, and the text "null" is appended
            // instead.
            artist = URLEncoder.encode(artist, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(artist);

        // This lookup goes through the Apache client, which also rejects HTML replies.
        String json = getResponseStringByHttpsClient(builder.toString(), "GET");
        boolean res = false;
        if (json == null || "".equals(json)) {
            return res;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // apu is read before rc is checked, so a reply without apu throws and returns false
            // even when rc is 200.
            int resutCode = jsonObject.getInt("rc");
            String url = jsonObject.getString("apu");
            if (200 == resutCode) {
                res = downloadSingleFile(url, path);
                Log.d(TAG,
                        "downloadSingerPicFromGioneeServer success, pic path ==" + path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;

    }

    /**
     * Writes the lyric text from the reply's liric field to path; the result is true only if that
     * text is non-empty and FileUtil reports a successful write.
     */
    public static boolean downloadLrcFileFromGioneeServer(String song, String artist,
                                                          String path) {
        String requestString = null;
        boolean res = false;
        // Song and artist are both URL-encoded. A null value throws, the catch leaves
        // requestString null, and the method returns false without sending a request.
        try {
            StringBuilder builder = new StringBuilder(getTestOrProductAps());
            builder.append("/music/api/songLiricGet.do?sn=")
                    .append(URLEncoder.encode(song, "UTF-8")).append("&an=")
                    .append(URLEncoder.encode(artist, "UTF-8"));
            requestString = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(requestString)) {
            Log.d(TAG,
                    "downloadLrcFileFromGioneeServer, request==" + requestString);
            return res;
        }
        String json = getResponseStringByHttpsURLConnection(requestString, "GET");
        if (json == null || "".equals(json)) {
            return res;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String lricStr = jsonObject.getString("liric");
            if (lricStr != null && !lricStr.equals("")) {
                res = FileUtil.writeStringToFile(lricStr, path);
                Log.d(TAG,
                        "downloadLrcFileFromGioneeServer success, lrc path ==" + path);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean sendErrorReport(String song, String artist,
                                          String error) {
        return sendErrorReport(song, artist, error, null);
    }

    /**
     * Sends song, artist, error text, IMEI, model and, when given, the file name as a GET query;
     * the result is true only when the reply's rc is 200.
     */
    public static boolean sendErrorReport(String song, String artist,
                                          String error, String filename) {
        String requestString = null;
        boolean res = false;
        try {
            StringBuilder builder = new StringBuilder(getTestOrProductAps());
            builder.append("/music/api/errRep.do?v=");
            String version = getVerCode(GnMusicApp.getInstance()
                    .getApplicationContext());
            builder.append(version).append("&sn=")
                    .append(URLEncoder.encode(song, "UTF-8")).append("&an=")
                    .append(URLEncoder.encode(artist, "UTF-8"));

            // error and model go through encodeString, where null stays "null", while the IMEI is
            // appended without encoding.
            builder.append("&et=").append(encodeString(error));
            String imei = DeviceUtil.getIMEI();
            builder.append("&imei=").append(imei);
            String mt = getDeviceMode();
            builder.append("&mt=").append(encodeString(mt));
            // fn is left out entirely when filename is null.
            if (filename != null)
                builder.append("&fn=").append(URLEncoder.encode(filename, "UTF-8"));
            requestString = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "sendErrorReport, request==" + requestString);

        if (TextUtils.isEmpty(requestString)) {
            return res;
        }

        String json = getResponseStringByHttpsURLConnection(requestString, "GET");
        Log.d(TAG, "sendErrorReport, response==" + json);

        if (json == null || "".equals(json)) {
            return res;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int resutCode = jsonObject.getInt("rc");
            if (200 == resutCode)
                res = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static List<OperationItem> getPushInfo() {
        // Push items use position "0" and push flag "1"; every other lookup passes push flag "0".
        return getOperationItems("0", "1");
    }

    /** The text links of the home page's text chain. */
    public static List<OperationItem> getOperationInfo() {
        return getOperationItems(OperationItem.POSITION_HOME_PAGE);
    }

    /** The operation items of the banner gallery, read from the server on every call. */
    public static List<OperationItem> getBannerInfo(boolean fromServer) {
        return getOperationItems(OperationItem.POSITION_BANNER);
    }

    public static List<OperationItem> getOperationItems(final String position) {
        return getOperationItems(position, "0");
    }

    /**
     * Builds a one-off BaseGetRequest whose makeUrl and parseJson feed getData. The returned list
     * is never null, and items that the check functions flag are dropped.
     */
    private static List<OperationItem> getOperationItems(final String position, final String pushFlag) {
        BaseGetRequest<List<OperationItem>> requestOperationItems
                = new BaseGetRequest<List<OperationItem>>(GnMusicApp.getInstance()) {
            @Override
            protected String makeUrl() throws NetException {
                // The query carries the model type, version name, push flag, position and st=5,
                // filled into the format in that order.
                String url = OnlineUtil.getTestOrProductAps()
                        + String.format("/music/api/textLinksGet.do?&mt=%s&v=%s&ispush=%s&t=%s&st=%s"
                        ,DeviceUtil.getModelTpye(),DeviceUtil.getVersionName(),pushFlag
                        ,position,String.valueOf(5)
                );
                return url;
            }


            @Override
            protected List<OperationItem> parseJson(String jsonText) throws NetException {
                List<OperationItem> result = null;
                try {
                    JsonParser parser1 = new JsonParser();
                    // Only the datas array is mapped with Gson; a parse failure returns null,
                    // which the caller below treats as no items.
                    JsonElement newsJsonArray = parser1.parse(jsonText).getAsJsonObject().get("datas");
                    Type type1 = new TypeToken<List<OperationItem>>() {
                    }.getType();
                    result = new Gson().fromJson(newsJsonArray, type1);

                } catch (Exception e1) {
                    LogUtil.e("BaseGetRequest", "fail to parse OperationItem json");
                }
                return result;
            }
        };
        List<OperationItem> operationItems = new ArrayList<OperationItem>();
        try {
            List<OperationItem> requestResult = requestOperationItems
                    .getData();
            // A null or empty result gives an empty list, and a NetException is logged and also
            // gives an empty list.
            if (requestResult != null && requestResult.size() > 0) {
                for (OperationItem eachItem : requestResult) {
                    // Items are kept only when checkDataIsAvailable is false. Example: link type 9
                    // with an empty target id is dropped, type 9 with a target id is kept, and
                    // type 7 is always dropped.
                    if (!checkDataIsAvailable(eachItem)) {
                        operationItems.add(eachItem);
                    }
                }
            }
        } catch (NetException e) {
            e.printStackTrace();
        }
        return operationItems;
    }

    private static boolean checkDataIsAvailable(OperationItem eachItem) {
        // True for link type 7, for type 9 without a target id, and for type 10 while the upgrade
        // flag is set.
        return checkSongIsAvailable(eachItem) || checkAboutIsAvailabel(eachItem) || checkUpgradeIsAvailable(eachItem);
    }

    private static boolean checkAboutIsAvailabel(OperationItem eachItem) {
        // String.valueOf lets the comparison work whatever type getLinkType returns.
        String linkType = String.valueOf(eachItem.getLinkType());
        return "7".equals(linkType);
    }

    private static boolean checkSongIsAvailable(OperationItem eachItem) {
        String linkType = String.valueOf(eachItem.getLinkType());
        return "9".equals(linkType) && TextUtils.isEmpty(eachItem.getTargetId());
    }

    private static boolean checkUpgradeIsAvailable(OperationItem eachItem) {
        String linkType = String.valueOf(eachItem.getLinkType());
        // Type 10 items are dropped only while MusicPreference's upgrade flag is set.
        return "10".equals(linkType) && MusicPreference.getUpgradeFlag(GnMusicApp.getInstance());
    }

    public static String getAbsluteFilePath(String songName, String artistName){
        return FilePathUtils.getNativeSongFilePath(songName,
                artistName);
    }

    public static void downloadArtistPic(String artist) {
        // The server call is skipped when a file already exists at the cached picture path.
        String path = CacheDirUtils.getSingerPicPath(artist);
        File file = new File(path);
        if (!file.exists()) {
            try {
                OnlineMusicServer mServer = RealServerFactory.getOnlineMusicServer();
                mServer.downloadBigCoverPicUrlFromArtist(artist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<HotArtistItem> requestHotArtistsInfo() {
        BaseGetRequest<List<HotArtistItem>> request
                = new BaseGetRequest<List<HotArtistItem>>(GnMusicApp.getInstance()) {
            @Override
            protected String makeUrl() throws NetException {
                // getRequestUrl adds the common query, so the URL reads header +
                // "recomArtistsGet.do?v=...&mt=...&imei=...&_l=<lang>&st=5".
                return OnlineUtil.getRequestUrl("recomArtistsGet.do?", "&st=5");
            }

            @Override
            protected List<HotArtistItem> parseJson(String s) {
                List<HotArtistItem> result = null;
                try {
                    JsonParser parser = new JsonParser();
                    // A reply without data gives null, as does a parse error or a NetException.
                    JsonElement phoneJsonArray = parser.parse(s).getAsJsonObject().get("data");
                    if (phoneJsonArray != null) {
                        Type type = new TypeToken<List<HotArtistItem>>() {
                        }.getType();
                        result = new Gson().fromJson(phoneJsonArray, type);
                    }
                } catch (Exception e) {
                    LogUtil.d("BaseGetRequest", "requestHotArtistsInfo fail to parse JSON");
                    e.printStackTrace();
                }
                return result;
            }
        };
        List<HotArtistItem> result = null;
        try {
            result = request.getData();
        } catch (NetException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static List<PopWindowInfo> getPopWindowInfos() {
        StringBuilder builder = new StringBuilder(getTestOrProductAps());
        builder.append("/music/api/popupWinGet.do").append("?v=").append(DeviceUtil.getVersionName());
        String json = OnlineUtil.getResponseStringByHttpsURLConnection(builder.toString(), "GET");
        // An empty object "{}" means no pop-ups and gives null, the same as a failed request.
        if (json == null || json.equals("{}")) {
            return null;
        }
        List<PopWindowInfo> informations = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray array = jsonObject.getJSONArray("win");
            if (array != null) {
                informations = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    PopWindowInfo info = new PopWindowInfo();
                    // A missing id or wt becomes -1, a missing url or t becomes "", and a missing
                    // pic array becomes an empty array.
                    info.setId(object.has("id") ? object.getInt("id") : -1);
                    info.setUrl(object.has("url") ? object.getString("url") : "");
                    info.setType(object.has("wt") ? object.getInt("wt") : -1);
                    info.setText(object.has("t") ? object.getString("t") : "");
                    if (object.has("pic")) {
                        JSONArray array2 = object.getJSONArray("pic");
                        if (array2 != null) {
                            String[] strs = new String[array2.length()];
                            for (int j = 0; j < array2.length(); j++) {
                                strs[j] = array2.getString(j);
                            }
                            info.setPictures(strs);
                        } else {
                            info.setPictures(new String[0]);
                        }
                    } else {
                        info.setPictures(new String[0]);
                    }
                    // Versions are set only when va exists; otherwise PopWindowInfo keeps its own
                    // default.
                    if (object.has("va")) {
                        JSONArray array2 = object.getJSONArray("va");
                        if (array2 != null) {
                            String[] strs = new String[array2.length()];
                            for (int j = 0; j < array2.length(); j++) {
                                strs[j] = array2.getString(j);
                            }
                            info.setVersion(strs);
                        } else {
                            info.setVersion(new String[0]);
                        }
                    }
                    informations.add(info);
                }
            }

        } catch (Exception e) {
            // A parse error partway through the array is logged, and the entries parsed so far are
            // returned.
            e.printStackTrace();
        }
        return informations;
    }

    /**
     * Requires a connection, otherwise it shows the toast and returns null. It posts
     * {"at":<at>,"i":"<imei>"} to the account auth path and returns the reply's k as the secret.
     */
    public static Attestation getAttestation(Context content, String at) throws Exception {
        if (!NetworkUtil.isNetworkConnected(GnMusicApp.getInstance())) {
            showAlertIfHasnoNetwork();
            return null;
        }
        Attestation attestation = null;
        String version = getVerCode(content);
        DeviceUtil deviceUtil = new DeviceUtil(content);
        //获取设备的imei
        String imei = deviceUtil.getDeviceId();
        LogUtil.i(TAG, "imei====================================" + imei);
        String responsestr = null;
        String urlStr = OnlineUtil.getTestOrHttpsAps();
        String sRequestUrl = urlStr + "/music/acc/auth.do?v=" + version + "&pn="
                + MusicPreference.getUserRegistName(GnMusicApp.getInstance());
        LogUtil.i(TAG, "phone-----------" + MusicPreference.getUserRegistName(GnMusicApp.getInstance()));
        // at is inserted without quotes, so the caller must pass a JSON value such as a number or
        // an already quoted string; the IMEI is quoted but not escaped.
        String JSONString = "{\"at\":" + at + ",\"i\":\"" + imei
                + "\"}";
        LogUtil.i(TAG, "sRequestUrl----------------------- = " + sRequestUrl);
        // The non-empty body makes this a POST, and a failed request leaves responsestr null.
        responsestr = getResponsetringByHttpURLConnection(sRequestUrl, JSONString, "POST");
        LogUtil.i(TAG, "responseStr received " + (responsestr != null));
        attestation = parseJson(responsestr);
        return attestation;
    }

    /**
     * Never returns null: a null or unparsable reply gives an Attestation whose secret stays null.
     */
    private static Attestation parseJson(String responseStr) {
        Attestation list = new Attestation();
        try {
            JSONObject response = new JSONObject(responseStr);
            if(response.has("k")){
                list.secret = response.getString("k");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }
    public static class Attestation{
        public  String secret=null;
    }

    /**
     * Returns null when the request fails; otherwise it returns parseJsonUpgrade's item, even when
     * the reply was not JSON.
     */
    public static AppUpgradeItem getUpdateInfo(){
        String url = OnlineUtil.getTestOrProductAps()
                + "/music/api/upgrade.do?&v=" + DeviceUtil.getVersionName()
                + "&mt=" + DeviceUtil.getModelTpye();
        String response = getResponseStringByHttpsURLConnection(url, "GET");
        AppUpgradeItem item = null;
        if (response != null) {
            item = parseJsonUpgrade(response);
        }
        return item;
    }
    public static AppUpgradeItem parseJsonUpgrade(String jsonUpdate) {
        // Missing fields default to empty strings and 0. A parse error partway through keeps the
        // fields set before it.
        AppUpgradeItem item = new AppUpgradeItem();
        try {
            JSONObject object = new JSONObject(jsonUpdate);
            item.setNewApkUrl(object.has("f") ? object.getString("f") : "");
            item.setMaxVersion(object.has("max") ? object.getInt("max") : 0);
            item.setMinVersion(object.has("min") ? object.getInt("min") : 0);
            item.setVersionName(object.has("v") ? object.getString("v") : "");
            item.setDes(object.has("d") ? object.getString("d") : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    public static ArrayList<AppUpgradeItem> getUpdateInfo(String s) {
        String url = OnlineUtil.getTestOrProductAps()
                + "/music/api/upgrade.do?&v=" + DeviceUtil.getVersionName()
                + "&mt=" + DeviceUtil.getModelTpye();
        // s is appended unencoded, and only when it is given.
        if (s != null) {
            url += ("&s=" + s);
        }
        String response = getResponseStringByHttpsURLConnection(url, "GET");
        ArrayList<AppUpgradeItem> list = null;
        if (response != null) {
            list = parseJsonUpgradeList(response);
        }
        return list;
    }

    public static ArrayList<AppUpgradeItem> parseJsonUpgradeList(
            String jsonUpdate) {
        ArrayList<AppUpgradeItem> list = new ArrayList<AppUpgradeItem>();

        try {
            JSONObject object = new JSONObject(jsonUpdate);
            // Each entry of l also fills the apk name (k) and version (c). A parse error stops the
            // loop and returns the entries read so far; a reply without l gives an empty list.
            JSONArray array = object.getJSONArray("l");

            for (int i = 0, len = array.length(); i < len; i++) {
                AppUpgradeItem item = new AppUpgradeItem();
                object = array.getJSONObject(i);
                item.setNewApkUrl(object.has("f") ? object.getString("f") : "");
                item.setMaxVersion(object.has("max") ? object.getInt("max") : 0);
                item.setMinVersion(object.has("min") ? object.getInt("min") : 0);
                item.setVersionName(object.has("v") ? object.getString("v") : "");
                item.setDes(object.has("d") ? object.getString("d") : "");
                item.setApkName(object.has("k") ? object.getString("k") : "");
                item.setApkVersion(object.has("c") ? object.getString("c") : "");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Sends a click report to the ad host, production or test by the marker file, through
     * getResponseByHttpURLConnection, which never reads the body; only the status string is
     * logged.
     */
    public static void reportedServerInfo(Context context,String adscrid,int openUdid){
        String distributionServerUrl;
        boolean isTureEnvironment=OnlineUtil.readCommunicationEnvironment();
        if (isTureEnvironment) {
            distributionServerUrl = "http://ads.vendor.example";
        } else {
            distributionServerUrl = "http://t-ads.vendor.example";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(distributionServerUrl).append("/ads/click.do?mt=2&as=1&cid=1103&crid=")
                .append(adscrid).append("&OS=0&DUID=undefined&TIMESTAMP=1466499309400&OpenUDID=")
                .append(openUdid);
        String response = getResponseByHttpURLConnection(builder.toString(),"GET");
        Log.d("devuser","response =="+response);
    }

    /**
     * Null only for a null reply. uli, ri, lii, pdi, pi and pmi are all required, in that order:
     * getJSONObject throws for the first missing one, the catch stops parsing, and the sections
     * read before it stay set.
     */
    public static LevelDetailInfoBean getLevelInfoObject(String responseString){
        LevelDetailInfoBean levelDetailInfoBean = null;
        if (responseString != null) {
            try {
                JSONObject topObject = new JSONObject(responseString);
                levelDetailInfoBean = new LevelDetailInfoBean();
                JSONObject userLevelInfoObject = topObject.getJSONObject("uli");
                LogUtil.i("Loginer", "userLevelInfoObject:" + userLevelInfoObject + "\n");
                if(userLevelInfoObject!=null){
                    LevelDetailInfoBean.UserLevelInfo userLevelInfo = new LevelDetailInfoBean.UserLevelInfo();
                    userLevelInfo.setCredit(userLevelInfoObject.has("c") ? userLevelInfoObject.getLong("c") : 0L);
                    // Missing fields default as follows: credit and next-level credit 0, level
                    // "LV.0", icon URL and user name "".
                    userLevelInfo.setLevel(userLevelInfoObject.has("lv") ? userLevelInfoObject.getString("lv") : "LV.0");
                    userLevelInfo.setNextLevelCredit(userLevelInfoObject.has("nlc") ? userLevelInfoObject.getLong
                            ("nlc") : 0L);
                    userLevelInfo.setUserIconUrl(userLevelInfoObject.has("up") ? userLevelInfoObject.getString("up") : "");
                    userLevelInfo.setUserName(userLevelInfoObject.has("un") ? userLevelInfoObject.getString("un") : "");
                    levelDetailInfoBean.setUserLevelInfo(userLevelInfo);
                }

                JSONObject recommendInfoObject = topObject.getJSONObject("ri");
                LogUtil.i("Loginer", "recommendInfoObject:" + recommendInfoObject + "\n");
                if(recommendInfoObject!=null){
                    LevelDetailInfoBean.RecommendInfo recommendInfo = new LevelDetailInfoBean.RecommendInfo();
                    ArrayList<String> recommendCreditDes = new ArrayList<String>();
                    // Each description array (rd here, then lr, pdd, pd and pmd) is required and
                    // copied in order as strings.
                    JSONArray recommendArray = recommendInfoObject.getJSONArray("rd");
                    int arrayLength = recommendArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        recommendCreditDes.add(recommendArray.getString(i));
                    }
                    recommendInfo.setRecommendDescribes(recommendCreditDes);
                    recommendInfo.setTodayRecomMusicCredit(recommendInfoObject.has("trmc") ? recommendInfoObject.getString
                            ("trmc") : "");
                    levelDetailInfoBean.setRecommendInfo(recommendInfo);
                }

                JSONObject loginInfoObject = topObject.getJSONObject("lii");
                LogUtil.i("Loginer", "loginInfoObject:" + loginInfoObject + "\n");
                if(loginInfoObject!=null){
                    LevelDetailInfoBean.LoginInfo loginInfo = new LevelDetailInfoBean.LoginInfo();
                    loginInfo.setLoginDays(loginInfoObject.has("ld") ? loginInfoObject.getInt("ld") : 0);
                    loginInfo.setTodayLoginCredit(loginInfoObject.has("tlc") ? loginInfoObject.getInt("tlc") : 0);
                    ArrayList<String> loginCreditDes = new ArrayList<String>();
                    JSONArray loginArray = loginInfoObject.getJSONArray("lr");
                    int arrayLength = loginArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        loginCreditDes.add(loginArray.getString(i));
                    }
                    loginInfo.setLoginRules(loginCreditDes);
                    levelDetailInfoBean.setLoginInfo(loginInfo);
                }

                JSONObject praisedInfoObject = topObject.getJSONObject("pdi");
                LogUtil.i("Loginer", "praisedInfoObject:" + praisedInfoObject + "\n");
                if(praisedInfoObject!=null){
                    LevelDetailInfoBean.PraisedInfo praisedInfo = new LevelDetailInfoBean.PraisedInfo();
                    praisedInfo.setTodayPraisedCredit(praisedInfoObject.has("tpdc") ? praisedInfoObject.getString("tpdc") :
                            "");
                    ArrayList<String> praisedCreditDes = new ArrayList<String>();
                    JSONArray praisedArray = praisedInfoObject.getJSONArray("pdd");
                    int arrayLength = praisedArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        praisedCreditDes.add(praisedArray.getString(i));
                    }
                    praisedInfo.setPraisedDescribes(praisedCreditDes);
                    levelDetailInfoBean.setPraisedInfo(praisedInfo);
                }

                JSONObject praiseInfoObject = topObject.getJSONObject("pi");
                LogUtil.i("Loginer", "praiseInfoObject:" + praiseInfoObject + "\n");
                if(praiseInfoObject!=null){
                    LevelDetailInfoBean.PraiseInfo praiseInfo = new LevelDetailInfoBean.PraiseInfo();
                    praiseInfo.setTodayPraiseCredit(praiseInfoObject.has("tpc") ? praiseInfoObject.getString("tpc") : "");
                    ArrayList<String> praiseCreditDes = new ArrayList<String>();
                    JSONArray praiseArray = praiseInfoObject.getJSONArray("pd");
                    int arrayLength = praiseArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        praiseCreditDes.add(praiseArray.getString(i));
                    }
                    praiseInfo.setPraiseDescribes(praiseCreditDes);
                    levelDetailInfoBean.setPraiseInfo(praiseInfo);
                }

                JSONObject playInfoObject = topObject.getJSONObject("pmi");
                LogUtil.i("Loginer", "playInfoObject:" + playInfoObject + "\n");
                if(playInfoObject!=null){
                    LevelDetailInfoBean.PlayMusicInfo playMusicInfo = new LevelDetailInfoBean.PlayMusicInfo();
                    playMusicInfo.setTodayPlayMusicCredit(playInfoObject.has("tpmc") ? playInfoObject.getString("tpmc") :
                            "");
                    ArrayList<String> playMusicCreditDes = new ArrayList<String>();
                    JSONArray playMusicArray = playInfoObject.getJSONArray("pmd");
                    int arrayLength = playMusicArray.length();
                    for (int i = 0; i < arrayLength; i++) {
                        playMusicCreditDes.add(playMusicArray.getString(i));
                    }
                    playMusicInfo.setPlayMusicDescribes(playMusicCreditDes);
                    levelDetailInfoBean.setPlayMusicInfo(playMusicInfo);
                }
            } catch (Throwable t) {
                LogUtil.i(TAG, "parse levelInfo e:"+t);
            }
        }
        return levelDetailInfoBean;
    }

    public static NetRequestResult getNetRequestResult(String response){
        NetRequestResult netResult=null;
        if(response!=null){
            try{
                netResult=new NetRequestResult();
                JSONObject jsonObject=new JSONObject(response);
                // rc defaults to 0 and rm to "". A non-JSON reply still returns the new result
                // with its own defaults, not null.
                netResult.setRc(jsonObject.has("rc")?jsonObject.getInt("rc"):0);
                netResult.setRm(jsonObject.has("rm")?jsonObject.getString("rm"):"");
            }catch(Exception e){
                LogUtil.i(TAG,"getDeleteResult e:"+e);
            }
        }
        return netResult;
    }

    /**
     * Uses the same environment tag as getUserAgent, but with a leading space. Loading
     * ProductConfiguration by reflection turns a missing class into a caught exception rather than
     * an Error; a null result or any failure falls back to getUserAgent.
     */
    private static String getUaStringByInvoke(String url){
        String env = " Env/prod";
        if (url.startsWith("http://t-music.vendor.example")) {
            if (!readCommunicationEnvironment()) {
                env = " Env/test";
            }
        }
        Object obj = null;
        try {
            Class<?> clz = Class.forName(CLASS_NAME_PRODUCTCONFIGURATION);
            Method method = clz.getMethod(METHOD_NAME_GETUASTRING);
            obj = method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, String.format("getUaStringInvoke e:%s", e));
        }
        String result = null;
        if(obj!=null){
            LogUtil.d(TAG,String.format("--------------getUaStringInvoke uacontent:%s",obj.toString()+env));
            result = obj.toString()+env;
        }else{
            result = getUserAgent(url);
        }
        return result;
    }

    /**
     * Production or test host followed by /music/api/, always over https because useHttps() is
     * true.
     */
    private static String makeRequestUrlHeader() {
        String head = "";
        head = (useHttps() ? "https://" : "http://");
        return head
                + (useProductAps() ? "music.vendor.example/music/api/"
                : "t-music.vendor.example/music/api/");
    }
    private static String makeRequestUrlHeader(boolean useHttps,String apiType) {
        String head = "";
        // https is used when either the argument or useHttps() asks for it.
        useHttps = (useHttps||useHttps()?true:false);
        head = (useHttps ? "https://" : "http://");
        // apiType is appended right after the host, so it must start and end with "/", as in
        // "/music/acc/".
        return head
                + (useProductAps() ? "music.vendor.example"
                : "t-music.vendor.example")+apiType;
    }
    public static String encodeString(String destString){
        // null and "" come back unchanged; anything else comes back form-encoded as UTF-8, so "a
        // b&c" becomes "a+b%26c". If encoding fails, the result is "".
        if(!TextUtils.isEmpty(destString)){
            String result = "";
            try {
                result = URLEncoder.encode(destString,"utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.d(TAG,"encodeString ");
                e.printStackTrace();
            }
            destString = result;
        }
        return destString;
    }

    private static String getCommonParamsForUrl(){
        // Built once per process from version, model type and IMEI. The language part is added on
        // every call, so a locale change shows up at once.
        if(sCommonUrlParams==null) {
            sCommonUrlParams = String.format("v=%s&mt=%s&imei=%s",
                    DeviceUtil.getVersionName(), DeviceUtil.getModelTpye(), DeviceUtil.getIMEI());
        }
        return sCommonUrlParams+getLanguageParam();
    }
    private static String getLanguageParam(){
        // Example: an English default locale gives "&_l=en".
        return "&_l="+ Locale.getDefault().getLanguage();
    }

    /**
     * requestPrefix must end with "?" because the common parameters follow it directly, and
     * additionalParams must start with "&". Example: ("recomArtistsGet.do?", "&st=5").
     */
    public static String getRequestUrl(String requestPrefix,String additionalParams) {
        String urlHeader = makeRequestUrlHeader();
        String commonParams = getCommonParamsForUrl();
        return urlHeader+requestPrefix+commonParams+additionalParams;
    }
    /**
     * Same shape as getRequestUrl but under the account path, and the scheme is always https.
     */
    public static String getAccountRequestUrl(String requestPrefix,String additionalParams) {
        String urlHeader = makeRequestUrlHeader(true,"/music/acc/");
        String commonParams = getCommonParamsForUrl();
        return urlHeader+requestPrefix+commonParams+additionalParams;
    }
    public static String getTimeRequestUrl(String requestPrefix,String additionalParams) {
        String urlHeader = makeRequestUrlHeader(true,"/common/api/");
        String commonParams = getCommonParamsForUrl();
        return urlHeader+requestPrefix+commonParams+additionalParams;
    }
    /**
     * Always plain http. Production uses the share host with its uss path, and test uses the test
     * music host with the same path.
     */
    private static String makeH5ShareRequestUrlHeader() {
        String head = "";
        head = ("http://");
        return head
                + (useProductAps() ? "uss.vendor.example/uss/api/"
                : "t-music.vendor.example/uss/api/");
    }
    public static String getH5ShareRequestUrl(String requestPrefix,String additionalParams) {
        String urlHeader = makeH5ShareRequestUrlHeader();
        String commonParams = getCommonParamsForUrl();
        return urlHeader+requestPrefix+commonParams+additionalParams;
    }

    /**
     * The two-argument request that also tells the listener of a failed answer (null) with the
     * network type at that moment. Used by the Baidu server.
     */
    public static String getResponseStringByHttpsURLConnection(String url, String method,
            NetworkInfoListener listener) {
        // The listener hears only about failures: with no active network it gets type -1 and 0,
        // otherwise the active network's type and 1.
        String response = getResponseStringByHttpsURLConnection(url, method);
        if (response == null && listener != null) {
            NetworkInfo info = ((ConnectivityManager) GnMusicApp.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            listener.networkInfo(info == null ? -1 : info.getType(), info == null ? 0 : 1);
        }
        return response;
    }

    /** The same request for the carrier's user queries. */
    public static String getResponseStringByHttpsURLConnectionEx(String url, String method) {
        return getResponseStringByHttpsURLConnection(url, method);
    }

    /** Seconds since the epoch, as the carrier's signed requests carry it. */
    public static String getTimeStamp() {
        // Example: 12,345,678 ms gives "12345", because integer division drops the milliseconds.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * The signature of a request: md5 of all its params (both maps; null means none) as
     * key=value sorted by key and joined by "&", followed by the secret.
     */
    public static String getDigest(Map<String, String> param, Map<String, String> mustParams,
            String secret) throws UnsupportedEncodingException {
        // A TreeMap sorts the entries by key. param is copied after mustParams, so param wins on a
        // duplicate key.
        TreeMap<String, String> all = new TreeMap<String, String>();
        if (mustParams != null) {
            all.putAll(mustParams);
        }
        if (param != null) {
            all.putAll(param);
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> each : all.entrySet()) {
            // Values are URL-encoded, with a null value becoming "null", while keys are not.
            // Example: {a="x y", b="2"} with secret S hashes "a=x+y&b=2S". With both maps null,
            // only the secret is hashed.
            text.append(text.length() == 0 ? "" : "&").append(each.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(each.getValue()), "UTF-8"));
        }
        return md5(text.append(secret).toString());
    }

    /** url with the params appended as a URL-encoded query. */
    public static String createUrl(String url, Map<String, String> params)
            throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder(url);
        // Starts with "?" unless url already has a query: "/p?x=1" plus {a=b} gives "/p?x=1&a=b".
        // Pairs follow the map's iteration order, and keys and values are both encoded.
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> each : params.entrySet()) {
            result.append(separator).append(URLEncoder.encode(each.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(each.getValue()), "UTF-8"));
            separator = '&';
        }
        return result.toString();
    }
}
