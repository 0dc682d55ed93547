/*
 * Holds one ad's app id, gn_ad value, three tracker lists and download URL, and serializes them to
 * JSON under the key constants. These are the same keys DownLoadAdReceiver reads from its source
 * extra. The attached ad info is kept for callers but never written to the JSON.
 */
package com.obtatec.ad.sdkbase.core.gamehallcustomized;

import com.obtatec.ad.sdkbase.common.AbsAd;

import org.json.JSONObject;

/**
 * 广告基本数据信息
 */

public class Source {
	/**
	 * Keys shared with DownLoadAdReceiver; renaming APPID, CLICK or either tracker key breaks the
	 * parsing there.
	 */
	public static final String APPID = "appid";
	public static final String GN_AD = "gn_ad";
	public static final String CLICK = "click";
	public static final String START_DOWNLOADED_TRACKER = "startloadedTracker";
	public static final String DOWNLOADED_TRACKER = "downloadedTracker";
	public static final String DOWNLOAD_URL = "adDownUrl";

	// Id
	private String mAppid;
	private String mGnAd;
	private String mClickTracker;
	private String mStartloadedTracker;
	private String mDownloadedTracker;
	private String mDownloadUrl;

	private AbsAd.Ad mAdinfo;

	public String getDownloadedTracker() {
		return mDownloadedTracker;
	}

	public void setDownloadedTracker(String monitorTracker) {
		this.mDownloadedTracker = monitorTracker;
	}

	public String getStartloadedTracker() {
		return mStartloadedTracker;
	}

	public void setStartloadedTracker(String monitorTracker) {
		this.mStartloadedTracker = monitorTracker;
	}

	public String getClickTracker() {
		return mClickTracker;
	}

	public void setClickTracker(String monitorTracker) {
		this.mClickTracker = monitorTracker;
	}

	public String getAppid() {
		return mAppid;
	}

	public void setAppid(String appid) {
		this.mAppid = appid;
	}

	public String getGnAd() {
		return mGnAd;
	}

	public void setGnAd(String gnAd) {
		this.mGnAd = gnAd;
	}


	public void setAdinfo(AbsAd.Ad mAdinfo) {
		this.mAdinfo = mAdinfo;
	}

	public AbsAd.Ad getAdinfo() {
		return mAdinfo;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.mDownloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	/**
	 * Fields left null are omitted, since org.json removes a key when put is given null, and the
	 * receiver's getString then throws for a missing tracker key. Exceptions are printed and the
	 * partly filled object is returned.
	 */
	public JSONObject toJsonObject() {
		JSONObject object = new JSONObject();

		try {
			object.put(APPID, getAppid());
			object.put(GN_AD, getGnAd());
			object.put(CLICK, getClickTracker());
			object.put(START_DOWNLOADED_TRACKER, getStartloadedTracker());
			object.put(DOWNLOADED_TRACKER, getDownloadedTracker());
			object.put(DOWNLOAD_URL, getDownloadUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public String toString() {
		// Returns the JSON text, in the form DownLoadAdReceiver parses from its source extra.
		return toJsonObject().toString();
	}
}
