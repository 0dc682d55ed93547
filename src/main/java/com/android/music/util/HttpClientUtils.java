/*
 * Each call creates a new DefaultHttpClient with three-second connect and read timeouts and also
 * stores it in a static field.
 */
package com.android.music.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpClientUtils {

	private static HttpClient Client;
	
	public static HttpClient getDefaultHttpClient() {
		Client = new DefaultHttpClient();
		Client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
		Client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);
		
		return Client;
	}
}
