// Stand-in for the ad SDK's HTTP client factory (ad services are not rebuilt): a default Apache client.
package com.obtatec.ad.sdkbase.core.net.http;

import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientFactory {

    public static AbstractHttpClient create(boolean isHttps) {
        return new DefaultHttpClient();
    }
}
