/*
 * Opens an HTTP GET and returns the response body stream. It first appends query parameters to the
 * URL, and can route the request through NetworkUtils' default mobile host and port as an HTTP
 * proxy. It applies 5-second connect and read timeouts, the caller's headers and an optional gzip
 * Accept-Encoding. It returns the stream only for response codes 200 and 206, and returns null for
 * any other code. URL and connection failures become AppUpgradeNetException.
 */
package com.obtatec.appupgrade.jar.net;

import android.net.Uri;

import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.utils.Log;
import com.obtatec.appupgrade.jar.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpHelper {
    private static final String TAG = "HttpHelper";
    
    public static InputStream executeHttpGet(String uri, Map<String, String> params, boolean gzip,
            Map<String, String> headers, boolean isNeedSetProxy) throws AppUpgradeNetException {
        // With null params the URI is used as given. Otherwise each entry is appended as an
        // encoded query parameter, after any that the URI already has.
        if (params != null) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            uri = builder.build().toString();
        }
        try {
            URL requestPath = new URL(uri);
            HttpURLConnection connection = null;
            if (isNeedSetProxy) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(NetworkUtils.CONNECTION_MOBILE_DEFAULT_HOST,
                        NetworkUtils.CONNECTION_MOBILE_DEFAULT_PORT));
                connection = (HttpURLConnection) requestPath.openConnection(proxy);
            } else {
                connection = (HttpURLConnection) requestPath.openConnection();
            }
            return executeHttpRequest(connection, gzip, headers);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new AppUpgradeNetException("MalformedURLException create");
        } catch (IOException e) {
            e.printStackTrace();
            throw new AppUpgradeNetException("IOException create");
        }
    }
    
    private static InputStream executeHttpRequest(HttpURLConnection connection, boolean gzip,
            Map<String, String> headers) throws AppUpgradeNetException {
        // Both timeouts are in milliseconds, so 5 * 1000 waits up to five seconds to connect and
        // up to five seconds between reads.
        connection.setReadTimeout(5 * 1000);
        connection.setConnectTimeout(5 * 1000);
        connection.setUseCaches(true);
        connection.getDoInput();
        connection.getDoOutput();
        if (headers != null) {
            Set<Map.Entry<String, String>> set = headers.entrySet();
            for (Map.Entry<String, String> entry : set) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // gzip is set after the caller's headers, so it replaces any Accept-Encoding value passed
        // in headers.
        if (gzip) {
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
        }
        try {
            connection.connect();
            int responseCode = connection.getResponseCode();
            InputStream is = null;
            // 206 is accepted for ranged resume requests. Other codes disconnect and return null.
            if (responseCode == 200 || responseCode == 206) {
                is = connection.getInputStream();
            } else {
                Log.d(TAG, "responseCode is not ok");
                connection.disconnect();
            }
            return is;
        } catch (IOException e) {
            Log.d(TAG, "Catch an Exception: " + e.getMessage());
            connection.disconnect();
            throw new AppUpgradeNetException(101);
        }
    }

}
