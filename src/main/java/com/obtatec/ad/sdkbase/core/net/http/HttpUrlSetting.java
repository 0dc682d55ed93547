/*
 * Holds the ad server endpoint URLs, choosing test or production hosts from the debug
 * configuration at class initialization, plus helpers that look for a file in external storage.
 */
package com.obtatec.ad.sdkbase.core.net.http;

import android.os.Environment;

import com.obtatec.ad.sdkbase.common.Config;

import java.io.File;

public class HttpUrlSetting {
	private final static String FILE_PATH_FLAG_TEST = "adtest"; 
	private static final String HOST =  isTestEnvironment() ?
					       "http://test.adserver.example/" : "https://adserver.example/";
	// 请求广告
	static String get_ad_uri = "v1.1/getad?";
	/**
	 * get_ad_uri is a non-final static initialized in textual order, so it must stay declared
	 * above this line or the URL would contain null.
	 */
	public static final String REQ_AD = HttpUrlSetting.HOST	+ get_ad_uri + "reqjson=%s";

	static String report_ero_uri = "RBI/error?";
	public static final String REPORT_ERO = HttpUrlSetting.HOST + report_ero_uri + "error_info=%s";
	
	/**
	 * The test crash endpoint is used when either joint debug or debug is on; production only when
	 * both are off.
	 */
	public final static String REPORT_EXCE_HOST = Config.isJointDebug() ?  
												  "http://test.adserver.example/RBI/crash" : 
												  		(isTestEnvironment() ?"http://test.adserver.example/RBI/crash" : "https://adserver.example/RBI/crash"); 
	public static final String REPORT_EXCEPTION = HttpUrlSetting.REPORT_EXCE_HOST;

	static String report_shield_uri  = "shield/report?";
	public static final String REPORT_SHIELD_HOST = HttpUrlSetting.HOST + report_shield_uri;


	public static String getExternalStorageDirectory() {
		// Appends a trailing separator so file names can be joined directly, and gives an empty
		// string if the lookup throws.
		String path = "";
		try {
			path = Environment.getExternalStorageDirectory().getPath();
			if (!path.endsWith(File.separator))
				path += File.separator;
		} catch (Exception e) {
			path = "";
		}
		return path;
	}
	public static boolean isTestEnvironment()
	{
		 return Config.isDebug();
	}
	public static boolean isFileExit(String fileName)
	{
		 boolean isfile = false;
		  String sdStatus = Environment.getExternalStorageState();
			// Only mounted external storage is searched, with fileName taken relative to its root.
			if(sdStatus.equals(Environment.MEDIA_MOUNTED)) { 
			   String sPath = getExternalStorageDirectory();
			   File testFile = new File(sPath + fileName);
			   if(testFile != null && testFile.exists()) {
					isfile = true;
				}								
			}
			
		return isfile;
	}

}
