/*
 * Describes one music board for display: its id, title, type, counts, colours, image URLs,
 * optional local resource ids and track list, all held in mutable fields with plain accessors.
 * Identity rests on the board id alone. equals compares ids and hashCode parses the id as an
 * integer, so two items with the same id count as the same entry in hash-based collections even if
 * every other field differs. createFrom builds an item from a server TopListEntity, and toString
 * renders most fields as text.
 */
package com.android.music;

import com.android.music.onlineserver.TrackInfoItem;
import com.obtatec.music.server.entity.TopListEntity;

import java.util.List;

public class BoardItem {
    private static final String TAG = "BoardItem";
    private String mBoardId = null;
    private String mBoardBackgroundPath = null;
    private String mBoardTitle = null;
    private String mBoardType = null;
    private String mPlayedNumbers = null;
    private String mPereferedNumbers = null;
    private String mLastUpdateTime = null;
    /**
     * Used by setBackgroundUrl and getBackgroundUrl. It is separate from mBoardBackgroundPath,
     * which has its own accessors and which createFrom does not fill.
     */
    private String mBoardBgUrl = null;
    private String mUserIconUrl = null;
    private String mBoardDiscription = null;
    private String mBoardReferee = null;
    private String mBoardCoverUrl = null;
    /**
     * Both local resource fields hold -1 until a setter stores a value, so the getters return -1
     * for an item built by createFrom.
     */
    private int mBoardLocalBackground = -1;
    private int mBoardLocalCoverBg = -1;
    private int mBoardDisplayTitle = 1;
    private String mBoardSmallPicUrl = null;
    private String mStartColor = null;
    private String mEndColor = null;
    private String mLabel = null;
    private String mUpdateReminder = null;
    private String mListenerNum = null;
    private String mBoardDate = null;
    // Default Picture VersionCode ;
    private int mBoardPicVersion = 0;
    /**
     * Defaults to 1; createFrom overwrites it with the entity's content-source value.
     */
    private int mSongListDataFrom = 1;
    /**
     * Null until setMusicList is called; no method here creates an empty list.
     */
    private List<TrackInfoItem> mMusicList;

    public String getBoardDate() {
        return mBoardDate;
    }

    public void setBoardDate(String mBoardDate) {
        this.mBoardDate = mBoardDate;
    }

    /**
     * Stores the caller's list reference as given, and getMusicList returns that same object, so
     * later changes made through either reference are seen by both.
     */
    public void setMusicList(List<TrackInfoItem> list) {
        mMusicList = list;
    }

    public List<TrackInfoItem> getMusicList() {
        return this.mMusicList;
    }

    public int getSongListDataFrom() {
        return mSongListDataFrom;
    }

    public void setSongListDataFrom(int songListDataFrom) {
        this.mSongListDataFrom = songListDataFrom;
    }

    public void setBoardCoverUrl(String url) {
        this.mBoardCoverUrl = url;
    }

    public String getBoardCoverUrl() {
        return this.mBoardCoverUrl;
    }

    public void setBoardId(String id) {
        this.mBoardId = id;
    }

    public String getBoardId() {
        return this.mBoardId;
    }

    public void setBoardBackgroundPath(String backgroundPath) {
        this.mBoardBackgroundPath = backgroundPath;
    }

    public String getBoardBackgroundPath() {
        return this.mBoardBackgroundPath;
    }

    public void setBoardTitle(String title) {
        this.mBoardTitle = title;
    }

    public String getBoardTitle() {
        return this.mBoardTitle;
    }

    public void setBoardType(String type) {
        this.mBoardType = type;
    }

    public String getBoardType() {
        return this.mBoardType;
    }

    public void setPlayedNumbers(String number) {
        this.mPlayedNumbers = number;
    }

    public String getPlayedNumbers() {
        return this.mPlayedNumbers;
    }

    public void setPreferedNumber(String number) {
        this.mPereferedNumbers = number;
    }

    public String getPreferedNumber() {
        return this.mPereferedNumbers;
    }

    public void setLastUpdateTime(String time) {
        this.mLastUpdateTime = time;
    }

    public String getLastUpdateTime() {
        return this.mLastUpdateTime;
    }

    public void setBackgroundUrl(String url) {
        this.mBoardBgUrl = url;
    }

    public String getBackgroundUrl() {
        return this.mBoardBgUrl;
    }

    public void setUserIconUrl(String url) {
        this.mUserIconUrl = url;
    }

    public String getUserIconUrll() {
        return this.mUserIconUrl;
    }

    public void setBoardDiscription(String description) {
        this.mBoardDiscription = description;
    }

    public String getBoardDiscription() {
        return this.mBoardDiscription;
    }

    public void setBoardReferee(String referee) {
        this.mBoardReferee = referee;
    }

    public String getBoardReferee() {
        return this.mBoardReferee;
    }

    public String getBoardSmallPicUrl() {
        return mBoardSmallPicUrl;
    }

    public void setBoardSmallPicUrl(String mBoardSmallPicUrl) {
        this.mBoardSmallPicUrl = mBoardSmallPicUrl;
    }

    public String getStartColor() {
        return mStartColor;
    }

    public void setStartColor(String mStartColor) {
        this.mStartColor = mStartColor;
    }

    public String getEndColor() {
        return mEndColor;
    }

    public void setEndColor(String mEndColor) {
        this.mEndColor = mEndColor;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mIsTopList) {
        this.mLabel = mIsTopList;
    }

    public String getListenerNum() {
        return mListenerNum;
    }

    public void setListenerNum(String mListenerNum) {
        this.mListenerNum = mListenerNum;
    }

    public int getBoardLocalBackground() {
        return mBoardLocalBackground;
    }

    public void setBoardLocalBackground(int resId) {
        mBoardLocalBackground = resId;
    }

    public int getBoardLocalCoverBg() {
        return mBoardLocalCoverBg;
    }

    public void setBoardLocalCoverBg(int resId) {
        mBoardLocalCoverBg = resId;
    }

    public int getBoardPicVersion() {
        return mBoardPicVersion;
    }

    public void setBoardPicVersion(int mBoardPicVersion) {
        this.mBoardPicVersion = mBoardPicVersion;
    }

    /**
     * True only when o is a BoardItem whose id is non-null and equal to this item's id. If this
     * item's id is null, id.equals returns false. Titles, URLs and all other fields are ignored,
     * so two items with the same id but different contents compare equal.
     */
    public boolean equals(Object o) {
        if (o instanceof BoardItem) {
            String id = ((BoardItem) o).getBoardId();
            return id != null && id.equals(mBoardId);
        }
        return false;
    }

    /**
     * Parses the id as a decimal int, so equal ids hash alike: "42" gives 42 and a null id gives
     * -1. A non-numeric or out-of-range id such as "abc" throws NumberFormatException instead of
     * returning a hash, so such items cannot go into hash-based collections.
     */
    @Override
    public int hashCode() {
        return mBoardId == null ? -1 : Integer.parseInt(mBoardId);
    }

    /**
     * Returns null for a null entity. Only the id, name, description, content source and type are
     * set, and the type is always "1". The entity's cover image URL goes into the background URL,
     * not mBoardCoverUrl. All other fields keep their defaults, including -1 for both local
     * resource ids and a null track list.
     */
    public static BoardItem createFrom(TopListEntity data) {
        if (data == null) {
            return null;
        }

        BoardItem item = new BoardItem();
        item.setBoardId(data.getId());
        item.setBoardTitle(data.getName());
        item.setBackgroundUrl(data.getCoverImageUrl());
        item.setBoardDiscription(data.getDescription());
        item.setBoardType("1");
        item.setSongListDataFrom(data.getGetContentFrom());
        return item;
    }

    /**
     * Leaves out mBoardDate and the track list but shows every other instance field; string values
     * are wrapped in single quotes, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "BoardItem{" +
                "mBoardId='" + mBoardId + '\'' +
                ", mBoardBackgroundPath='" + mBoardBackgroundPath + '\'' +
                ", mBoardTitle='" + mBoardTitle + '\'' +
                ", mBoardType='" + mBoardType + '\'' +
                ", mPlayedNumbers='" + mPlayedNumbers + '\'' +
                ", mPereferedNumbers='" + mPereferedNumbers + '\'' +
                ", mLastUpdateTime='" + mLastUpdateTime + '\'' +
                ", mBoardBgUrl='" + mBoardBgUrl + '\'' +
                ", mUserIconUrl='" + mUserIconUrl + '\'' +
                ", mBoardDiscription='" + mBoardDiscription + '\'' +
                ", mBoardReferee='" + mBoardReferee + '\'' +
                ", mBoardCoverUrl='" + mBoardCoverUrl + '\'' +
                ", mBoardLocalBackground=" + mBoardLocalBackground +
                ", mBoardLocalCoverBg=" + mBoardLocalCoverBg +
                ", mBoardDisplayTitle=" + mBoardDisplayTitle +
                ", mBoardSmallPicUrl='" + mBoardSmallPicUrl + '\'' +
                ", mStartColor='" + mStartColor + '\'' +
                ", mEndColor='" + mEndColor + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mUpdateReminder='" + mUpdateReminder + '\'' +
                ", mListenerNum='" + mListenerNum + '\'' +
                ", mBoardPicVersion=" + mBoardPicVersion +
                ", mSongListDataFrom=" + mSongListDataFrom +
                '}';
    }
}
