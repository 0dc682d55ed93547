/*
 * Buffers timestamped statistic events in a static map and later uploads them together in one JSON
 * POST. postCoverEvent stores each event as a "timestamp::eventID" string under a rising long key.
 * pushEventToGioneeServer splits each string back apart, builds one JSON object per event, wraps
 * them with device identifiers, posts the body and then empties the map.
 */
package com.android.music.statistics;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.music.GnMusicApp;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.OnlineUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据工具类
 * 
 */

@SuppressLint("UseSparseArrays")
public class GioneeStatisticUtils {

	private static final String TAG = "VendorMusicSplashAD_StatisticsUtils";
	private static HashMap<Long, String> statisticMap = new HashMap<Long, String>();
	private static long key = 0;

	public GioneeStatisticUtils() {

	}
	
	/**
	 * 记录一条带时间戳的统计事件，等待上报
	 * @param eventID
	 */
	public static void postCoverEvent(int eventID) {
		Log.i(TAG, "-------------------postCoverEvent eventID=" + eventID);
		long timeStamp = System.currentTimeMillis();

		String timeStampAndEventID = timeStamp + "::" + eventID;
		// The counter is pre-incremented, so the first key is 1, and it is never reset, so keys
		// stay distinct even after the map is cleared.
		key++;
		statisticMap.put(key, timeStampAndEventID); 
	}

	public static void pushEventToGioneeServer() {

		Log.i(TAG, "-------------------map size ="+statisticMap.size());
		String url = "";
		// The flag picks the endpoint: true selects the first host, false the host prefixed with
		// "t-".
		if (OnlineUtil.readCommunicationEnvironment()) {
			url = "https://musiclog.example/data/uploadLog";
		} else {
			url = "https://t-musiclog.example/data/uploadLog";
		}
		Log.i(TAG, "" + OnlineUtil.readCommunicationEnvironment());

		String response = null;
		try {
			JSONArray contentArray = new JSONArray();
			Iterator iter = statisticMap.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry<Long, String> entry =  (Map.Entry<Long, String>) iter.next(); 
				String timeStampAndEventIDStr = entry.getValue().toString();
				// Example: a stored value "1000::100007" splits into index 0, the timestamp, sent
				// as "t", and index 1, the event ID, sent as "e"; "v" is always an empty object.
				String[] timeStampAndEventID = timeStampAndEventIDStr.split("::");
				Log.d(TAG, "===========timeStamp and eventID="
						+ timeStampAndEventID[0] + "/"
						+ timeStampAndEventID[1]);

				JSONObject obj = new JSONObject();
				obj.put("e", timeStampAndEventID[1]);
				obj.put("t", timeStampAndEventID[0]);
				obj.put("v", new JSONObject());

				contentArray.put(obj);
			}

			// With no buffered events, nothing is posted.
			if(contentArray.length() == 0){
				return;
			}
			
			JSONObject contentObj = new JSONObject();
			contentObj.put("u", DeviceUtil.getUID());
			contentObj.put("i", DeviceUtil.getIMEI());
			contentObj.put("v", DeviceUtil.getVersionName());
			contentObj.put("m", DeviceUtil.getPhoneVersion());
			contentObj.put("data", contentArray);
			Log.d(TAG, "-----------contentStr ==" + contentObj.toString());
			response = OnlineUtil.getJSONByHttpPost(GnMusicApp.getInstance(),
					url, contentObj.toString(), "POST");
			
			// The map is cleared once the POST call returns, whatever the response; a
			// JSONException skips this line, so the events stay buffered for the next upload.
			statisticMap.clear();
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
			e.printStackTrace();
		}
		Log.d(TAG, "-----------response ==" + response);
	}

}
