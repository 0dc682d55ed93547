/*
 * Builds request URLs for the music service by joining a domain, a caller's path and a URL-encoded
 * query. The domain depends on two static settings. The first is the scheme flag from setUrlType,
 * which defaults to HTTPS. The second is a test-or-production choice that isTestEnvironment makes
 * once, by looking for a named folder on mounted external storage, and then caches for the life of
 * the process. Every URL carries the client version, model type and device id, and any extra
 * caller params follow after '&'.
 */
package com.android.music.network;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class MakeUrlHelper {

    private static final String TAG = MakeUrlHelper.class.getSimpleName();

    private static final String CHARSET_UTF_8 = "UTF-8";
    private static boolean isDomainHttps = true;

    public static final String IMEI = "imei";
    public static final String CLIENT_VERSION = "v";
    public static final String MODEL_TPYE = "mt";

    private static final String URL_DOMAIN_PRODUCTION_HTTP = "http://music-service.example/music/api/";
    private static final String URL_DOMAIN_PRODUCTION_HTTPS = "https://music-service.example/music/api/";

    private static final String URL_DOMAIN_TEST_HTTP = "http://test-music-service.example/music/api/";
    private static final String URL_DOMAIN_TEST_HTTPS = "https://test-music-service.example/music/api/";
    
    private static final int ENVIRONMENT_UNKOWN = -1;
    private static final int ENVIRONMENT_PRODUCTION = 0;
    private static final int ENVIRONMENT_TEST = 1;
    /**
     * UNKOWN until isTestEnvironment first runs, then TEST or PRODUCTION for the rest of the
     * process.
     */
    private static int mEnvironmentStatus = ENVIRONMENT_UNKOWN;
    /**
     * Name of the folder under the external storage root whose presence selects the test domains.
     */
    private static final String TEST_ENVIRONMENT = "Gnmusic1234567890";

    /**
     * Affects only URLs built after this call; strings already made keep their scheme.
     */
    public static void setUrlType(boolean boolen) {
        isDomainHttps = boolen;
        LogUtil.d(TAG, "setUrlType = " + isDomainHttps);
    }

    public static boolean isDomainHttps() {
        return isDomainHttps;
    }

    /**
     * No '?' is added here, so urlPath must end with whatever should come before the base params;
     * for path "list?" plus a=1 the result is domain + "list?v=…&mt=…&imei=…&a=1".
     */
    public static String makeUrl(Context context, String urlPath, List<NameValuePair> urlParams) {
        StringBuilder builderUrl = new StringBuilder();
        builderUrl.append(getDomainUrl());
        builderUrl.append(urlPath);
        builderUrl.append(getBaseParamsUrl(context));
        if (urlParams != null && urlParams.size() > 0) {
            builderUrl.append("&");
            builderUrl.append(encodedUrl(urlParams));
        }
        return builderUrl.toString();
    }

    public static String encodedUrl(List<NameValuePair> urlParams) {
        // format encodes each name and value as UTF-8 form data and joins the pairs with '&'; name
        // mt with value "A B" gives "mt=A+B".
        String urlParameters = URLEncodedUtils.format(urlParams, CHARSET_UTF_8);
        return urlParameters;
    }

    private static String getBaseParamsUrl(Context mContext) {
        // The base params always come in the order v, mt, imei.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String version = DeviceUtil.getVersionName();
        params.add(new BasicNameValuePair(CLIENT_VERSION, version));

        String modelType = DeviceUtil.getModelTpye();
        params.add(new BasicNameValuePair(MODEL_TPYE, modelType));

        String IMEI = DeviceUtil.getIMEI();
        params.add(new BasicNameValuePair(MakeUrlHelper.IMEI, IMEI));

        String baseUrl = encodedUrl(params);
        return baseUrl;
    }

    public static String getDomainUrl() {
        // Production is picked first, and a test result then replaces only the host.
        String domainUrl = URL_DOMAIN_PRODUCTION_HTTP;
        if (isDomainHttps()) {
            domainUrl =  URL_DOMAIN_PRODUCTION_HTTPS;
        }
        // The test domain uses the same scheme that setUrlType chose.
        if (isTestEnvironment()) {
            domainUrl = isDomainHttps() ? URL_DOMAIN_TEST_HTTPS : URL_DOMAIN_TEST_HTTP;
            Log.d(TAG, "getDomainUrl, Enter test environment");
        }
        return domainUrl;
    }

    /**
     * Only the first call checks storage. Later calls return the cached answer, so adding or
     * removing the folder takes effect only after the process restarts.
     */
    public static boolean isTestEnvironment() {
        if (mEnvironmentStatus == ENVIRONMENT_TEST) {
            return true;
        }
        if (mEnvironmentStatus == ENVIRONMENT_PRODUCTION) {
            return false;
        }
        boolean result;
        if (isExistTestEnvironmentFolder()) {
            result = true;
            mEnvironmentStatus = ENVIRONMENT_TEST;
        } else {
            result = false;
            mEnvironmentStatus = ENVIRONMENT_PRODUCTION;
            
        }
        return result;
    }
    
    private static boolean isExistTestEnvironmentFolder() {
        boolean environmentFlag = false;
        String dir = Environment.getExternalStorageState();
        // Unless storage is mounted, the folder is not looked for and the environment counts as
        // production.
        if (Environment.MEDIA_MOUNTED.equals(dir)) {
            File file = new File(Environment.getExternalStorageDirectory(),TEST_ENVIRONMENT);
            if (file.exists()) {
                environmentFlag = true;
            }
        }
        return environmentFlag;
    }
    
}
