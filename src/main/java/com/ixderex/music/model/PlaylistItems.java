/*
 * Holds one station or sub-playlist entry parsed from a JSON object: its id, title, two cover
 * sizes, counters, description, author and date. parse reads category-style keys first. When
 * "stationid" is present, it replaces the id with the station id and parses "tags" into a Genre
 * list through JSONHelper. The remaining members are getters, a few setters, a debug toString and
 * a size estimate used by Playlist.calculateMemSize.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 子歌单 --每个item
 */
public class PlaylistItems extends BaseObject {

    protected final static String JPG_320X320_PLAYLIST = "JPG-320X320-STATION";
    protected final static String JPG_600X600_PLAYLIST = "JPG-600X600-STATION";
    protected final static String JPG_NXN_PLAYLIST = "JPG-NXN-STATION";

    /**
     * Holds "categoryID" unless the entry has "stationid", which then overrides it.
     */
    protected String mListid;
    protected int mListenum;
    protected int mCollectnum;
    protected String mTitle;
    protected String mPic_300;
    protected String mTag;
    protected String mPic_w300;
    protected int mWidth;
    protected int mHeight;
    protected int mLikeCount;
    protected String mDescription;
    protected String mLibraryID;
    protected String mAuthor;
    protected String mModifyDate;
    /**
     * Set only when parse sees "stationid", or through setGenres; otherwise it keeps its earlier
     * value.
     */
    protected List<Genre> genres;

    public String getAuthor() {
        return mAuthor;
    }

    public int getCollectnum() {
        return mCollectnum;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public int getListenum() {
        return mListenum;
    }

    public String getListid() {
        return mListid;
    }

    public String getModifyDate() {
        return mModifyDate;
    }

    public String getPic_300() {
        return mPic_300;
    }

    public String getPic_w300() {
        return mPic_w300;
    }

    public String getTag() {
        return mTag;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    protected void parse(JSONObject json) {
        // optString returns "" for missing keys, so the string fields become empty rather than
        // null after parse.
        mListid = json.optString("categoryID");
        mTitle = json.optString("name");
        mLibraryID = json.optString("libraryID");
        // mPic_300 reads the 320x320 station image and mPic_w300 reads the 600x600 one, both
        // through the base-class getImagePath.
        mPic_300 = getImagePath(json,JPG_320X320_PLAYLIST);
        
        mPic_w300 = getImagePath(json,JPG_600X600_PLAYLIST);
        
        mTag = json.optString("tag");
        // Width and height are not read from JSON and are reset to 0 on every parse.
        mWidth = 0;
        mHeight = 0;
        mListenum = json.optInt("listenCount");
        // The key is read exactly as spelled in the data, "favorivateCount".
        mCollectnum = json.optInt("favorivateCount");
        mLikeCount = json.optInt("likeCount");
        mDescription = json.optString("description");
        mModifyDate = json.optString("modifydate");
        mAuthor = json.optString("author");
        // Station entries take their id from "stationid" as an int turned into text, and their
        // genres from the "tags" array.
        if (json.has("stationid")) {
            mListid = String.valueOf(json.optInt("stationid"));
            JSONArray tagsJSONArray = json.optJSONArray("tags");
            genres = new JSONHelper<Genre>().parseJSONArray(tagsJSONArray,new Genre());
        }
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public void setCollectnum(int mCollectnum) {
        this.mCollectnum = mCollectnum;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    public void setLikeCount(int mLikeCount) {
        this.mLikeCount = mLikeCount;
    }

    public void setListId(String listId) {
        this.mListid = listId;
    }

    public void setListenum(int mListenum) {
        this.mListenum = mListenum;
    }

    public void setPic_w300(String mPic_w300) {
        this.mPic_w300 = mPic_w300;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Lists the scalar fields, separated by commas, after the inherited error code and
     * description; genres are not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        /** format model */
        sb.append("PlaylistItems ");
        sb.append("[");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", ");
        sb.append("mErrorDescription=");
        sb.append(mErrorDescription);

        /** element */
        sb.append(", ");
        sb.append("mListid=");
        sb.append(mListid);
        sb.append(", ");
        sb.append("mListenum=");
        sb.append(mListenum);
        sb.append(", ");
        sb.append("mCollectnum=");
        sb.append(mCollectnum);
        sb.append(", ");
        sb.append("mTitle=");
        sb.append(mTitle);
        sb.append(", ");
        sb.append("mPic_300=");
        sb.append(mPic_300);
        sb.append(", ");
        sb.append("mTag=");
        sb.append(mTag);
        sb.append(", ");
        sb.append("mPic_w300=");
        sb.append(mPic_w300);
        sb.append(", ");
        sb.append("mWidth=");
        sb.append(mWidth);
        sb.append(", ");
        sb.append("mHeight=");
        sb.append(mHeight);
        sb.append(", ");
        sb.append("mLikeCount=");
        sb.append(mLikeCount);
        sb.append(", ");
        sb.append("mDescription=");
        sb.append(mDescription);
        sb.append(", ");
        sb.append("mLibraryID=");
        sb.append(mLibraryID);
        sb.append(", ");
        sb.append("mAuthor=");
        sb.append(mAuthor);
        sb.append(", ");
        sb.append("mModifyDate=");
        sb.append(mModifyDate);

        /** final symbol of model */
        sb.append("]");

        /** next line */
        sb.append("\r\n");

        return sb.toString();
    }

    /**
     * Adds 4 for each of the five int fields, the length of each non-null string, and each genre's
     * own estimate. For example, mListid "12" and mTitle "Pop" with no genres give 2 + 3 + 20 =
     * 25.
     */
    public long calculateMemSize() {
        long memSize = 0;
        memSize += mListid == null ? 0 : mListid.length();
        memSize += 4;//mListenum
        memSize += 4;//mCollectnum
        memSize += 4;//mHeight
        memSize += mTitle == null ? 0 : mTitle.length();
        memSize += mPic_300 == null ? 0 : mPic_300.length();
        memSize += mTag == null ? 0 : mTag.length();
        memSize += mPic_w300 == null ? 0 : mPic_w300.length();
        memSize += 4;//mWidth
        memSize += 4;//mLikeCount
        memSize += mDescription == null ? 0 : mDescription.length();
        memSize += mLibraryID == null ? 0 : mLibraryID.length();
        memSize += mModifyDate == null ? 0 : mModifyDate.length();
        memSize += mAuthor == null ? 0 : mAuthor.length();
        if(genres!=null){
            for (Genre item : genres) {
                memSize += item.calculateMemSize();
            }
        }
        return memSize;
    }

    /**
     * Returns the value parsed from "libraryID", which has no setter here.
     */
    public String getmLibraryID() {
        return mLibraryID;
    }
}
