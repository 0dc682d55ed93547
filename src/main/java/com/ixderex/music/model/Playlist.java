/*
 * Describes one playlist category and the station items it lists, built from a JSON response.
 * parse runs the base header check, then collects items from response.docs. When docs is an
 * object, its "stations" array is parsed; when docs is an array, the "stations" of each element
 * are concatenated. The category fields are then read from whichever object json points to last.
 * toString and calculateMemSize fold in each item's own output.
 */
package com.ixderex.music.model;

import com.ixderex.music.helper.JSONHelper;
import com.ixderex.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌曲列表（数据描述）
 */
public class Playlist extends BaseObject {

    private static final String JPG_320X320_PLAYLIST = "JPG-320X320-STATION";
    private static final String JPG_600X600_PLAYLIST = "JPG-600X600-STATION";
    private static final String JPG_NXN_PLAYLIST = "JPG-NXN-STATION";

    /** 该ID用于区别List */
    private int mId;
    private String mCode;
    private String mType;
    private String mName;
    private String mDescription;
    private String mPic;
    /**
     * Count and more-pages flag, read from the "total" and "havemore" keys of the object json ends
     * on.
     */
    private int mTotal;
    private int mHavemore;
    /**
     * Stays null unless docs is an object with "stations" or docs is an array; setItems can
     * replace it.
     */
    private List<PlaylistItems> mItems;
    
    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getHavemore() {
        return mHavemore;
    }

    public int getId() {
        return mId;
    }

    public List<PlaylistItems> getItems() {
        return mItems;
    }

    public String getName() {
        return mName;
    }

    public String getPic() {
        return mPic;
    }

    public int getTotal() {
        return mTotal;
    }

    public String getType() {
        return mType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void parse(JSONObject json) {
        
        // When the base-class header check returns true, nothing else is parsed.
        if(json.has("responseHeader")){
            if(parserResponseHeader(json))
            return;
        }
        
        if (json.has("response")) {
            JSONObject response = json.optJSONObject("response");
            if(response != null){
                Object docs = response.opt("docs");
                if(docs instanceof JSONObject){
                    json = (JSONObject) docs;
                    // A docs object both supplies the stations and becomes the source of the
                    // category fields below.
                    if(json.has("stations")){
                        JSONArray playlistArray = json.optJSONArray("stations");
                        mItems = new JSONHelper<PlaylistItems>().parseJSONArray(playlistArray, new PlaylistItems());
                    }
                }else if(docs instanceof JSONArray){
                    // For an array, items from every element's "stations" are appended in order,
                    // and empty results are skipped. For example, two elements with 3 stations
                    // each give 6 items.
                    JSONArray tempArray = (JSONArray) docs;
                    mItems = new ArrayList<PlaylistItems>();
                    final int MAX_COUNT = tempArray.length();
                    for(int i = 0; i < MAX_COUNT ; i++){
                        // json is reassigned on every pass, so the category fields are read from
                        // the last array element; an empty array leaves json at the top-level
                        // object.
                        json = tempArray.optJSONObject(i);
                        if(json.has("stations")){
                            JSONArray playlistArray = json.optJSONArray("stations");
                            List<PlaylistItems> itemsList = new JSONHelper<PlaylistItems>().parseJSONArray(playlistArray, new PlaylistItems());
                            if(! CollectionUtil.isEmpty(itemsList)){
                                mItems.addAll(itemsList);
                            }
                        }
                    }
                }
            }
        }

        // Read from docs, from the last docs element, or from the top-level object when there is
        // no response.
        mId = json.optInt("categoryID");
        mCode = json.optString("categoryCode");
        mType = json.optString("categoryType");
        mName = json.optString("name");
        mDescription = json.optString("description");
        // The cover uses the 600x600 station key through the base-class getImagePath.
        mPic = getImagePath(json,JPG_600X600_PLAYLIST);
        mTotal = json.optInt("total");
        mHavemore = json.optInt("havemore");
    }

    public void setHavemore(int mHavemore) {
        this.mHavemore = mHavemore;
    }

    public void setItems(List<PlaylistItems> items) {
        this.mItems = items;
    }

    public void setTotal(int mtotal) {
        this.mTotal = mtotal;
    }

    /**
     * Scalar fields are appended directly after one another; the item list follows on a new line
     * and shows each item's own toString.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        /** format model */
        sb.append("Playlist ");
        sb.append("[");
        sb.append("mErrorCode=");
        sb.append(mErrorCode);
        sb.append(", ");
        sb.append("mErrorDescription=");
        sb.append(mErrorDescription);

        /** element */
        sb.append("mId=");
        sb.append(mId);
        sb.append("mCode=");
        sb.append(mCode);
        sb.append("mType=");
        sb.append(mType);
        sb.append("mName=");
        sb.append(mName);
        sb.append("mDescription=");
        sb.append(mDescription);
        sb.append("mPic=");
        sb.append(mPic);
        sb.append("mTotal=");
        sb.append(mTotal);
        sb.append("mHavemore=");
        sb.append(mHavemore);

        /** element array/list */
        sb.append(", \r\n");
        sb.append("mItems=");
        sb.append(mItems);

        /** final symbol of model */
        sb.append("]");

        /** next line */
        sb.append("\r\n");

        return sb.toString();
    }

    /**
     * Counts 4 each for mId, mTotal and mHavemore, plus the string lengths, plus each non-null
     * item's own estimate. Null entries in mItems are skipped.
     */
    public long calculateMemSize() {
        long memSize = 0;
        memSize += 4;
        memSize += mCode == null ? 0 : mCode.length();
        memSize += mType == null ? 0 : mType.length();
        memSize += mName == null ? 0 : mName.length();
        memSize += mDescription == null ? 0 : mDescription.length();
        memSize += mPic == null ? 0 : mPic.length();
        memSize += 4;//mTotal
        memSize += 4;//mHavemore
        if (!CollectionUtil.isEmpty(mItems)) {
            for (PlaylistItems playlistItems : mItems) {
                if (playlistItems != null)
                    memSize += playlistItems.calculateMemSize();
            }
        }
        return memSize;
    }
}
