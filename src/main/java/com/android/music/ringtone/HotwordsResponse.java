/*
 * Public fields for a hot-search result: code, message, total count and words.
 */
package com.android.music.ringtone;

import java.util.ArrayList;

/**
 * 热点搜索返回的结果类
 * 
 */
public class HotwordsResponse {

	public String mResCode;
	public String mResMsg;
	public String mTotalCount;
	/**
	 * 热点搜索返回的结果
	 */
	public ArrayList<String> mHotWords;

}
