/*
 * Sends the app's HTTP requests through one shared OkHttpClient and returns either the status code
 * with the body text or, for downloads, the open Response. A lazily created singleton builds the
 * client once, with 30-second timeouts and TLS whose certificate and hostname checks are handed to
 * the platform defaults. Each request method sets the User-Agent from UserAgentCacheUtil, adds
 * optional headers and runs the call synchronously on the calling thread. Any exception is turned
 * into a NetException of type NETWORK_ERROR. A separate static helper re-encodes the 'mt' query
 * value of a finished URL.
 */
package com.android.music.network.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.music.network.NetException;
import com.android.music.network.utils.UserAgentCacheUtil;
import com.android.music.utils.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestApi {

    public final static String REQUEST_TYPE_GET  = "GET";
    public final static String REQUEST_TYPE_POST = "POST";

    public final static String HTTP_HEADER_PARAM_AUTH = "Authorization";
    public final static String HTTP_HEADER_PARAM_UA = "User-Agent";

    private static final String TAG = "RequestApi";
    private static final int TIMEOUT = 30 * 1000;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile RequestApi sInstance = null;

    private Context mContext;
    private OkHttpClient mHttpClient;

    /**
     * Only the Context from the first call is kept; later callers get the same instance whatever
     * Context they pass.
     */
    public static RequestApi getInstance(Context c) {
        if (sInstance == null) {
            synchronized (RequestApi.class) {
                if (sInstance == null) {
                    sInstance = new RequestApi(c);
                }
            }
        }
        return sInstance;
    }

    private RequestApi(Context c) {
        mContext = c;
        // The field initializers for trustManager and hostnameVerifier run before this constructor
        // body, so both are set when the client is built from them.
        initOkHttpClient();
    }

    private void initOkHttpClient() {
        // TIMEOUT, 30 000 ms, is applied separately to connecting, reading and writing.
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .sslSocketFactory(createSSLSocketFactory())
                .hostnameVerifier(hostnameVerifier)
                .build();
    }

    /**
     * Used by the upload and download methods; header replaces any earlier User-Agent value
     * instead of adding a second one.
     */
    private Request.Builder setupRequestBuild(String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        String ua = UserAgentCacheUtil.getUA(mContext);
        builder.header(HTTP_HEADER_PARAM_UA, ua);
        return builder;
    }

    /**
     * Returns the platform's default X509 trust manager, or null if none is available.
     */
    private static X509TrustManager getSystemTrustManager() {
        try {
            // Initializing with a null KeyStore makes the factory use the platform's default
            // trusted certificates, and the first X509TrustManager it yields is returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Delegates certificate checks to the system trust store
    X509TrustManager trustManager = new X509TrustManager() {
        // Looked up once per RequestApi instance; if it is null, each check below throws
        // CertificateException, so every certificate chain is refused.
        private final X509TrustManager mSystemTrustManager = getSystemTrustManager();

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (mSystemTrustManager == null) {
                throw new CertificateException("No system trust manager available");
            }
            mSystemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (mSystemTrustManager == null) {
                throw new CertificateException("No system trust manager available");
            }
            mSystemTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if (mSystemTrustManager == null) {
                return new X509Certificate[0];
            }
            return mSystemTrustManager.getAcceptedIssuers();
        }
    };

    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The platform default verifier matches the hostname against the names in the server
            // certificate.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Only trustManager is installed, and the null key manager array means no client certificate
     * is offered; if setup throws, the method returns null.
     */
    private SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

    /**
     * Executes a GET on the calling thread; the body text is read only for 2xx replies, and other
     * codes come back with an empty string.
     */
    public RequestResult requestGetString(String url, Map<String, String> headers) throws NetException {
        LogUtil.d(TAG, "requestGetString " + url);
        try {
            Request request;
            Request.Builder builder = new Request.Builder();
            builder.url(url).addHeader(HTTP_HEADER_PARAM_UA, UserAgentCacheUtil.getUA(mContext));
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // addHeader keeps repeated names as separate values, so a caller's User-Agent
                    // is sent alongside the one set above.
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }

            request = builder.build();
            Response response = mHttpClient.newCall(request).execute();
            String resultString = "";
            if (response.isSuccessful()) {
                Log.d(TAG, "requestGetString successful.");
                // string() reads the whole body into memory and closes it, so this path needs no
                // separate close.
                resultString = response.body().string();
            } else {
                // Closing releases the connection for reuse; the status code is still returned to
                // the caller.
                response.close();
            }
            return new RequestResult(response.code(), resultString);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // Timeouts, IO errors and anything else thrown become NETWORK_ERROR with the original
            // exception as cause.
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    public RequestResult requestPost(String url, String jsonBody, Map<String, String> headers) throws NetException {
        LogUtil.d(TAG, "requestPost " + url);
        try {
            // The body is sent as UTF-8 JSON. jsonBody must be the already-serialized JSON.
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonBody);
            Request.Builder builder = new Request.Builder();
            // header sets the User-Agent once; caller headers added below with addHeader can add a
            // second User-Agent value.
            builder.url(url).header(HTTP_HEADER_PARAM_UA, UserAgentCacheUtil.getUA(mContext));
            if (headers != null && headers.size() > 0) {
                Set<Map.Entry<String, String>> entrys = headers.entrySet();
                for (Map.Entry<String, String> header : entrys) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
            Request request = builder.post(body).build();

            Response response = mHttpClient.newCall(request).execute();
            String resultString = "";
            if (response.isSuccessful()) {
                Log.d(TAG, "requestPost String successful.");
                resultString = response.body().string();
            } else {
                response.close();
            }
            return new RequestResult(response.code(), resultString);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     * Uploads the file as application/octet-stream; the body is read from the file while the
     * request is written, so the file must stay readable until execute returns.
     */
    public RequestResult requestPost(String url, File file) throws NetException {
        Log.d(TAG, "requestPost File -> url = " + url);
        try {
            MediaType type = MediaType.parse("application/octet-stream");
            RequestBody body = RequestBody.create(type, file);

            Request request = setupRequestBuild(url).post(body).build();
            Response response = mHttpClient.newCall(request).execute();
            String resultString = "";
            if (response.isSuccessful()) {
                Log.d(TAG, "requestPost File successful.");
                resultString = response.body().string();
            } else {
                response.close();
            }
            return new RequestResult(response.code(), resultString);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     * Unlike the other methods, this returns the open Response whatever its code, so the caller
     * must read and close its body.
     */
    public Response requestResponseForDownload(String url, long offset) throws NetException {
        Log.d(TAG, "requestResponseForDownload -> url = " + url);
        Log.d(TAG, "requestResponseForDownload -> start = " + offset);
        try {
            Request request;
            // identity asks the server not to compress, so byte offsets and Content-Length refer
            // to the stored bytes, which resuming a download depends on.
            Request.Builder builder = setupRequestBuild(url).addHeader("Accept-Encoding", "identity");
            // Offset 0 sends no Range and fetches everything; offset 1024 sends "bytes=1024-", and
            // a server that ignores Range answers 200 with the full body.
            if (0 != offset) {
                builder.header("Range", "bytes=" + offset + "-");
            }
            request = builder.build();
            Response response = mHttpClient.newCall(request).execute();
            Log.d(TAG, "requestResponseForDownload -> code = " + response.code());
            return response;

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new NetException(NetException.NETWORK_ERROR, e);
        }
    }

    /**
     * Holds a status code and body text; in the results built here the body is empty, not null,
     * for non-2xx replies.
     */
    public static class RequestResult {
        public final int responseCode;
        public final String resultJsonString;

        public RequestResult(int resCode, String resJsonString) {
            responseCode = resCode;
            resultJsonString = resJsonString;
        }
    }

    private static final String CONSTANT_URL_PARAM_MODEL_TYPE = "mt=";
    /**
     * Encode URL's 'mt' parameter<BR/>
     * Only the 'mt' parameter is encoded, and only when it is followed by '&'.<BR/>
     * @param originalUrl The original url which may contain invalid parameter,
     *                    params such as mt,etc
     * @return Return an url whose 'mt' param is encoded if needed
     */
    public static String encodeUrlModelTypeParams(String originalUrl) {
        if (TextUtils.isEmpty(originalUrl)) {
            LogUtil.d(TAG, "encodeUrlModelTypeParams empty originalUrl");
            return originalUrl;
        }

        // Only the first "mt=" is handled; for "…?v=1&mt=A B&imei=9" the loop finds the '&' after
        // "A B", encodes it to "A+B", and the result is "…mt=A+B&imei=9".
        int index = originalUrl.indexOf(CONSTANT_URL_PARAM_MODEL_TYPE);
        if (index < 0) {
            LogUtil.d(TAG, "encodeUrlModelTypeParams no param mt");
            return originalUrl;
        }
        String encodedDeviceModel = "";
        // When no '&' follows, as when mt is the last param, the value stays empty and the URL is
        // returned unchanged; an empty value such as "mt=&" ends the same way.
        for (int i = index; i < originalUrl.length(); i++) {
            if (originalUrl.charAt(i) == '&') {
                String value = originalUrl.substring(
                        index + CONSTANT_URL_PARAM_MODEL_TYPE.length(), i);
                try {
                    encodedDeviceModel = URLEncoder.encode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.d(TAG, "encodeUrlModelTypeParams encode failed");
                    e.printStackTrace();
                }
                break;
            }
        }
        if (!TextUtils.isEmpty(encodedDeviceModel)) {
            // The lazy regex matches from the first "mt=" to the nearest '&'; URLEncoder output
            // holds no '$' or '\', so the replacement text is taken literally.
            originalUrl = originalUrl.replaceFirst("mt=.*?&", "mt=" +
                    encodedDeviceModel + "&");
        } else {
            LogUtil.d(TAG, "encodeUrlModelTypeParams encodedDeviceModel is empty");
        }
        return originalUrl;
    }
}
