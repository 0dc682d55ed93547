/*
 * Holds one ordered-list reply: result code, message, total count as text, and ring items.
 */
package com.android.music.unicom;

import java.util.List;

public class UnicomRingJSONResponse {
	public String mResultCode;
	public String mResultMsg;
	public String mTotalCount;
	public List mRingList;

}
