/*
 * Plain holder for song-board request parameters, with one getter and one setter per field and no
 * validation.
 */
package com.android.music;

public class RequestSongBoardParam {
	private int mRequestBoardCount = 8;// 每次更新的数量
	/**
	 * Author id and last update time start as empty strings and change only through their setters.
	 */
	private String mAuthorId = "";
	private String mLastUpdateTime = "";
	/**
	 * -1 until setQueryType is called; mSongBoardId starts at 0 and mTagType at 0.
	 */
	private int mQueryType = -1;
	private int mSongBoardId;
	private int mTagType = 0;
	/**
	 * Requests start at index 0 unless setRequestBeginIndex changes it.
	 */
	private int mRequestBeginIndex = 0;

	public void setRequestTagType(int count) {
		mTagType = count;
	}

	public int getRequestTagType() {
		return mTagType;
	}

	public void setRequestBeginIndex(int index) {
		mRequestBeginIndex = index;
	}

	public int getRequestBeginIndex() {
		return mRequestBeginIndex;
	}

	public void setRequestBoardCount(int count) {
		mRequestBoardCount = count;
	}

	public int getRequestBoardCount() {
		return mRequestBoardCount;
	}

	public void setAuthorId(String authorId) {
		mAuthorId = authorId;
	}

	public String getAuthorId() {
		return mAuthorId;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		mLastUpdateTime = lastUpdateTime;
	}

	public String getLastUpdateTime() {
		return mLastUpdateTime;
	}

	public void setSongBoardId(int songboardid) {
		mSongBoardId = songboardid;
	}

	public int getSongBoardId() {
		return mSongBoardId;
	}

	public void setQueryType(int querytype) {
		mQueryType = querytype;
	}

	public int getQueryType() {
		return mQueryType;
	}
}
