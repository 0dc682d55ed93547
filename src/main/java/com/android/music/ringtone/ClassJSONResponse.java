/*
 * Plain data holder with two public string fields, mListId and mListName.
 */
package com.android.music.ringtone;

public class ClassJSONResponse {
	public String mListId;
	public String mListName;
}
