/*
 * Parses the news-stream reply into NewsBean objects: parseJson reads the data-level channel,
 * partner and refresh fields into the singleton's own fields, then parseNewsBeanData copies those
 * values onto each item it builds from the list array. Because those fields persist between calls,
 * a direct call to parseNewsBeanData uses the values from the last parseJson, and concurrent
 * parses on the one instance share them.
 */
package com.obtatec.infostreamsdk.netinterface.parser;

import android.text.TextUtils;

import com.obtatec.infostreamsdk.model.bean.NewsBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsStreamParserUtils extends BaseJsonPraserUtils<NewsBean> {

	private static NewsStreamParserUtils sInstance;
	
	private String mChannelId;
	private String mOtherPinId;
	private int mPartnerId;
	private String mRefreshType;
	
	private NewsStreamParserUtils() {
		
	}
	
	public static NewsStreamParserUtils getInstance() {
		if (sInstance == null) {
			synchronized (NewsStreamParserUtils.class) {
				if (sInstance == null) {
					sInstance = new NewsStreamParserUtils();
				}
			}
		}
		return sInstance;
	}
	
	public String getRefreshType() {
		return mRefreshType;
	}

	@Override
	public List<NewsBean> parseJson(String res) throws JSONException {
		// Unlike the base version this returns null, not an empty list, when the text is empty or
		// success is false; a successful reply with no items gives an empty list.
		List<NewsBean> list = null;
		if (!TextUtils.isEmpty(res)) {
			JSONObject json = null;
			json = new JSONObject(res);
			if (json.getBoolean("success")) {
				list = new ArrayList<NewsBean>();
				JSONObject jdata = json.getJSONObject("data");
				// These have to be set before getNewsBeans runs, since each item copies them.
				mChannelId = jdata.optString("selfpin");
				mPartnerId = jdata.optInt("partner");
				mOtherPinId = jdata.optString("otherpin");
				mRefreshType=jdata.optString("refreshtype");
				JSONArray array = jdata.optJSONArray("list");
				getNewsBeans(array, list);
			}
		}
		return list;
	}
	

	private void getNewsBeans(JSONArray array, List<NewsBean> list) throws JSONException {
		String newsJson = null;
		NewsBean news = null;
		if (array != null && array.length() != 0) {
			for (int i = 0; i < array.length(); i++) {
				newsJson = array.getString(i);
				JSONObject json = new JSONObject(newsJson);
				// An item that throws while being mapped is logged and skipped, but text that is
				// not a JSON object fails on the line above, outside the try, and aborts the whole
				// parse.
				try {
					news = parseNewsBeanData(json);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				list.add(news);
			}
		}
	}
	
	public NewsBean parseNewsBeanData(JSONObject json) throws JSONException {
		NewsBean n = new NewsBean();
		n.setTitle(json.optString("title"));
		n.setUrl(json.optString("url"));
		n.setStampTime(json.optLong("stamp_time"));
		n.setFormatTime(json.optString("format_time"));
		n.setOtherId(json.optString("other_id"));
		n.setItemForm(json.optString("item_form"));
		n.setOrgUrl(json.optString("orgurl"));
		n.setPV(json.optInt("pv"));
		n.setLabel(json.optString("label"));
		n.setCommentNum(json.optInt("commentNum"));
		n.setAdType(json.optInt("ad_type"));
		n.setSourceType(json.optString("type"));
		n.setStyleType(json.optInt("style_type"));
		n.setOtherAdId(json.optInt("otherad_id"));
		n.setWidth(json.optInt("width"));
		n.setHeight(json.optInt("height"));
		n.setOtherShow(json.optString("othershow"));
		n.setOtherClick(json.optString("otherclick"));
		n.setSelfShow(json.optString("selfshow"));
		n.setSelfClick(json.optString("selfclick"));
		n.setParts(getPartsValue(json.optJSONArray("parts")));
		JSONArray imageArray = json.optJSONArray("images");
		n.setImages(getImagesUrl(imageArray));
		// The update time is the moment of parsing, not a value from the server.
		n.setUpdateTime(System.currentTimeMillis());
		n.setTabId(mChannelId);
		n.setOtherTabId(mOtherPinId);
		n.setPartnerId(mPartnerId);
		n.setRefreshType(mRefreshType);
		n.setPosition(json.optInt("position"));
		n.setClickUrl(json.optString("click"));
		
		JSONObject video = json.optJSONObject("video");
		if(video != null) {
			n.setPlayCounts(video.optLong("play_count"));
			n.setPlayTimes(video.optLong("runtime"));
		}
		
		n.setAdmsGionee(json.optString("admsGionee"));
		n.setInteractionType(json.optInt("origin_type"));
		n.setAdMsIndex(json.optInt("admsindex"));
		n.setOrderPlace(json.optInt("set_top"));
		return n;
	}

	/**
	 * Returns the array's JSON text for storage, or null when it is missing or empty.
	 */
	private String getPartsValue(JSONArray array) throws JSONException {
		if (array == null || array.length() == 0) {
			return null;
		}
		return array.toString();
	}

	/**
	 * Returns null, not an empty list, for a missing or empty images array; each element is read
	 * as a string.
	 */
	private List<String> getImagesUrl(JSONArray array) throws JSONException {
		List<String> urls = null;
		if (array == null || array.length() == 0) {
			return urls;
		}
		urls = new ArrayList<String>();
		for (int i = 0, len = array.length(); i < len; i++) {
			urls.add(array.getString(i));
		}
		return urls;
	}

	/**
	 * Returns null; since parseJson is overridden, the base parsing loop that calls creatBean does
	 * not run for this class.
	 */
	@Override
	public NewsBean creatBean(String res) throws JSONException {
		return null;
	}

}
