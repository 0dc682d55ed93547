/*
 * Holds one top-level category: its id, tag text, numeric parent id, picture address and the list
 * of SortItem children shown under it.
 */
package com.android.music.boardsort;

import java.util.List;

public class BoardSortItem {

	/**
	 * The string fields start as empty strings, so toString never prints null for them unless a
	 * setter is given null.
	 */
	private String mId = ""; // id
	private String mBoardParentTag = ""; // NetEase cloud music, original, concerts, technician SP...
	private int mBoardParentId;
	private String mPicUrl = ""; // PicUrl
	
	private List<SortItem> mList;

	public BoardSortItem() {

	}
	
    @Override
    public String toString() {
    	// The header joins id, tag and picture address; mBoardParentId is not printed. When the
    	// child list is null, only the header is returned, without the closing rule.
    	StringBuilder sb = new StringBuilder("---- " + mId + " ---- " + mBoardParentTag + " ---- " + mPicUrl + "\n");
    	
		if (mList != null) {
			for (SortItem item : mList) {
				sb.append(item.toString()).append("\n");
			}
			
			sb.append("-------------------------------------------------------------");
		}
    	
    	return sb.toString();
    }

	public void setBoardSortItemId(String id) {
		mId = id;
	}

	public String getBoardSortItemId() {
		return mId;
	}

	public void setBoardParentTag(String boardparenttag) {
		mBoardParentTag = boardparenttag;
	}

	public String getBoardParentTag() {
		return mBoardParentTag;
	}

	public void setBoardParentId(int boardparenrid) {
		mBoardParentId = boardparenrid;
	}

	public int getBoardParentId() {
		return mBoardParentId;
	}

	public void setSortList(List<SortItem> list) {
		mList = list;
	}

	public List<SortItem>getSortList() {
		return mList;
	}
	public String getPicUrl() {
		return mPicUrl;
	}

	public void setPicUrl(String mPicUrl) {
		this.mPicUrl = mPicUrl;
	}

}
