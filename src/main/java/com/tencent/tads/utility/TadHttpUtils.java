/*
 * Sends the SDK's HTTP traffic and decodes images. getHttpJson posts a body as JSON and returns
 * the response text, retrying on failure. The ping overloads send GET or optionally gzipped POST
 * reports and return only whether the status was below 400. fromFileToBitmap reads a file's bounds
 * first and picks a power-of-two sample size from TadUtil's screen size via calculateInSampleSize;
 * bitmapFromFile decodes an asset at full size.
 */
package com.tencent.tads.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.service.AdCookie;
import com.tencent.tads.report.PingEvent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * Http工具类
 * 
 */
public class TadHttpUtils {

	private static final String TAG = "AdHttpUtils";

	/**
	 * Three retries, so at most four attempts.
	 */
	public static String getHttpJson(String urlString, String data, int timeout) {
		return getHttpJson(urlString, data, timeout, 3);
	}

	/**
	 * A null url or data returns null without a request, and a malformed URL fails before the loop
	 * and also yields null.
	 */
	public static String getHttpJson(String urlString, String data, int timeout, int retryTimes) {
		String result = null;
		if (urlString == null || data == null){
			return null;
		}
		HttpURLConnection conn = null;
		boolean needRetry = true;
		int currentRetryTimes = 0;
		try{
			final URL url = new URL(urlString);
			
			while (needRetry) {
				
				try {
					SLog.d(TAG, "getHttpJson, start request.");
					conn = (HttpURLConnection) url.openConnection();
                    conn.setInstanceFollowRedirects(true);
                    
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/json");
                    
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    
                    
                    // With no process-wide CookieHandler installed, cookies from AdCookie are
                    // attached by hand; otherwise the installed handler supplies them.
                    final CookieHandler cookieHandler = CookieHandler.getDefault();
                    if (cookieHandler == null) {
                        String cookie = AdCookie.getInstance().getCookie(new URI(urlString));
                        SLog.d(TAG, "getHttpJson, cookieHandler == null, set cookie.");
                        if (!TextUtils.isEmpty(cookie)) {
                            conn.setRequestProperty("Cookie", cookie);
                        }
                    } else {
                        SLog.d(TAG, "getHttpJson, cookieHandler: " + cookieHandler);
                    }
                    
                    conn.setDoOutput(true);
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(data.getBytes());
                    dos.flush();
                    // HttpURLConnection throws here for statuses of 400 and above, so error
                    // responses also count as failed attempts.
                    InputStream inputStream = conn.getInputStream();
                    if (inputStream != null) {
                        result = readInputStreamAsString(inputStream);
                    }
                    
                    needRetry = false;
                } catch (Exception e) {
                    SLog.e(TAG, "network error.", e);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Retries follow immediately with no delay. With retryTimes 3, failures raise
                    // the counter to 1, 2 and 3, and the fourth failure sees 3 < 3 false and stops
                    // with result still null.
                    if (currentRetryTimes < retryTimes) {
                        SLog.d(TAG, "timeout, retryTimes " + currentRetryTimes);
                        currentRetryTimes++;
                    } else {
                        needRetry = false;
                    }
                }
			}
			
		} catch (Throwable e) {
		    SLog.e(TAG, "network error.", e);
		} finally {
		    // Disconnects the last connection; earlier failed attempts were disconnected in the
		    // catch.
		    if (conn != null) {
		        try {
		            conn.disconnect();
		        } catch (Throwable e) {
		            
		        }
		    }
		}
		return result;
	}
	
	/**
	 * Line breaks are dropped, so "a\nb" comes back as "ab", and bytes are decoded with the
	 * platform default charset.
	 */
	public static String readInputStreamAsString(InputStream in) throws IOException {

		BufferedReader bf = null;
		InputStreamReader isr = null;

		isr = new InputStreamReader(in);
		bf = new BufferedReader(isr);
		StringBuilder responseData = new StringBuilder();
		String line = bf.readLine();
		while (line != null) {
			responseData.append(line);
			line = bf.readLine();
		}
		return responseData.toString();
	}		
	
	public static boolean ping(PingEvent event) {
	    return ping(event.url, "GET", "", false);
	}
	
	public static boolean ping(String pingUrl) {
	    return ping(pingUrl, "GET", "", false);
	}
	
	/**
	 * 上报
	 * @param pingUrl 上报的url
	 * @param method 上报方式 GET POST
	 * @param data 数据
	 * @param isCompress 是否使用 gzip 压缩
	 * @return 
	 */
	public static boolean ping(String pingUrl, String method, String data, boolean isCompress) {
		HttpURLConnection conn = null;
		URL url = null;
		try {
			url = new URL(pingUrl);
			conn = (HttpURLConnection)url.openConnection();
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Anything other than a case-insensitive "post" is sent as GET, and data and
			// isCompress are then ignored.
			if("post".equalsIgnoreCase(method)){
				// POST
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept", "application/json");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", "application/json");
			
				if (data != null) {
					conn.setDoOutput(true);
					// The header must be set before getOutputStream, because request properties
					// cannot change once the connection is open.
					if (isCompress) {	//是否压缩
						conn.setRequestProperty("Content-Encoding", "gzip");
						
					}
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					SLog.d("post:", data);
					if (isCompress) {	//是否压缩
						// Closing the gzip stream writes the gzip trailer the server needs to
						// decode the body.
						GZIPOutputStream gos = new GZIPOutputStream(dos);
						gos.write(data.getBytes());
						gos.flush();
						gos.close();
					} else {
						dos.write(data.getBytes());
						dos.flush();
					}
				}
			}else{	//默认GET
				conn.setRequestMethod("GET");
			}
			conn.connect();
			int code = conn.getResponseCode();
			// Statuses 0 to 399 count as success, for example 204 gives true and 404 gives false;
			// -1, returned when no valid status is read, counts as failure.
			if(code > -1 && code < HttpURLConnection.HTTP_BAD_REQUEST){
			    SLog.d(TAG, "ping success: " + url);
			    return true;
			}else{
			    SLog.d(TAG, "ping failed: " + url);
			    return false;
			}
		} catch (Throwable e) {
            SLog.d(TAG, "ping failed: " + url + " with exception: " + e.getMessage());
		} finally {
		    if (conn != null) {
		        try {
		            conn.disconnect();
		        } catch (Throwable e) {
		            
		        }
		    }
		}
		return false;
	}
	
	/**
	 * Decodes at sample size 1 and returns null on IOException.
	 */
	public static Bitmap bitmapFromFile(Context context, String fileName) {
		Bitmap bitmap;
		try {
			InputStream is = context.getAssets().open(fileName);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (IOException e) {
			bitmap = null;
		}
		return bitmap;
	}

	//按比例缩放图片
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Doubles the factor while both half-dimensions divided by it stay above the request.
		// Example: a 4320x7680 image for 1080x1920 has halves 2160x3840; at factor 1 both exceed
		// the request, giving 2, and at 2 the width gives 1080, which is not above 1080, so 2 is
		// returned. Null options or non-positive sizes return 1.
		int inSampleSize = 1;
		if (null != options && reqWidth > 0 && reqHeight > 0) {
			final int imageHeight = options.outHeight;
			final int imageWidth = options.outWidth;
			SLog.d(TAG, "calculateInSampleSize, imageWidth: " + imageWidth
					+ ", imageHeight: " + imageHeight + ", reqWidth: "
					+ reqWidth + ", reqHeight: " + reqHeight);
			if (imageHeight > reqHeight || imageWidth > reqWidth) {
				final int halfHeight = imageHeight / 2;
				final int halfWidth = imageWidth / 2;
				while ((halfHeight / inSampleSize) > reqHeight
						&& (halfWidth / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
		}
		return inSampleSize;
	}

	/**
	 * 读取本地图片，转成bitmap, 按屏幕尺寸缩放
	 */
	public static Bitmap fromFileToBitmap(String fileName) {
		BufferedInputStream bitmapInput = null;
		Bitmap bitmap = null;
		File file = new File(fileName);
		
		if(file.exists()){
			try{
				int screenWidth = TadUtil.sWidth;
				int screenHeight = TadUtil.sHeight;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				// Without known screen dimensions the bounds pass is skipped and the file decodes
				// at full size.
				if (screenWidth > 0 && screenHeight > 0) {
					// The bounds-only pass fills outWidth and outHeight without allocating pixels;
					// the stream is then reopened because the first one was consumed.
					opts.inJustDecodeBounds = true;
					bitmapInput = new BufferedInputStream(new FileInputStream(
							file));
					BitmapFactory.decodeStream(bitmapInput, null, opts);
					try {
						bitmapInput.close();
					} catch (IOException e) {

					}
					opts.inSampleSize = calculateInSampleSize(opts, screenWidth,
							screenHeight);		
				} 
				SLog.d(TAG, "fromFileToBitmap, screenWidth: " + screenWidth
						+ ", screenHeight: " + screenHeight + ", imSampleSize: "
						+ opts.inSampleSize);
				bitmapInput = new BufferedInputStream(new FileInputStream(file));
				opts.inJustDecodeBounds = false;
				opts.inDither = false;
				// A missing file, invalid arguments or running out of memory all end with null
				// returned.
				bitmap = BitmapFactory.decodeStream(bitmapInput, null, opts);
			}catch (OutOfMemoryError e) {
				
			} catch (IllegalArgumentException e) {
				
			} catch (FileNotFoundException e) {

			} finally {
				try {
					if (bitmapInput != null) {
						bitmapInput.close();
					}
				} catch (Exception e) {

				}
			}
		}	
		return bitmap;
	}
}
