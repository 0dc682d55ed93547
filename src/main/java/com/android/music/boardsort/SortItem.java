/*
 * Holds one subcategory's id, numeric child id and display tag; toString prints only the id and
 * tag, in the form "-- id -- tag".
 */
package com.android.music.boardsort;

public class SortItem {

	/**
	 * Unlike the string fields, this id is not printed by toString and stays 0 until it is set.
	 */
	private int mBoardChildId;
	private String mBoardChildTag;
	private String mId;
	
    public SortItem() {

	}
    
    @Override
    public String toString() {
        return "-- " + mId + " -- " + mBoardChildTag;
    }
    
    public void setSubItemId(String id) {
        mId = id;
    }
    
    public String getSubItemId() {
        return mId;
    }
    
    /**
     * Returns the same field as getBoardChildTag; there is no separate name field.
     */
    public String getSubItemName() {
    	return mBoardChildTag;
    }

    public void setBoardChildTag(String boardchildtag) {
    	mBoardChildTag = boardchildtag;
    }
    
    public String getBoardChildTag() {
        return mBoardChildTag;
    }
    
    public void setBoardChildId(int boardchildid) {
    	mBoardChildId = boardchildid;
    }
    
    public int getBoardChildId() {
        return mBoardChildId;
    }
    
}
