/*
 * Groups the response types for ringtone requests; each nested class sets mKeys to the XML element
 * names it wants stored in mInfoMap, and adds typed getters over that map. Prices are parsed as
 * integers and divided by 100 into yuan, so integer division drops the remainder.
 */
package com.android.music.ringtone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 封装每个请求的返回值。
 * 
 */
public class CmccCrbtResponse {

	public static class CrbtOpenCheckResponse extends CrbtResponseCommon {

		private static final String CUSTOM = "000000";//客户已开通彩铃

		public CrbtOpenCheckResponse() {
			mKeys = new String[] { "customprice", "description", "resCode",
					"resMsg" };
		}

		public int getPrice() {
			// Returned when the response has no customprice entry.
			int defaultPrice = 5;
			String price = mInfoMap.get("customprice");
			if (price != null) {
				// Integer.valueOf throws NumberFormatException on non-numeric text; "550" gives 5.
				return Integer.valueOf(price) / 100;//返回给上层调用的用元单位
			} else {
				return defaultPrice;
			}
		}

		public boolean CrbtOpened() {
			String code = getResCode();
			return code != null ? code.equals(CUSTOM) : false;
		}
	}

	public static class SteamQueryResponse extends CrbtResponseCommon {

		public SteamQueryResponse() {
			mKeys = new String[] { "streamUrl", "resCode", "resMsg" };
		}

		public String getStreamUrl() {
			return mInfoMap.get("streamUrl");
		}

	}

	public static class CrbtPrelistenResponse extends CrbtResponseCommon {

		public CrbtPrelistenResponse() {
			mKeys = new String[] { "streamUrl", "invalidDate", "price",
					"mobile", "resCode", "resMsg" };
		}

		public String getStreamUrl() {
			return mInfoMap.get("streamUrl");
		}

		/**
		 * Returns null when the entry is absent, and the raw string unchanged when parsing fails.
		 */
		public String getInvalidDate() {
			String date = mInfoMap.get("invalidDate");
			if (date != null) {
				SimpleDateFormat format = new SimpleDateFormat("yyyymmdd");
				try {
					Date formatDate = format.parse(date);
					format.applyPattern("yyyy-mm-dd");
					date = format.format(formatDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return date;
		}

		public int getPrice() {
			String price = mInfoMap.get("price");
			if (price != null) {
				return Integer.valueOf(price) / 100;//返回给上层调用的用元单位
			} else {
				// A missing price entry reads as 0, unlike the open-check default of 5.
				return 0;
			}
		}

		public String getMobileNum() {
			return mInfoMap.get("mobile");
		}
	}
}
