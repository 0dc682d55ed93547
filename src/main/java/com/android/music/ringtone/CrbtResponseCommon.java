/*
 * Base response type: parsed element values live in mInfoMap keyed by element name, mKeys lists
 * which names to collect, and the getters read resCode and resMsg from that map.
 */
package com.android.music.ringtone;

import java.util.HashMap;

public class CrbtResponseCommon  implements ResponseInterface {
	
	//规定成功的返回码
	private static final String SUCCESS_CODE = "000000";
	protected String[] mKeys = {"resCode", "resMsg"};
	protected String mResCode;
	protected String mResMsg;
	protected HashMap<String, String> mInfoMap = new HashMap<String, String>();

	public String[] getResKey() {
		// Returns a copy so callers cannot alter a subclass's key list.
		return mKeys == null ? null : mKeys.clone();
	}

	public HashMap<String, String> getResInfo() {
		return mInfoMap;
	}

	@Override
	public String getResCode() {
		return mInfoMap.get("resCode");
	}

	@Override
	public String getResMsg() {
		return mInfoMap.get("resMsg");
	}

	public boolean requestSuccess() {
		String code = getResCode();
		return code != null ? code.equals(SUCCESS_CODE) : false;
	}
}
