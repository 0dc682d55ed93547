/*
 * Static helpers for the ad SDK: device and screen queries, string, map and file utilities, and
 * the request payload builder. getDataMap gathers device, network, account and optional location
 * and ID values. getEncryptDataStr joins them into a URL-encoded query string and passes it
 * through encrypt. createUrl attaches the result as a final "data" parameter. The cookie ping
 * methods send this payload, or a user-data payload, to a ckurl taken from an incoming intent on a
 * background thread, then post a toast or start an activity. initParams fills the public
 * sWidth/sHeight fields, and several getters cache their last result in static fields.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.adcore.common.utils.OpenAppUtil;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.ads.service.AdCookie;
import com.tencent.ads.service.AdStore;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.utility.UtilsAdapter;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.manager.TadManager;
import com.tencent.tads.service.AppTadConfig;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Extends UtilsAdapter, so unqualified members such as CONTEXT, isEmpty and toHexString come from
 * that base class rather than from this class.
 */
public class TadUtil extends UtilsAdapter
{
    /**
     * Chunk size toMd5 reads per call, so hashing large files does not load them into memory at
     * once.
     */
    private static final int BUFFER_LEN = 512 * 1024;//定义读取文件的缓存大小为512K
    /**
     * Used only by encrypt, together with DES_PASSWORD, as the second argument to DESUtil.encode.
     */
    private static final String DES_IV = "12345678"; // des初始化向量，8 个字节长
    private static final String DES_PASSWORD = "CHANGEME"; // des密钥，8 个字节长
    private static final String TAG = "TadUtil";//定义LOG标签
    public static final String DTYPE = "1";//定义设备数据类型
    public static final String FMT_HD = "hd";
    public static final String FMT_MSD = "msd";
    public static final String FMT_SD = "sd";
    public static final String RECOMMEND_CHANNEL_ID = "recommend";//定义新闻流推荐频道的频道ID
    public static final String VIDEO_CHANNEL_ID = "video";//定义新闻流视频频道的频道ID
    public static final int DEFAULT_PIC_WIDTH = 640;//定义app后台默认返回的图片宽度，640px
    public static final int DEFAULT_PIC_HEIGHT = 330;//定义app后台默认返回的图片高度，330px
    public static final int DEFAULT_STREAM_SMALL_WIDTH = 150;//定义app后台默认返回的新闻流小图尺寸，宽度150px
    public static final int DEFAULT_STREAM_SMALL_HEIGHT = 120;//定义app后台默认返回的新闻流小图尺寸，高度120px
    public static final int DEFAULT_STREAM_LARGE_WIDTH = 640;//定义app后台默认返回的新闻流大图尺寸，宽度640px
    public static final int DEFAULT_STREAM_LARGE_HEIGHT = 330;//定义app后台默认返回的新闻流大图尺寸，高度330px
    public static final int DEFAULT_STREAM_BANNER_WIDTH = 640;//定义app后台默认返回的新闻流banner尺寸，宽度640px
    public static final int DEFAULT_STREAM_BANNER_HEIGHT = 360;//定义app后台默认返回的新闻流banner尺寸，高度360px
    public static final int DEFAULT_STREAM_VIDEO_WIDTH = 640;//定义app后台默认返回的新闻流video尺寸，宽度640px
    public static final int DEFAULT_STREAM_VIDEO_HEIGHT = 330;//定义app后台默认返回的新闻流video尺寸，高度330px
    public static final String DEFAULT_EMPTY_ID = "55";//定义请求翻屏广告或角标广告时的广告位id，这是一个固定值
    public static final String DEFAULT_CHANNEL_ID = "-1";//定义请求频道ID为-1，用于一般请求
    public static final String SDT_FROM_VALUE = "v5004";
    public static final String PARAM_OID = "oid";
    public static final String PARAM_ADTYPE = "adtype";
    public static final String PARAM_OPEN_TYPE = "OPEN_TYPE";
    public static final String PARAM_OPEN_TYPE_BROWSER = "1";  // 终点页强制使用浏览器打开
    public static final String PARAM_AD_LANDING_PAGE_URL = "AD_LANDING_PAGE_URL";
    public static final String PARAM_AD_LANDING_PAGE_ORDER_ORIGIN = "AD_LANDING_PAGE_ORDER_ORIGIN";
    public static final String PARAM_AD_LANDING_PAGE_ORDER = "AD_LANDING_PAGE_OERDER";
    //是否启用下一个终点页
    public static final String PARAM_AD_LANDING_PAGE_NEXT = "AD_LANDING_PAGE_NEXT";
    //是否使用原生终点页返回键关闭
    public static final String PARAM_AD_LANDING_PAGE_CLOSE = "AD_LANDING_PAGE_CLOSE";

    /**
     * The LOID_* ids map one-to-one onto the LOST_* log names through getAdTypeStrByID; ids 3 and
     * 5 to 8 have no name and map to null.
     */
    public static final int LOID_SPLASH = 0;
    public static final int LOID_NEWS_FLOW = 1;
    public static final int LOID_PIC = 2;
    public static final int LOID_FOCUS = 4;
    public static final int LOID_VIDEO_PIC = 9;
    public static final String LOST_SPLASH = "splash";
    public static final String LOST_NEWS_FLOW = "stream";
    public static final String LOST_PIC = "pic";
    public static final String LOST_FOCUS = "focus";
    public static final String LOST_VIDEO_PIC = "video_pic";
    public static final String ICON_NORMAL = "广告";
    public static final String ICON_SKIP = "跳过";
    public static final String ICON_SPLASH = "跳过广告";

    public static final int SPLASH_IMAGE = 0;
    public static final int SPLASH_VIDEO = 1;
    public static final int SPLASH_H5 = 2;

    public static final int STREAM_SMALL = 10;
    public static final int STREAM_LARGE = 11;
    public static final int STREAM_VIDEO = 12;
    public static final int STREAM_BANNER = 18;
    public static final int PING_TYPE_EXPOSURE = 1;//定义汇报曝光
    public static final int PING_TYPE_CLICK = 2;//定义汇报点击
    public static final int PING_TYPE_MIND = 5;
    public static final int PING_TYPE_MIND_CLICK = 3;
    public static final int PING_TYPE_MIND_DOWNLOAD_CLICK = 4;
    public static final int EXP_TYPE_VIEW = 0;//定义曝光
    public static final int EXP_TYPE_PV = 1;//定义pv

    public static final int OPEN_TYPE_WEBPAGE = 0;
    public static final int OPEN_TYPE_VIDEO = 1;
    public static final int OPEN_TYPE_URI = 2;

    public static final String SP_AD_CONFIG = "com.tencent.tad.config";
    public static final String SP_AD_PING = "com.tencent.tad.ping";
    public static final String SP_AD_STORE = "com.tencent.tad.store";
    public static final String SP_AD_STAT = "com.tencent.tad.stat";

    private static final int SIMPLE_BUFFER_LEN = 1024;
    /**
     * Cached by getStatusBarHeight; it stays 0 until a lookup succeeds, so a failed lookup is
     * retried on the next call.
     */
    public static int statusBarHeight;


    /**
     * Screen size in portrait terms (sWidth is the short side, sHeight the long side), written
     * only by initParams.
     */
    public static int	sWidth;
    public static int	sHeight;

    public static final String TAG_SPLASH = "splash";
    public static final String TAG_STREAM = "stream";
    public static final String TAG_CONFIG = "config";

    /**
     * Last values returned by getNetStatus and getQq; each call overwrites them, so they only hold
     * the most recent query.
     */
    private static String netStatus = null;
    private static String qq = "";
    /**
     * Bound to the main looper at class load, so runOnUiThread can post from any thread, including
     * the cookie ping worker threads.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Decides whether a splash ad may open a native app URI by prefix matching against a
     * comma-separated whitelist from AdCoreConfig; an empty or missing list puts no limit on the
     * URI.
     */
    public static boolean canJumpNativeApp(String uri)
    {
        SLog.d(TAG, "canJumpNativeApp, uri: " + uri);
        // An empty or null URI can never be opened, even if the whitelist is empty.
        if (TextUtils.isEmpty(uri))
        {
            return false;
        }
        String whiteListStr = AdCoreConfig.getInstance().getSplashJumpNativeAppWhiteList();
        SLog.d(TAG, "canJumpNativeApp, whiteListStr: " + whiteListStr);
        if (TextUtils.isEmpty(whiteListStr))
        {
            return true;
        }
        // A whitelist of just "," splits into zero entries and is treated like an empty list, so
        // the method returns true.
        String split[] = whiteListStr.split(",");
        if (null == split || split.length < 1)
        {
            return true;
        }
        for (String href : split)
        {
            if (uri.startsWith(href))
                return true;
        }
        return false;
    }

    /**
     * Closes a resource without throwing: it returns null on success or for a null argument, and
     * returns the caught Throwable so the caller can decide whether to log it.
     */
    public static Throwable close(Closeable closeable)
    {
        try
        {
            if (closeable != null)
            {
                closeable.close();
            }
            return null;
        } catch (Throwable j)
        {
            return j;
        }
    }

    /**
     * Entry point for handling an intent that may carry a ckurl query parameter. It returns true
     * only when cookiePingVideo accepted the intent. Otherwise cookiePingBanner is tried, and
     * false is returned whatever the banner path does.
     */
    public static final boolean cookiePing(Context context, Intent intent)
    {
        SLog.d(TAG, "cookiePing");
        boolean flag = false;
        if ((intent != null) && (context != null))
        {
            // 0x100000 is Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY. An intent replayed from the
            // recent-apps list is skipped, so an old ckurl is not pinged again.
            if ((intent.getFlags() & 0x100000) != 0)
            {
                SLog.d(TAG, "cookiePing from History!");
                flag = false;
            }
            else if (cookiePingVideo(context, intent))
            {
                flag = true;
            }
            else
            {
                cookiePingBanner(context, intent);
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Banner variant of the cookie ping. The request carries the encrypted device payload. On
     * success it clears the splash cache and saves cookies, and in every case it ends with a toast
     * reporting the result.
     */
    public static void cookiePingBanner(final Context context, Intent intent)
    {
        if ((intent != null) && (context != null))
        {

            if ((intent.getFlags() & 0x100000) != 0)
            {
                SLog.d(TAG, "cookiePing from History!");
            }
            else
            {
                Uri uri = intent.getData();
                if (uri == null)
                {
                    SLog.d(TAG, "cookiePing data is null");
                }
                else
                {
                    // The target URL comes from the "ckurl" query parameter of the intent's data
                    // URI, not from the URI itself.
                    final String url = uri.getQueryParameter("ckurl");
                    SLog.d(TAG, "ckurl: " + url);
                    // The request is only made for an http(s) URL whose host passes isAdHost;
                    // otherwise nothing happens and no toast is shown.
                    if (Utils.isHttpUrl(url) && isAdHost(url))
                    {
                        // Clearing data and action before starting the thread means later code
                        // reading this same intent no longer sees the ckurl.
                        intent.setData(null);
                        intent.setAction(null);
                        // Uses the application context so the long-lived static state set up by
                        // initParams does not hold an Activity.
                        Utils.initParams(context.getApplicationContext());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        {
                            AdCookie cookie = AdCookie.getInstance();
                            cookie.initCookie();
                        }
                        // Network I/O runs on a new thread because this method is called on the
                        // caller's thread and the request can block for up to 10 s connect plus 10
                        // s read.
                        new Thread()
                        {
                            public void run()
                            {
                                SLog.d(TAG, "cookiePing run");
                                HttpURLConnection connection = null;
                                boolean success = false;
                                // 获取一次硬ck
                                String data = getEncryptDataStr();
                                // If encoding fails the raw encrypted string is appended
                                // unencoded; Base64 characters such as "+" would then not be
                                // escaped.
                                try
                                {
                                    data = URLEncoder.encode(data, "UTF-8").replace("+", "%20");
                                } catch (Throwable th)
                                {
                                }

                                try
                                {
                                    // ckurl is expected to already contain a query string, since
                                    // "&data=" is appended directly.
                                    URL	u = new URL(url + "&data=" + data);
                                    SLog.d(TAG, "url: " + u);
                                    connection = (HttpURLConnection) u.openConnection();
                                    connection.setConnectTimeout(10000);
                                    connection.setReadTimeout(10000);
                                    connection.connect();

                                    int response = connection.getResponseCode();
                                    SLog.d(TAG, "cookiePing response:" + response);
                                    // Any status from 1 to 399 counts as success, so redirects
                                    // (3xx) also pass; a 404 or 500 leads to the failure toast.
                                    success = response > 0 && response < 400;

                                }
                                catch (MalformedURLException e)
                                {
                                    success = false;
                                }
                                catch (IOException e)
                                {
                                    success = false;
                                }
                                finally
                                {
                                    if (connection != null)
                                    {
                                        connection.disconnect();
                                    }
                                }
                                // Declared final so the anonymous Runnable posted below can
                                // capture it.
                                final String toastStr;
                                if (success)
                                {
                                    //成功后清空闪屏缓存并保存cookie
                                    TadManager.getInstance().clearSplashMap();
                                        // Cookies are saved only after a successful ping, and only
                                        // on API 9 and up, matching where initCookie was called
                                        // earlier.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                                        {
                                            AdCookie.getInstance().saveCookie();
                                        }

                                    toastStr = "截单成功，请到指定页面刷新后查看广告";
                                }
                                else
                                {
                                    toastStr = "截单失败，请重新截单或联系漂亮的技术MM";
                                }

                                // Toast must be shown on the main thread; it uses Utils.CONTEXT,
                                // not the context passed in, because the worker may outlive the
                                // caller.
                                TadUtil.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(Utils.CONTEXT, toastStr, Toast.LENGTH_SHORT).show();
                                    }
                                }, 0);
                            }
                        }.start();

                    }
                }
            }

        }
    }

    /**
     * Video variant of the cookie ping. It validates ckurl and may set the OS flag in AdStore. It
     * then starts a background request with the user data payload and returns true as soon as the
     * thread is started, before the network result is known. On success the worker opens a
     * tenvideo2 URI built from the vid or cid query parameter.
     */
    private static final boolean cookiePingVideo(final Context ctx, Intent intent)
    {
        boolean result = false;
        final Uri uri = intent.getData();
        if (uri == null)
        {
            SLog.d(TAG, "cookiePing data is null");
        }
        else
        {
            final String url = uri.getQueryParameter("ckurl");
            SLog.d(TAG, "ckurl: " + url);
            if (Utils.isHttpUrl(url) && isAdHost(url))
            {
                // Takes the text after the last "=" in ckurl. For "...&os=1" that is "1" and sets
                // the OS flag. For "...&os=0" nothing is set, and a URL ending in "=" is skipped
                // by the length check.
                int index = url.lastIndexOf("=");
                if (index >= 0 && index < url.length() - 1)
                {
                    String os = url.substring(index + 1);
                    if (null != os && !os.equals("0"))
                    {
                        AdStore.getInstance().setOS(true);
                    }
                }
                // Unlike the banner path, this passes ctx directly to Utils.initParams.
                Utils.initParams(ctx);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                {
                    AdCookie cookie = AdCookie.getInstance();
                    cookie.initCookie();
                }

                // The copy keeps the original component, extras and flags for the later jump,
                // while the original intent is stripped of data and action so it cannot trigger
                // another ping.
                final Intent jump = new Intent(intent);
                intent.setData(null);
                intent.setAction(null);
                new Thread()
                {
                    public void run()
                    {
                        SLog.d(TAG, "cookiePing run");
                        // Payload comes from Utils.getUserData rather than getEncryptDataStr, so
                        // the two cookie ping variants send different data.
                        String queryStr = Utils.getUserData();
                        try
                        {
                            queryStr = URLEncoder.encode(queryStr, "UTF-8").replace("+", "%20");
                        } catch (Throwable th)
                        {
                        }
                        boolean success = false;
                        HttpURLConnection conn = null;
                        try
                        {
                            URL u = new URL(url + "&data=" + queryStr);
                            SLog.d(TAG, "url: " + u);
                            conn = (HttpURLConnection) u.openConnection();
                            // Redirects are followed explicitly here; success is still judged on
                            // the final response code in the 1 to 399 range.
                            conn.setInstanceFollowRedirects(true);
                            conn.setConnectTimeout(10000);
                            conn.setReadTimeout(10000);
                            conn.connect();

                            int response = conn.getResponseCode();
                            SLog.d(TAG, "cookiePing response:" + response);
                            if (response > 0 && response < 400)
                            {
                                success = true;
                            }

                        }
                        catch (MalformedURLException e)
                        {
                            e.printStackTrace();
                            success = false;
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            success = false;
                        }
                        finally
                        {
                            if (conn != null)
                            {
                                conn.disconnect();
                            }
                        }
                        // Nothing is shown to the user on failure in this path; only a logged
                        // stack trace remains.
                        if (success)
                        {
                            if (ctx != null)
                            {
                                SLog.d(TAG, "cookiePing run finish!");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                                {
                                    AdCookie.getInstance().saveCookie();
                                }
                                // vid takes precedence over cid: with both present only the
                                // video_id jump (action=5) is started; with neither, no activity
                                // is started.
                                String vid = uri.getQueryParameter("vid");
                                SLog.d(TAG, "jump: " + uri + "--" + vid);
                                if (!TextUtils.isEmpty(vid))
                                {
                                    jump.setData(Uri.parse("tenvideo2://?action=5&video_id=" + vid));
                                    ctx.startActivity(jump);
                                }
                                else
                                {
                                    // The cid jump uses action=1 with cover_id and notice=1
                                    // instead of the video_id form.
                                    String cid = uri.getQueryParameter("cid");
                                    if (!TextUtils.isEmpty(cid))
                                    {
                                        jump.setData(Uri.parse("tenvideo2://?action=1&cover_id=" + cid + "&notice=1"));
                                        ctx.startActivity(jump);
                                    }
                                }

                            }
                        }
                    }
                }.start();
                // Returned true even if the request later fails, which stops cookiePing from also
                // running the banner variant.
                result = true;

            }
        }
        return result;
    }

    /**
     * 构造请求URL的封装方法
     */
    public static String createUrl(String org)
    {
        // Ensures exactly one separator before the appended parameter: "a?x=1" becomes
        // "a?x=1&data=..." and "a?x=1&" stays "a?x=1&data=...".
        if (!org.endsWith("&"))
        {
            org += "&";
        }
        // The Base64 ciphertext is URL-encoded again because it can contain "+", "/" and "="; for
        // example "+" becomes "%2B".
        String data = getEncryptDataStr();
        try
        {
            data = URLEncoder.encode(data, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e)
        {
            data = "";
            e.printStackTrace();
        }

        return org + "data=" + data;
    }

    /**
     * Pads the text, encrypts it with DESUtil.encode using the class key and IV, puts a single
     * byte 1 in front of the ciphertext, and Base64-encodes the result on one line. It returns ""
     * when encryption throws.
     */
    private static String encrypt(String data)
    {

        // Example: a 13-character string has remainder 5, so n is 3 and three "&" are appended to
        // reach 16; a 16-character string has remainder 0 and is left unpadded.
        int remainder = data.length() % 8;

        int n = 8 - remainder;
        // The n < 8 test is implied by remainder != 0, so only non-multiples of 8 are padded.
        if (remainder != 0 && n < 8)
        {
            for (int i = 0; i < n; i++)
            {
                data += "&";// 用&把原文补齐到8字节的整数倍
            }
        }

        byte[] plain = null;// 拿到加密后的串
        try
        {
            // Padding is counted in characters, but getBytes uses the platform charset, so
            // non-ASCII characters can make the byte length differ from a multiple of 8.
            plain = DESUtil.encode(DES_PASSWORD, DES_IV, data.getBytes());
        } catch (Exception e)
        {
            plain = null;
            e.printStackTrace();
        }
        String encrypt = "";
        if (plain != null)
        {
            // Output size is ciphertext length plus one; a 16-byte ciphertext becomes 17 bytes
            // before Base64.
            byte[] encrypt_temp = new byte[plain.length + 1];
            encrypt_temp[0] = (byte) 1;// 在密文前补一个字节1
            System.arraycopy(plain, 0, encrypt_temp, 1, plain.length);// 把加密后的数据拷贝到这个临时数组
            encrypt = Base64.encodeToString(encrypt_temp, Base64.NO_WRAP);
        }
        return encrypt;
    }


    /**
     * 将广告位的ID转化要日志对应数量的字符串表示
     */
    public static String getAdTypeStrByID(int adID)
    {
        // Returns null for any id without a LOST_* name, so callers using the result in a log
        // string must handle null.
        switch (adID)
        {
            case LOID_SPLASH:
                return LOST_SPLASH;
            case LOID_NEWS_FLOW:
                return LOST_NEWS_FLOW;
            case LOID_PIC:
                return LOST_PIC;
            case LOID_FOCUS:
                return LOST_FOCUS;
            case LOID_VIDEO_PIC:
                return LOST_VIDEO_PIC;
            default:
                return null;
        }
    }

    /**
     * 获取apk的包名
     */
    public static String getApkName()
    {
        // Thin wrapper kept so callers use TadUtil instead of SystemUtil directly.
        return SystemUtil.getApkName();
    }

    /**
     * 获取文件所在的目录的可用空间
     */
    public static long getAvailableSize(File fileToCheck)
    {
        // Returns -1 both for a missing file and for any StatFs failure, so -1 means "unknown",
        // not "full".
        if (null == fileToCheck || !fileToCheck.exists())
            return -1;
        try
        {
            StatFs fsInfo = new StatFs(fileToCheck.getPath());
            long blockSize = fsInfo.getBlockSize();
            // blockSize is a long, so the product is computed in 64 bits; with 4096-byte blocks
            // and 1,000,000 free blocks it gives 4,096,000,000, which would overflow an int.
            return fsInfo.getAvailableBlocks() * blockSize;
        } catch (Throwable th)
        {
        }

        return -1;
    }

    /**
     * Builds a fresh map on every call from SystemUtil, AdStore, AdSetting and AppTadConfig
     * values. Values may be null here and are turned into "" later by getEncryptDataStr. Location
     * and omg keys appear only when their providers are set.
     */
    public static Map<String, String> getDataMap()
    {
        final Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("openudid", SystemUtil.getOpenUdid());
        dataMap.put("macaddress", SystemUtil.getMac());
        dataMap.put("wifiName", SystemUtil.getWifiName());
        dataMap.put("routerMacAddress", SystemUtil.getRouterMacAddress());
        dataMap.put("hwmodel", SystemUtil.getHwModel());
        dataMap.put("hwmachine", SystemUtil.getHwMachine());
        dataMap.put("timestamp", getTimestamp());
        dataMap.put("osversion", SystemUtil.getOsVersion());
        dataMap.put("appname", SystemUtil.getAppName());
        dataMap.put("imei", SystemUtil.getImei());
        dataMap.put("resolution", SystemUtil.getResolution());
        dataMap.put("screenSize", SystemUtil.getScreenSize());
        dataMap.put("brands", SystemUtil.getBrand());
        dataMap.put("qq", getQq());
        dataMap.put("netstatus", SystemUtil.getNetStatus());
        dataMap.put("sdkversion", SystemUtil.getSdkVersion());
        dataMap.put("androidid", SystemUtil.getAndroidId());
        dataMap.put("mid", AppTadConfig.getInstance().getMid());
        dataMap.put("mobileNetworkCode", SystemUtil.getSimOperator());
        dataMap.put("chid", String.valueOf(AdSetting.getChid()));
        dataMap.put("appversion", "180206");

        // All nine location keys are added together or not at all, depending only on whether
        // AppTadConfig has a LbsThing.
        AppTadConfig.LbsThing lbsThing = AppTadConfig.getInstance().getLbsThing();
        if (lbsThing != null)
        {
            dataMap.put("latitude", TadUtil.nonNullString(String.valueOf(lbsThing.latitude)));
            dataMap.put("longitude", TadUtil.nonNullString(String.valueOf(lbsThing.longitude)));
            dataMap.put("accuracy", TadUtil.nonNullString(String.valueOf(lbsThing.accuracy)));
            dataMap.put("city", TadUtil.nonNullString(lbsThing.city));
            dataMap.put("street", TadUtil.nonNullString(lbsThing.street));
            dataMap.put("cityId", TadUtil.nonNullString(lbsThing.cityId));
            dataMap.put("addressCode", TadUtil.nonNullString(lbsThing.adCode));
            dataMap.put("provinceId", TadUtil.nonNullString(lbsThing.provinceId));
            dataMap.put("lbs_time", TadUtil.nonNullString(String.valueOf(lbsThing.lbsTime)));
        }

        // omgid and omgbizid are asked from the listener on every call; null answers are stored as
        // "" so both keys are always present when a listener exists.
        AppTadConfig.OmgIdListener omgIdListener = AppTadConfig.getInstance().getOmgIdListener();
        if (omgIdListener != null)
        {
            String omgId = omgIdListener.onGetOmgId();
            String omgBizId = omgIdListener.onGetOmgBizId();
            dataMap.put("omgid", omgId == null ? "" : omgId);
            dataMap.put("omgbizid", omgBizId == null ? "" : omgBizId);
        }
        return dataMap;
    }

    /**
     * 获取数据拼接的基本方法
     *
     * @return 返回编码放在请求URL中的字符串
     */
    public static String getEncryptDataStr()
    {
        // Same as passing null, so no "requestid" key is added.
        return getEncryptDataStr(null);
    }

    /**
     * 获取数据拼接的基本方法
     *
     * @return 返回编码放在请求URL中的字符串
     */
    public static String getEncryptDataStr(String requestId)
    {
        // Joins every map entry as key=value with "&", URL-encodes each value, drops the trailing
        // "&" and encrypts the result; keys are not encoded.
        Map<String, String> dataMap = getDataMap();

        // An empty string is treated like null, so "requestid" is only added for a real id.
        if (!TextUtils.isEmpty(requestId))
            dataMap.put("requestid", requestId);

        String data = "";

        // HashMap iteration order is unspecified, so the order of pairs in the plaintext is not
        // fixed between runs.
        for (Map.Entry<String, String> entry : dataMap.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            value = (value == null) ? "" : value;
            try
            {
                // Spaces become "%20" instead of the "+" URLEncoder produces, so "Wi Fi" is sent
                // as "Wi%20Fi".
                value = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e)
            {
                value = "";
            }
            data = data + key + "=" + value + "&";
        }
        // With an empty map the loop adds nothing and "" is encrypted, padded to nothing before
        // encryption.
        if (data.endsWith("&"))
        {
            data = data.substring(0, data.length() - 1);
        }
        return encrypt(data);
    }

    /**
     * Maps the player level from VcSystemInfo to a stream format name.
     */
    public static String getFmt()
    {
        String fmt = FMT_HD;
        int playerLevel = VcSystemInfo.getPlayerLevel();
		// Example: level 11 or lower gives "msd", exactly 16 gives "sd", and any other value (12
		// to 15, 17 and up) gives "hd"; the initial FMT_HD is always overwritten.
		if (playerLevel <= 11)
        {
            fmt = FMT_MSD;
        }
        else if (playerLevel == 16)
        {
            fmt = FMT_SD;
        }
        else
            fmt = FMT_HD;
        return fmt;

    }

    /**
     * 获取当前的网络状态的文字描述
     */
    public static String getNetStatus()
    {
        // Queried again on every call; the static field is only a copy of the latest answer.
        netStatus = SystemUtil.getNetStatus(CONTEXT);
        return netStatus;
    }

    /**
     * 获取当前用户登陆的QQ帐号信息
     */
    public static String getQq()
    {
        // The account id is read from AdStore each time, so a login change is seen on the next
        // call.
        qq = AdStore.getInstance().getUin();
        return qq;
    }

    public static String getRouterMacAddress()
    {
        return SystemUtil.getRouterMacAddress();
    }

    public static String getSdkVersion()
    {
        return SystemUtil.getSdkVersion();
    }

    /**
     * Looks up the platform "status_bar_height" dimen by name and caches it in statusBarHeight;
     * any exception leaves the cached value at 0.
     */
    public static int getStatusBarHeight()
    {
        // Only a positive value counts as cached, so a 0 result leads to another lookup next time.
        if (statusBarHeight > 0)
            return statusBarHeight;
        try
        {
            Resources resources = Utils.CONTEXT.getResources();
            // getIdentifier returns 0 when the resource is not found, which leaves the height at
            // 0.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                int height = resources.getDimensionPixelSize(resourceId);
                statusBarHeight = height;
            }
        } catch (Throwable th)
        {

        }


        return statusBarHeight;
    }

    /**
     * Whole seconds since the epoch, truncated; 1,700,000,000,999 ms becomes "1700000000".
     */
    public static String getTimestamp()
    {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Formatted in the device's default time zone and locale, in yyyy-MM-dd order.
     */
    public static String getTodayDate()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 获取今天0点时刻的时间戳
     */
    public static long getTodayTimestamp()
    {
        // Midnight of the current day in the default time zone, in epoch milliseconds; it changes
        // if the device time zone changes.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 000);
        return cal.getTimeInMillis();
    }

    /**
     * 获取当前连接的wifi热点的信息
     */
    public static String getWifiName()
    {
        return SystemUtil.getWifiName();
    }

    /**
     * Fills sWidth and sHeight. It starts from Utils' values and then raises them to the display's
     * real size when that is larger, so the result is never smaller than what Utils computed.
     */
    public static void initParams(Context context)
    {
        // Must run first because sWidth and sHeight are seeded from the fields Utils sets here.
        Utils.initParams(context);
        sWidth = Utils.sWidth;
        sHeight = Utils.sHeight;


        if (context != null)
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null)
            {
                Display display = wm.getDefaultDisplay();
                if (display != null)
                {
                    Point point = new Point();
                    // getRealSize includes system decorations such as the navigation bar; on API
                    // 14 to 16 the hidden getRawWidth/getRawHeight methods are called by
                    // reflection instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        display.getRealSize(point);
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    {
                        // If reflection fails the point stays 0,0, and the min/max checks below
                        // then leave the Utils values in place unless those are 0 or less.
                        try
                        {
                            Method mGetRawW = Display.class.getMethod("getRawWidth");

                            Method mGetRawH = Display.class.getMethod("getRawHeight");

                            point.x = (Integer) mGetRawW.invoke(display);
                            point.y = (Integer) mGetRawH.invoke(display);
                        } catch (Exception e)
                        {
                            SLog.e(TAG, e);
                        }

                    }

                    // Orientation is normalised: a landscape real size of 2340x1080 gives min 1080
                    // for sWidth and max 2340 for sHeight, as in portrait.
                    int min = Math.min(point.x, point.y);
                    int max = Math.max(point.x, point.y);

                    // Values only grow here; a smaller real size never replaces a larger value
                    // from Utils.
                    if (min >= sWidth)
                    {
                        sWidth = min;
                    }

                    if (max >= sHeight)
                    {
                        sHeight = max;
                    }
                }
            }
        }
        SLog.d(TAG, "initParams, swidth: " + sWidth + ", sHeight: " + sHeight);
    }

    /**
     * Null or empty paths return false without touching the file system.
     */
    public static boolean isFileExist(String path)
    {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        return file.exists();
    }

    public static boolean isHttp(String url)
    {
        boolean matches = false;
        if (url != null)
        {
            String lower = url.toLowerCase();
            matches = lower.startsWith("http://") || lower.startsWith("https://");
        }
        return matches;
    }

    /**
     * Whether the url's host is one of the ad SDK's own hosts (a subdomain of AdCoreConfig.QQ_DOMAIN),
     * the only hosts a cookie ping may send the device data to.
     */
    private static boolean isAdHost(String url)
    {
        try
        {
            // Lowercases the host with Locale.US so the check does not depend on the device
            // locale; a URL that cannot be parsed counts as not an ad host.
            return new URL(url).getHost().toLowerCase(Locale.US).endsWith(AdCoreConfig.QQ_DOMAIN);
        } catch (MalformedURLException e)
        {
            return false;
        }
    }

    /**
     * 判断当前网络是否连通
     *
     * @return true if Available
     */
    public static boolean isNetworkAvaiable()
    {
        return SystemUtil.isNetworkAvailable();
    }

    /**
     * All three open-app strings must be non-empty and the flag set; because of short-circuit
     * evaluation, OpenAppUtil.checkUrlCanBeOpen runs only once those pass.
     */
    public static boolean isOpenAppEnable(TadOrder order)
    {
        return !TextUtils.isEmpty(order.openAppName) && !TextUtils.isEmpty(order.openAppScheme)
                && !TextUtils.isEmpty(order.openAppPackage) && order.openAppEnable
                && OpenAppUtil.checkUrlCanBeOpen(TadUtil.CONTEXT, order.openAppScheme, order.openAppPackage);
    }

    /**
     * True when the order wants to open an app but OpenAppUtil reports it is not installed; unlike
     * isOpenAppEnable, it does not check the strings for emptiness first.
     */
    public static boolean isOpenAppEnableButNotInstall(TadOrder order)
    {
        return order.openAppEnable && !OpenAppUtil.checkIsInstallApp(TadUtil.CONTEXT, order.openAppScheme, order.openAppPackage);
    }
    /**
     * True when open-app is enabled but the scheme is in OpenAppUtil's blacklist.
     */
    public static boolean isOpenAppEnableButUrlInBlackList(TadOrder order)
    {
        return order.openAppEnable && OpenAppUtil.checkIsInBlackList(order.openAppScheme);
    }
    /**
     * 判断两个字符串是否相等
     *
     * @return 如果a和b相等，或者同时为null，则返回true
     */
    public static boolean isSame(String a, String b)
    {
        // Null-safe equality: (null, null) is true and (null, "x") is false.
        if (a == null)
        {
            return b == null;
        }
        else
        {
            return a.equals(b);
        }
    }

    /**
     * 判断两个字符串是否相等，并忽略大小写
     *
     * @return 如果a和b相等，或者同时为null，则返回true
     */
    public static final boolean isSameIgnoreCase(String a, String b)
    {
        // Same null handling as isSame, with equalsIgnoreCase, so ("Ad", "aD") is true.
        if (a == null)
        {
            return b == null;
        }
        else
        {
            return a.equalsIgnoreCase(b);
        }
    }

    /**
     * 判断当前是否是Wifi网络
     *
     * @return true if is Wifi
     */
    public static boolean isWifi()
    {
        return SystemUtil.isWifiConnected();
    }

    /**
     * Turns null into "" so values can be concatenated or put into maps without a null check.
     */
    public static String nonNullString(String str)
    {
        return str == null ? "" : str;
    }

    /**
     * Returns dft for null, empty or unparseable input; for example, "12a" and "99999999999" (out
     * of int range) both give dft.
     */
    public static int parseInt(String str, int dft)
    {
        int result = dft;
        if (!TextUtils.isEmpty(str))
        {
            try
            {
                result = Integer.parseInt(str);
            } catch (Throwable th)
            {

            }

        }
        return result;
    }

    /**
     * Removes a null key and every entry with a null value, changing the map in place.
     */
    public static final void removeNullFromMap(final Map<?, ?> map)
    {
        if (!isEmpty(map))
        {
            map.remove(null);
            // Skips the values().removeAll call when no null value is present.
            if (!map.containsValue(null))
            {
                return;
            }
            // Removing through the values view deletes the whole entry for each null value.
            map.values().removeAll(Collections.singleton(null));
        }
    }

    /**
     * Always posts, even when already on the main thread, so a delay of 0 still runs the task
     * later, not before this call returns.
     */
    public static void runOnUiThread(Runnable runnable, long delayMills)
    {
        if (null != runnable)
        {
            HANDLER.postDelayed(runnable, delayMills);
        }
    }

    /**
     * Detaches a view from its parent so it can be added elsewhere; views without a ViewGroup
     * parent are left alone.
     */
    public static void safeRemoveChildView(View v)
    {
        if (v != null)
        {
            if (v.getParent() instanceof ViewGroup)
            {
                ((ViewGroup) v.getParent()).removeView(v);
            }
        }
    }

    /**
     * Hashes the file's bytes with MD5 and returns them through toHexString with an empty
     * separator. It returns null when the path is not a regular file or when reading or hashing
     * throws.
     */
    public static String toMd5(File file)
    {
        if (!file.isFile())
        {
            SLog.d(TAG, "toMd5, is not file.");
            return null;
        }
        RandomAccessFile fis = null;
        MessageDigest md5l;
        try
        {
            md5l = MessageDigest.getInstance("MD5");
            fis = new RandomAccessFile(file, "r");
            // One 512 KB buffer is reused for every read; only the bytes actually read go into the
            // digest.
            byte[] buffer = new byte[BUFFER_LEN];
            int numRead = 0;
            // Reads until read returns -1; a 0-byte file gives the digest of empty input, not
            // null.
            while (true)
            {
                numRead = fis.read(buffer);
                if (numRead == -1)
                {
                    break;
                }
                md5l.update(buffer, 0, numRead);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (IOException e1)
                {
                }
            }
        }
        // md5l is always assigned here, because any exception before this point returns null
        // early.
        return toHexString(md5l.digest(), "");
    }

    /**
     * 转译URL参数，捕捉任何编码时的异常，返回空字符串
     *
     * @return 编码后的值
     */
    public static String urlEncode(Object obj)
    {
        // Converts any object with toString and URL-encodes it; null, an empty result or an
        // encoding failure all give "".
        String param = "";

        if (obj == null)
        {
            return param;
        } else
        {
            param = obj.toString();
        }

        if (TextUtils.isEmpty(param))
        {
            return "";
        }

        try
        {
            // "+" is replaced so spaces come out as "%20"; a literal "+" in the input is already
            // encoded as "%2B" and is not affected.
            param = URLEncoder.encode(param, "UTF-8").replace("+", "%20");
        } catch (Throwable e)
        {
            param = "";
        }
        return param;
    }
}
