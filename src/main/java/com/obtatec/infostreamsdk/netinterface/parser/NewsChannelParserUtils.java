/*
 * Builds NewsChannelBean objects from the channel list reply through the inherited parseJson,
 * served by one lazily created shared instance.
 */
package com.obtatec.infostreamsdk.netinterface.parser;

import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsChannelParserUtils extends BaseJsonPraserUtils<NewsChannelBean>{
	
	private static NewsChannelParserUtils sInstance;
	
	private NewsChannelParserUtils() {
		
	}
	
	public static NewsChannelParserUtils getInstance() {
		if (sInstance == null) {
			synchronized (NewsChannelParserUtils.class) {
				if (sInstance == null) {
					sInstance = new NewsChannelParserUtils();
				}
			}
		}
		return sInstance;
	}
	
	@Override
	public NewsChannelBean creatBean(String res) throws JSONException {
		// A missing name or type makes getString throw, which the base loop passes up, failing the
		// whole list; suggest and position default to 0 when absent, so a channel without suggest
		// is not opened.
		JSONObject j = new JSONObject(res);
		NewsChannelBean newsTagBean = new NewsChannelBean();
		newsTagBean.setName(j.getString("name"));
		newsTagBean.setTabId(j.getString("type"));
		newsTagBean.setIsOpened((j.optInt("suggest") == 1) ? true : false);
		newsTagBean.setPosition(j.optInt("position"));
		return newsTagBean;
	}

}
