/*
 * Requests ad data from a server, maps its JSON "ads" array onto an AdItemBean and, on a preload,
 * caches the raw response in a local file. A preference flag marks the cache as usable, and
 * getLocalAdItemBean reads the cache back through the same parser. The ad image is downloaded
 * after each network fetch. View and click urls are sent on background threads, and failed sends
 * are kept in a second file with two expiry times. reportFailedAd later retries them, and every
 * read-report-rewrite cycle runs under one shared lock.
 */
package com.android.music.musiccover;

import android.text.TextUtils;

import com.android.music.GnMusicApp;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHelp {
	private static final String LOG_TAG = "AdHelp";
	public static final String MUSIC_AD_LOCAL_FILE = "/MusicLocalAdFile.txt";
	public static final String MUSIC_AD_REPORT_FILE = "/MusicLocalAdReportFile.txt";
	/**
	 * Joins the fields of one failed-report record on a single line: url, report deadline and ad
	 * deadline in milliseconds, e.g. "u::5000::9000". isProperItem and reportFailedAd split
	 * records on it.
	 */
	private static final String SEPERATE_AD_URL_AND_TIMESTAMP = "::";
	
	public static final int REPORT_TYPE_VIEW = 1;
	public static final int REPORT_TYPE_CLICK = 2;
	/**
	 * Held by both report threads around the whole read, send and rewrite of the report file.
	 * Without it, one thread's save could overwrite entries another thread had just added. It
	 * stays held across the network calls too.
	 */
	private static final Object REPORT_FILE_LOCK = new Object();
	
	
	
	private AdHelp(){};
	/**
	 * 向服务器请求广告
	 * @param sceenSize 标识图片分辨率
	 * @param isPreload 是否是预加载
	 * @param type
	 * @return 数据请求成功时，返回AdItemBean对象，否则返回null
	 */
	public static AdItemBean getNetAdItemBean(String sceenSize, boolean isPreload, String type){
		//广告请求总量
		StatisticsUtils.postCoverEvent(GnMusicApp.getInstance(), "AD请求的总量");
		AdItemBean result = new AdItemBean();
		String adRequestResponse = OnlineUtil.getAdItemBeanResponse(sceenSize,type);
		// A null response ends the call before the success count, the cache write and the image
		// download.
		if(adRequestResponse == null){
			return null;
		}
		StatisticsUtils.postCoverEvent(GnMusicApp.getInstance(), "AD成功获取的总量");
		//将response信息和AdItemBean中的项映射起来
		result = getBeanFromResponse(result, adRequestResponse);
		//增加写文件的操作
		if(isPreload && result != null){
			// Only a preload whose response parsed is cached. The raw response text is stored, not
			// the bean, and the flag set next makes getLocalAdItemBean read it back.
			setResponseToFile(adRequestResponse);
			MusicPreference.setIsAdCacheAvailable(GnMusicApp.getInstance().getApplicationContext(), true);
			StatisticsUtils.postCoverEvent(GnMusicApp.getInstance(), "AD预加载成功的总量");
		}
		//下载图片
		downloadAdPic(result,isPreload);
		// downloadAdPic returns at once for a null result, so a parse failure downloads nothing
		// and the caller gets null.
		return result;	  
	}
	
	/**
	 * 读取本地加载的数据
	 * @return 本地缓存不可用时返回null
	 */
	public static AdItemBean getLocalAdItemBean(){
		// The cache flag is checked instead of the file. If the flag is set but the file is
		// missing, null is returned.
		if(!MusicPreference.getIsAdCacheAvailable(GnMusicApp.getInstance().getApplicationContext())){
			return null;
		}
		AdItemBean localResult = new AdItemBean();
		String adRequestLocalResponse = getResponseFromFile();
		localResult = getBeanFromResponse(localResult, adRequestLocalResponse);
		return localResult;
	}
	
	/**
	 * 把json中的信息映射到AdItemBean对象中
	 * @param result
	 * @param adRequestResponse
	 * @return 映射后的AdItemBean对象
	 */
	private static AdItemBean getBeanFromResponse(AdItemBean result,
			String adRequestResponse) {
		try {
			// An unparseable response or a missing "ads" array throws. The exception is caught
			// here and null is returned.
			JSONObject objectResponse = new JSONObject(adRequestResponse);
			JSONArray itemList = objectResponse
						.getJSONArray("ads");
			if(itemList == null){
				return null;
			}
			int listSize = itemList.length();
			JSONObject tempObjItem = null;
			// Every entry is written into the same bean, so with several ads the result holds the
			// last entry's values. An empty array leaves the bean unfilled, but it is still
			// returned rather than null.
			for(int i = 0; i < listSize; i++){
				tempObjItem = itemList.getJSONObject(i);
				setJsonToAdItemBean(result, tempObjItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	/**
	 * Returns null when the cache file is absent, otherwise the file's first line.
	 */
	private static String getResponseFromFile(){
		String result = null;
    	//从文件中读出
    	File localFile = new File(FilePathUtils.AD_PATH + MUSIC_AD_LOCAL_FILE);
    	if(!localFile.exists()){
    		return result;
    	}
    	result = getStringFromFile(localFile);
    	return result;
	}
	
	private static String getStringFromFile(File localFile){
		BufferedReader bufferedReader = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		String tempString = null;
		try {
			inputStream = new FileInputStream(localFile);
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);
			// Only the first line is read. writeLocalAdItemBeanToFile stores the text followed by
			// one newline, so a response without line breaks comes back whole. A read error is
			// logged and null is returned.
			tempString = bufferedReader.readLine();
		} catch (Exception e) {
			LogUtil.d("MusicScanResultActivity", "fillListWithFileData Exception == " + e.toString());
            e.printStackTrace();
		} finally{
			// Closing the outermost reader also closes the stream and reader it wraps.
			if(bufferedReader != null){
				try {
					bufferedReader.close();
				}catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		return tempString;
	}
	
	/**
	 * 将加载的数据写入到文件中
	 * @param adRequestResponse
	 */
	private static void setResponseToFile(String adRequestResponse){
		//新建广告文件夹
		if(FileUtil.createNewDirectory(FilePathUtils.AD_PATH)){
			LogUtil.i(LOG_TAG, "setResponseToFile create new directory successfully.");
		}
    	//写入缓存文件
    	File localAdRequestFile = null;
    	// The old cache is deleted and recreated before writing, so the file holds only the latest
    	// response.
    	localAdRequestFile = new File(FilePathUtils.AD_PATH + MUSIC_AD_LOCAL_FILE);
    	deleteOldAndCreateNewFile(localAdRequestFile);
    	writeLocalAdItemBeanToFile(localAdRequestFile, adRequestResponse);
	}
	
	/**
	 * Shared by the ad cache and the failed-report file. FileOutputStream truncates, so the file
	 * ends up holding the given text plus a trailing newline. Errors are only logged.
	 */
	private static void writeLocalAdItemBeanToFile(File localAdRequestFile, String adRequestResponse){
		OutputStreamWriter fileWriter = null;
		StringBuilder strBuff = new StringBuilder();
		//写入数据
		try{
				fileWriter = new OutputStreamWriter(new FileOutputStream(localAdRequestFile), "UTF-8");
				
				strBuff.delete(0, strBuff.length());
				strBuff.append(adRequestResponse);
				strBuff.append("\n");
				fileWriter.write(strBuff.toString());
				
		}catch(FileNotFoundException e){
			LogUtil.d(LOG_TAG, "write third app list error e=" + e.toString());
		}catch(Exception e1){
			LogUtil.d(LOG_TAG, "write third app list error e=" + e1.toString());
		}finally{
			if(fileWriter != null){
				try{
					fileWriter.close();
				}catch(Exception ex){
					LogUtil.d(LOG_TAG, "close filewriter error");					
				}
			}
		}
	}
	
	/**
	 * 将json信息映射给AdItemBean对象
	 * @param item 映射的AdItemBean对象
	 * @param jObj json数据源
	 * @throws JSONException
	 */
	private static void setJsonToAdItemBean(AdItemBean item,JSONObject jObj) throws JSONException {
		// Missing string keys become "", missing number keys become -1, and missing url arrays
		// become empty arrays.
		try {
			item.setTid(jObj.has("tid") ? jObj.getString("tid") : "");
			item.setAs(jObj.has("as") ? jObj.getString("as") : "");
			item.setTurl(jObj.has("turl") ? jObj.getString("turl") : "");
			//vmurls
			if(jObj.has("vmurl")){
				JSONArray tempArray = jObj.getJSONArray("vmurl");
				if(tempArray != null){
					String[] vmurlArray = new String[tempArray.length()];
	            	  for (int i = 0; i < tempArray.length(); i++) {
	            		  vmurlArray[i] = tempArray.getString(i);
					}
	            	  item.setVmurls(vmurlArray);
				}else{
					item.setVmurls(new String[0]);
				}
			}else{
				item.setVmurls(new String[0]);
			}
			//cmurls
			if(jObj.has("cmurl")){
				JSONArray tempArray = jObj.getJSONArray("cmurl");
				if(tempArray != null){
					String[] cmurlArray = new String[tempArray.length()];
	            	  for (int i = 0; i < tempArray.length(); i++) {
	            		  cmurlArray[i] = tempArray.getString(i);
					}
	            	  item.setCmurls(cmurlArray);
				}else{
					item.setCmurls(new String[0]);
				}
			}else{
				item.setCmurls(new String[0]);
			}
			item.setVd(jObj.has("vd") ? jObj.getInt("vd") : -1);
			item.setEt(jObj.has("et") ? jObj.getInt("et") : -1);
			item.setEvd(jObj.has("evd") ? jObj.getInt("evd") : -1);
			item.setIbd(jObj.has("ibd") ? jObj.getInt("ibd") : -1);
			item.setMdd(jObj.has("mdd") ? jObj.getInt("mdd") : -1);
			//AdResource
			AdResourceBean adResourceBean = new AdResourceBean();
			// Unlike the keys above, "rs" and its "img" are required. Without them an exception
			// jumps to the catch below and setRs is not called on this pass, while the fields set
			// earlier stay.
			JSONObject adResourceObj = jObj.getJSONObject("rs");
			adResourceBean.setRt(adResourceObj.has("rt") ? adResourceObj.getInt("rt") : -1);
			//AdImg
			AdImgBean adImgBean = new AdImgBean();
			JSONObject adImgObj = adResourceObj.getJSONObject("img");
			adImgBean.setIurl(adImgObj.has("iurl") ? adImgObj.getString("iurl") : "");
			adImgBean.setW(adImgObj.has("w") ? adImgObj.getInt("w") : -1);
			adImgBean.setH(adImgObj.has("h") ? adImgObj.getInt("h") : -1);
			adResourceBean.setImg(adImgBean);
			item.setRs(adResourceBean);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上报广告地址，上报失败的信息保存到本地文件
	 * @param urlArray 上报的url列表
	 * @param reportMaxTimestamp URL地址的最大保存时长
	 * @param adMaxTimestamp cover广告的最大保存时长(广告的过期时间,尝试过上报时比较之)
	 */
	public static void reportAd(final  String[] urlArray,final long reportMaxTimestamp,final long adMaxTimestamp){
		LogUtil.i(LOG_TAG, "reportAd/adMaxTimestamp" + adMaxTimestamp);
		// Each call starts a new thread, so the caller does not wait on the network.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (REPORT_FILE_LOCK) {
				try{
					if(urlArray == null){
						return;
					}
					//1、读取本地文件中的上报广告数据列表
					HashSet<String> reportInfoSet = getAvailFailAdReportInfoSetFromFile();
					if(reportInfoSet == null){
						LogUtil.i(LOG_TAG, "reportAd/reportInfoSet=null");	
						reportInfoSet = new HashSet<String>();
					}
					//2、去上报存储在urlArray中的广告上报信息
					final int itemNum = urlArray.length;
					for(int i = 0;i < itemNum;i++){
						String postUrl = urlArray[i];
						if(TextUtils.isEmpty(postUrl)){
							continue;
						}
						String resultStr = OnlineUtil.getResponseByHttpURLConnection(postUrl,"GET");
						// Example: url "u" with deadlines 5000 and 9000 gives "u::5000::9000".
						// Because the set holds strings, the same failure with the same deadlines
						// is stored once.
						String adReportInfo = postUrl + SEPERATE_AD_URL_AND_TIMESTAMP + reportMaxTimestamp + SEPERATE_AD_URL_AND_TIMESTAMP + adMaxTimestamp;
						// The response is compared with the text "200". Anything else, including
						// null, counts as a failure and is queued for reportFailedAd.
						if("200".equals(resultStr)){
							// Logging cuts the url to its first 40 characters. Math.min keeps
							// shorter urls from throwing.
							LogUtil.i(LOG_TAG, "reportAd success url=" + postUrl.substring(0,Math.min(40, postUrl.length())));
						}else{
							LogUtil.i(LOG_TAG, "reportAd failed url=" + postUrl.substring(0,Math.min(40, postUrl.length())));
							reportInfoSet.add(adReportInfo);
						}
					}
					//3、保存上报失败的信息,同时删除本地存储的过期(已过有效期内，但本地过期)的信息
					saveFailAdReportInfoToFile(reportInfoSet);
				}catch(Throwable t){
					LogUtil.i(LOG_TAG, "reportAd=" + t.toString());
				}
				}
			}
		}).start();
	}
	
	/**
	 * 上报本地存储的上报失败且在有效期内的数据
	 */
	public static void reportFailedAd(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (REPORT_FILE_LOCK) {
				try{
					//1、读取本地文件中的上报广告数据列表
					HashSet<String> reportInfoSet = getAvailFailAdReportInfoSetFromFile();
					if(reportInfoSet == null){
						LogUtil.i(LOG_TAG, "reportFailedAd/reportInfoSet=null");	
						// With no report file there is nothing to retry, and no file is written.
						return;
					}
					// Iterating over a copy lets successful items be removed from the original
					// without a ConcurrentModificationException.
					HashSet<String> reportInfoSetTemp = (HashSet<String>) reportInfoSet.clone();
					Iterator<String> iter = reportInfoSetTemp.iterator();
					while(iter.hasNext()){
						String item = iter.next();
						// The url is the part before the first separator. Deadlines are not
						// checked again, because loading already dropped expired lines.
						String postUrl = item.split(SEPERATE_AD_URL_AND_TIMESTAMP)[0];
						if(TextUtils.isEmpty(postUrl)){
							continue;
						}
						String resultStr = OnlineUtil.getResponseByHttpURLConnection(postUrl,"GET");
						if("200".equals(resultStr)){
							LogUtil.i(LOG_TAG, "report_FailedAd success url=" + postUrl.substring(0,Math.min(40, postUrl.length())));
							reportInfoSet.remove(item);
						}else{
							LogUtil.i(LOG_TAG, "report_FailedAd failed url=" + postUrl.substring(0,Math.min(40, postUrl.length())));
						}
					}
					//2、保存上报失败的信息,同时删除本地存储的过期(已过有效期内，但本地过期)的信息
					saveFailAdReportInfoToFile(reportInfoSet);
				}catch(Throwable t){
					LogUtil.i(LOG_TAG, "reportFailedAd=" + t.toString());
				}
				}
			}
		}).start();
	}
	
	/**
	 * 保存上报失败的广告信息
	 * @param reportInfoSet
	 */
	private static void saveFailAdReportInfoToFile(HashSet<String> reportInfoSet){
		// A null set writes nothing. An empty set still rewrites the file, which then holds just a
		// newline that loading skips as empty.
		if(reportInfoSet != null){
			StringBuilder strbuilder = new StringBuilder();
			Iterator<String> iter = reportInfoSet.iterator();
			while(iter.hasNext()){
				String item = iter.next();
				strbuilder.append(item).append("\n");
			}
			saveThisAdReportInfo(strbuilder.toString());
		}
	}
	
	/**
	 * 保存上报失败的广告信息
	 * @param thisAdReportInfo
	 */
	private static void saveThisAdReportInfo(String thisAdReportInfo){
		//新建广告文件夹
		if(FileUtil.createNewDirectory(FilePathUtils.AD_PATH)){
			LogUtil.i(LOG_TAG, "save_ThisAdReportInfo create new directory successfully.");
		}
		//写入缓存文件->以覆盖原先内容的方式来更新
    	File localAdReportInfoFile = new File(FilePathUtils.AD_PATH + MUSIC_AD_REPORT_FILE);
    	// The whole file is replaced, so the set passed in must already contain every entry that
    	// should survive.
    	deleteOldAndCreateNewFile(localAdReportInfoFile);
    	writeLocalAdItemBeanToFile(localAdReportInfoFile, thisAdReportInfo);
	}
	
	/**
	 * A failed delete is only logged. createNewFile then returns false on the existing file, and
	 * the writer truncates it anyway.
	 */
	private static void deleteOldAndCreateNewFile(File localAdRequestFile){
    	if(localAdRequestFile.exists()){
    		//删除老文件
    		if(!localAdRequestFile.delete()){
    			LogUtil.i(LOG_TAG, "deleteOldAndCreateNewFile");	
    		}
    	}
    	try {
			localAdRequestFile.createNewFile();
		} catch (IOException e) {
			LogUtil.e(LOG_TAG, "create file error");	
			e.printStackTrace();
		}
	}
	
	/**
	 * 获得从文件中读取出来的无序的HashSet
	 * @return 文件不存在时返回null
	 */
	private static HashSet<String> getAvailFailAdReportInfoSetFromFile(){
		BufferedReader bufferedReader = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
    	//从文件中读出信息
    	File localAdReportInfoFile = new File(FilePathUtils.AD_PATH + MUSIC_AD_REPORT_FILE);
    	// A null here (no file) is not the same as an empty set: reportFailedAd stops on null,
    	// while reportAd starts a new set.
    	if(!localAdReportInfoFile.exists()){
    		return null;
    	}
    	HashSet<String> reportInfoSet = new HashSet<String>();
    	//读取本地文件内容
    	try {
    		inputStream = new FileInputStream(localAdReportInfoFile);
    		inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
    		bufferedReader = new BufferedReader(inputStreamReader);
    		String reportInfoItemStr = bufferedReader.readLine();
    		while(reportInfoItemStr != null){
    			// A line that isProperItem cannot parse throws out of this loop. The catch below
    			// keeps the lines already added and returns them.
    			if(!TextUtils.isEmpty(reportInfoItemStr) && isProperItem(reportInfoItemStr)){
    				reportInfoSet.add(reportInfoItemStr);
    			}
    			reportInfoItemStr = bufferedReader.readLine();
    		}
		} catch (Exception e) {
			LogUtil.d("AdHelp/","getAvailFailAdReportInfoSetFromFile/Exception = " + e.toString());
            e.printStackTrace();
		} finally{
			if(bufferedReader != null){
				try {
					bufferedReader.close();
				}catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
    	return reportInfoSet;
	}
	
	/**
	 * 判断ADReport的URL是否合法
	 * @param reportInfoItem
	 * @return 上报地址和广告均未过期时返回true
	 */
	private static boolean isProperItem(String reportInfoItem){
		// Expects the three-part form built in reportAd. Fewer parts or non-numeric deadlines
		// throw instead of returning false.
		String[] comArray = reportInfoItem.split(SEPERATE_AD_URL_AND_TIMESTAMP);
		long reportMaxTimestamp = Long.valueOf(comArray[1]);
		long adMaxTimestamp = Long.valueOf(comArray[2]);
		long currentTimestamp = System.currentTimeMillis();
		LogUtil.d(LOG_TAG,"reportMaxTimestamp=" + reportMaxTimestamp + "/adMaxTimestamp=" + adMaxTimestamp + "/currentTimestamp=" + currentTimestamp);
		// Both deadlines are compared with the current time in milliseconds. With the time at
		// 7000, "u::5000::9000" is rejected because its report deadline has passed.
		if(reportMaxTimestamp > currentTimestamp && adMaxTimestamp > currentTimestamp){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 判断一个广告是否合法
	 * @param item
	 * @return 广告未过期时返回true
	 */
	public static boolean isProperAdItemBean(AdItemBean item){
		//如果当前时间超过广告失效时间则判定为失效
		long curTimeStamp = System.currentTimeMillis();
		if(null == item){
			return false;
		}
		// The end time is in seconds and is scaled to milliseconds. An et of 2000 becomes 2000000
		// ms, and a missing et of -1 gives -1000, so such a bean is rejected.
		long et = item.getEt() * 1000L;
		return et > curTimeStamp;
	}

	/**
	 * 下载广告图片
	 * @param item 广告对象
	 * @param isBackUp 是否备用
	 */
	private static void downloadAdPic(AdItemBean item,boolean isBackUp){
		// The download timeout is 1000 ms normally and 10000 ms when isBackUp is true, which
		// getNetAdItemBean passes from isPreload.
		int timeOutTime = 1000;
		if(null == item || null == item.getRs()){
			return;
		}
		//1秒超时
		if(isBackUp){
			//10秒超时
			timeOutTime = 10000;
		}
		//目录不存在时重新建立
		createNewDirIfNotExsit(FilePathUtils.AD_PIC_PATH);
    	// The image goes to AD_PIC_PATH, and the call's result is not used here.
    	OnlineUtil.loadMusicCoverPictureFromNetwork(FilePathUtils.AD_PIC_PATH,
				item.getRs().getImg().getIurl(),timeOutTime);
	}
	
	private static void createNewDirIfNotExsit(String filePath){
    	File picDir = new File(filePath);
    	// mkdir creates only the last directory level, so the parent must already exist. A failure
    	// is only logged.
    	if(!picDir.exists() && !picDir.mkdir()){
    		LogUtil.i(LOG_TAG, "createNewDirIfNotExsit");	
    	}
	}
}
