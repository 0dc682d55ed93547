/*
 * Sends GET, POST and resumable download requests through Apache HttpClient and wraps each
 * response in HttpResult. Every request method builds its request and adds headers before passing
 * it to execute(). execute() creates a client per call and retries failed executions while the
 * client's retry handler allows. Failures end as a null result, not an exception. HttpResult opens
 * the body lazily, can read it once into a cached UTF-8 string, and close() releases request and
 * stream.
 */
package com.obtatec.ad.sdkbase.core.net.http;

import android.text.TextUtils;

import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

public class HttpHelper {

	public static HttpResult get(String url) {
		return get(url, null);
	}

	// get方式提交数据
	public static HttpResult get(String url, HashMap<String, String> header) {
		HttpResult result = null;
		try {
			HttpGet get = new HttpGet(url.trim());
			// User-Agent comes from the stored UA_KEY preference, empty if unset; setHeader
			// replaces, so a caller header with the same name overrides it.
			get.setHeader("User-Agent", UIUtils.getSp().getString("UA_KEY", ""));
			if (header != null && header.size() != 0) {
				Set<String> keys = header.keySet();
				for (String key : keys) {
					get.setHeader(key, header.get(key));
				}
			}
			result = execute(url,get);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public static HttpResult post(String url, byte[] entity) {
		return post(url,entity,null);
	}

	// post方式提交数据
	public static HttpResult post(String url, byte[] entity,
			HashMap<String, String> headers) {
		HttpResult result = null;
		try {
			HttpPost post = new HttpPost(url.trim());
			if (headers != null && headers.size() != 0) {
				Set<String> keys = headers.keySet();
				for (String key : keys) {
					post.setHeader(key, headers.get(key));
				}
			}
			
			// No User-Agent is set on POST, and a null or empty entity leaves the request without
			// a body.
			if (entity != null && entity.length != 0) {
				post.setEntity(new ByteArrayEntity(entity));
			}
			result = execute(url,post);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static HttpResult download(String url) {
		return download(url, 0);
	}

	// 根据url下载资源，若有跳转则进行再次跳转
	public static HttpResult download(String url, long startPos) {
		HttpResult result = null;
		try {
			HttpGet get = new HttpGet(url.trim());
			// Identity encoding keeps the body uncompressed, so the stream bytes and the Range
			// offset count the same data.
			get.setHeader("Accept-Encoding", "identity");
			
			String ua =UIUtils.getSp().getString("UA_KEY", "");
					
			if(!TextUtils.isEmpty(ua)){
				get.addHeader("User-Agent", UIUtils.getSp().getString("UA_KEY", ""));
			}
			
			// A positive startPos resumes a partial download: startPos 1024 sends bytes=1024-,
			// asking for everything from byte 1024 on.
			if (startPos > 0)
				get.addHeader("Range", "bytes=" + startPos + "-");

			result = execute(url, get);
			if (result != null){
				int code = result.getCode();
				// On 301 or 302 with a Location, the first response is closed and the download
				// restarts at the new URL with the same offset; without a Location the redirect
				// response itself is returned.
				if ((code == 301) || (code == 302)) {
					String location = result.getLocation();
					if (!TextUtils.isEmpty(location)) {
						result.close();
						result = download(location, startPos);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static HttpResult execute(String url, HttpRequestBase req) {
		boolean isHttps = url.startsWith("https://");
		AbstractHttpClient httpClient = HttpClientFactory.create(isHttps);
		HttpContext httpContext = new SyncBasicHttpContext(
				new BasicHttpContext());
		HttpResult httpResult = null;
		HttpResponse resp;
		HttpRequestRetryHandler retryHandler = httpClient
				.getHttpRequestRetryHandler();
		int execCount = 0;

		for (boolean retry = true; retry;) {
			try {
				resp = httpClient.execute(req, httpContext);
				if (resp != null) {
					// The result keeps the client and request so close() can abort the request and
					// tidy the client's connections.
					httpResult = new HttpResult(resp, httpClient, req);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The retry handler takes an IOException, so any exception is rewrapped with its
				// message; when the handler declines, the loop ends and null is returned.
				IOException ex = new IOException(e.getMessage());
				execCount++;
				retry = retryHandler.retryRequest(ex, execCount,
						httpContext);
			}
		}
		return httpResult;
	}

	// utf-8编码
	public static String getEncodeValue(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "utf-8");
	}

	/**
	 * Indexed by code minus 300; the empty entry keeps 307 at index 7.
	 */
	private static final String[] sHttpCode3XXs = { "多选项",// 300
			"永久移动",// 301
			"临时移动",// 302
			"参见其他",// 303
			"未改动",// 304
			"使用代理",// 305
			"",// 306 已不用
			"暂时重定向",// 307
	};

	public static class HttpResult {
		private HttpResponse mResponse;
		private InputStream mIn;
		private String mStr;
		private HttpClient mHttpClient;
		private HttpRequestBase mRequestBase;

		public HttpResponse getHttpResponse() {
			return mResponse;
		}

		public HttpResult(HttpResponse resp, HttpClient httpClient, HttpRequestBase req) {
			mResponse = resp;
			mHttpClient = httpClient;
			mRequestBase = req;
		}

		public String getLocation() {
			Header h = mResponse.getFirstHeader("Location");
			if (h != null)
				return h.getValue();
			else
				return null;
		}

		public int getCode() {
			StatusLine sl = mResponse.getStatusLine();
			return sl.getStatusCode();
		}

		public String getString() {
			if (!TextUtils.isEmpty(mStr)) {
				return mStr;
			}

			InputStream in = getInputStream();
			if (in != null) {
				ByteArrayOutputStream out = null;
				try {
					out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					byte[] data = out.toByteArray();
					mStr = new String(data, "utf-8");
				} catch (Exception e) {
					AdLogUtils.w(e);
				} finally {
					AdFileUtils.close(out);
					// Reading consumes and closes the response, so afterwards the body is
					// available only through the cached string.
					close();
				}
			}

			return mStr;
		}

		public long getLenth() {
			
			// Error responses report length 0; otherwise the entity's length is returned, which
			// HttpEntity gives as negative when unknown.
			if (getCode() < 400) {
				HttpEntity enty = mResponse.getEntity();
				return enty.getContentLength();
			} else {
				return 0;
			}	
		}

		public InputStream getInputStream() {
			if (mIn == null) {
				// The stream is opened once and only for codes below 400, so error responses give
				// null.
				if (getCode() < 400) {
					HttpEntity enty = mResponse.getEntity();
					try {
						mIn = enty.getContent();
					} catch (Exception e) {
						AdLogUtils.w(e);
					}
				}
			}

			return mIn;
		}

		public void close() {
			if(mRequestBase != null)
				mRequestBase.abort();
			AdFileUtils.close(mIn);
			if (mHttpClient != null)
				mHttpClient.getConnectionManager().closeExpiredConnections();
		}
		
		public static String getMsgByEorroCode(int errorCode){
			String msg = "";
			// Codes index the tables by offset: 404 gets the client-error prefix plus entry 4 of
			// sHttpCode4XXs, a code past a table's end such as 418 gets the prefix only, and codes
			// below 300 return an empty string.
			if ((300 <= errorCode) && (errorCode < 400)) {
				msg = "重定向:" + errorCode;
				if (errorCode - 300 < sHttpCode3XXs.length)
					msg += ("----->" + sHttpCode3XXs[errorCode - 300]);
			}
			
		    if ((400 <= errorCode) && (errorCode < 500)) {
				msg = "客户端错误:" + errorCode;
				if (errorCode - 400 < sHttpCode4XXs.length)
					msg += ("----->" + sHttpCode4XXs[errorCode - 400]);
			}else if(500 <= errorCode ){
				msg = "服务器错误:" + errorCode;
				if (errorCode - 500 < sHttpCode5XXs.length)
					msg += ("----->" + sHttpCode5XXs[errorCode - 500]);
			}
			return msg;
		}
		
	}

	/**
	 * Indexed by code minus 400, covering 400 through 417.
	 */
	private static final String[] sHttpCode4XXs = { "错误请求",// 400
			"未授权",// 401
			"要求付费",// 402
			"禁止",// 403
			"未找到",// 404
			"不允许的方法",// 405
			"不被采纳",// 406
			"要求代理授权",// 407
			"请求超时", "冲突", "过期的", "要求的长度", "前提不成立", "请求实例太大", "请求URI太大",
			"不支持的媒体类型", "无法满足的请求范围", "失败的预期", };

	/**
	 * Indexed by code minus 500, covering 500 through 505; higher codes get only the prefix.
	 */
	private static final String[] sHttpCode5XXs = { "内部服务器错误",// 500
			"未被使用",// 501
			"网关错误",// 502
			"不可用的服务",// 503
			"网关超时",// 504
			"HTTP版本未被支持", };

}
