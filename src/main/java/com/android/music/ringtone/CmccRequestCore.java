/*
 * Sends a byte array as an HTTP POST with an Authorization header built from GetAppInfoInterface
 * values. execute opens the connection, writes the body and returns the response stream only for
 * status 200; request reads that stream fully into a UTF-8 string and closes it. request returns
 * null when execute gives no stream, and an empty string if reading throws; exceptions are logged,
 * never thrown.
 */
package com.android.music.ringtone;

import android.content.Context;
import android.util.Log;

import com.android.music.utils.OnlineUtil;
import com.android.music.utils.TelephonyUtils;
import com.cmsc.cmmusic.init.GetAppInfoInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CmccRequestCore {

	private static final String TAG = "CmccRequestCore";

	/**
	 * Private constructor: only the static methods are used.
	 */
	private CmccRequestCore() {
	}

	public static String request(Context context, String httpUrl,
			byte[] requestStringBytes, String imsi) {

		String responseBody = "";
		InputStream responseEntity = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			// Reads 1024-byte chunks until read returns -1; a 2500-byte body takes three reads.
			byte[] buffer = new byte[1024];
			responseEntity = execute(context, httpUrl, requestStringBytes, imsi);
			if (responseEntity == null) {
				// Null here covers both a non-200 status and an exception inside execute.
				return null;
			}

			int len = -1;
			while ((len = responseEntity.read(buffer, 0, 1024)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}

			responseBody = new String(byteArrayOutputStream.toByteArray(),
					"UTF-8");
			Log.i(TAG, "responseBody =" + responseBody);

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (responseEntity != null) {
					responseEntity.close();
				}
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return responseBody;
	}

	public static InputStream execute(Context context, String httpUrl,
			byte[] requestStringBytes, String imsi) {

		URL url;
		HttpURLConnection httpConn = null;
		OutputStream out = null;
		InputStream result = null;

		try {
			url = new URL(httpUrl);
			httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setDoOutput(true);// 使用 URL 连接进行发送请求
			httpConn.setDoInput(true);// 使用 URL 连接进行接收请求
			// Connect and read each time out after 15000 ms.
			httpConn
					.setConnectTimeout(15000);
			httpConn.setReadTimeout(15000);
			httpConn.setUseCaches(false); // Post请求不能使用缓存
			httpConn.setRequestMethod("POST");

			String thimei = null;
			// On multi-SIM devices the imsi argument is passed to getIMSI2; otherwise it is unused
			// and getIMSI gets only the context.
			if (TelephonyUtils.hasMultiSim()) {
				thimei = GetAppInfoInterface.getIMSI2(imsi, context);
			} else {
				thimei = GetAppInfoInterface.getIMSI(context);
			}
			String mIMSI = thimei;

			// header 信息:OEPAUTH realm="域名","IMSI",“appID”,“pubKey”，“netMode”，"packageName"

			StringBuilder headerData = new StringBuilder();
			// Builds one Authorization value of comma-separated key="value" pairs in fixed order;
			// the last pair, version, has no trailing comma.
			headerData.append("OEPAUTH ");
			headerData.append("realm=\"").append("OEP").append("\",");
			headerData.append("IMSI=\"").append(mIMSI).append("\",");
			headerData.append("appID=\"")
					.append(GetAppInfoInterface.getAppid(context)).append("\",");
			headerData
					.append("pubKey=\"")
					.append(GetAppInfoInterface.getSign(context))
					.append("\",");
			headerData
					.append("netMode=\"")
					.append(GetAppInfoInterface.getNetMode(context))
					.append("\",");
			headerData
					.append("packageName=\"")
					.append(GetAppInfoInterface.getPackageName(context))
					.append("\",");
			headerData.append("version=").append("\"")
					.append(GetAppInfoInterface.getSDKVersion()).append("\"");

			Log.d(TAG, "execute, header info built");

			httpConn.addRequestProperty("Authorization",
					headerData.toString());

			// A null requestStringBytes throws here, is caught below, and makes execute return
			// null.
			httpConn.setRequestProperty("Content-length", ""
					+ requestStringBytes.length);
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("Content-Type", "*/*");
			httpConn
					.setRequestProperty("User-Agent", OnlineUtil.getUserAgent(httpUrl));

			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Charset", "UTF-8");

			Log.d(TAG, "httpConn before: httpConn body " + httpConn.toString());

			out = httpConn.getOutputStream();
			out.write(requestStringBytes);
			out.flush();

			// getResponseCode sends the request and waits for the status; anything but 200 leaves
			// result null.
			int responseCode = httpConn.getResponseCode();
			Log.d(TAG, "responseCode = " + responseCode);
			if (200 == responseCode) {
				result = httpConn.getInputStream();
			}

		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// The request stream is closed here; on success the response stream stays open for
			// the caller.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Disconnecting only when no stream is returned, because disconnecting on success
			// would cut off the stream the caller still reads.
			if (result == null && httpConn != null) {
				try {
					InputStream err = httpConn.getErrorStream();
					if (err != null) {
						err.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				httpConn.disconnect();
			}
		}

		return result;
	}
}
