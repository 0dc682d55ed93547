/*
 * Holds one operation entry as read from network JSON, where Gson maps the short @SerializedName
 * keys onto fields, or as built by the push constructor. JumpManager reads flowUrl, the parsed
 * link type, target name, target id and content to choose a jump. String fields start as "" rather
 * than null. The Parcelable methods carry a fixed subset of the fields between components, always
 * in one fixed order.
 */
package com.android.music.jumpmanage;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OperationItem implements Parcelable {
	// web string:0,album:1,billboard:2,author:3,setting:4,
	// feedback:5,dts effect:6,about:7
	public static final String LINK_TYPE_BROWSER 			= "0";
	public static final String LINK_TYPE_SONG_LIST 			= "1";
	public static final String LINK_TYPE_TOP_LIST 			= "2";
	public static final String LINK_TYPE_SINGER 			= "3";
	public static final String LINK_TYPE_SETTING 			= "4";
	public static final String LINK_TYPE_FEEDBACK 			= "5";
	public static final String LINK_TYPE_DTS 				= "6";
	public static final String LINK_TYPE_ABOUT 				= "7";
	public static final String LINK_TYPE_SEARCH 			= "8";
	public static final String LINK_TYPE_MUSIC_PLAYBACK 	= "9";
	public static final String LINK_TYPE_UPGRADE 			= "10";
	public static final String LINK_TYPE_THEME 				= "11";
	public static final String LINK_TYPE_APP_RECOMMENDATION	= "12";
	public static final String LINK_TYPE_AD					= "14";      //广告，可跳转到网页
	public static final String LINK_TYPE_SHOW 				= "15";
	public static final String LINK_TYPE_RADIO 				= "16";
	public static final String LINK_TYPE_MUSIC_RECOGNIZATION= "17";
	public static final String LINK_TYPE_APP 				= "18";
	
	/**
	 * NEED_SEARCH_NO and NEED_SEARCH_BADIDU share "1", so a searchType of "1" matches both sets of
	 * constants, and callers must know which meaning applies.
	 */
	public static final String NEED_SEARCH_NO 				= "1";   //不需要关键字匹配
	public static final String NEED_SEARCH_YES				= "0";   //需要关键字匹配
	
	public static final String NEED_SEARCH_BADIDU			= "1";
	public static final String NEED_SEARCH_CUCC				= "3";
	
	public static final String IS_PUSH_YES 						="1";
	public static final String IS_PUSH_NO  						="0";
	
	
	/**
	 * Position codes for where an item is shown; nothing in this class reads them.
	 */
	public static final String POSITION_HOME_PAGE = "0";
	public static final String POSITION_SONG_LIST = "1";
	public static final String POSITION_BANNER    = "2";
	public static final String POSITION_AD = "3";
	
	/**
	 * Gson fills these fields from the short JSON keys; a key absent from the JSON leaves the ""
	 * default in place.
	 */
	@SerializedName("tt")
	private String title = "";
	@SerializedName("tc")
    private String content = "";
    @SerializedName("lu")
    private String linkUrl = "";
    @SerializedName("lt")
    private String linkType = "";
    @SerializedName("ti")
    private String targetId = "";
    @SerializedName("tn")
    private String targetName = "";
    @SerializedName("is")
    private String searchType = "";
    private String imagePath = "";
    
    /**
     * Icon URI from net data. The small version.
     */
    @SerializedName("ius")
    private String smallIconUrl = "";
    
    /**
     * Icon URI from net data. The big version.
     */
    @SerializedName("iub")
    private String bigIconUrl = "";
    
    @SerializedName("sc")
    private String startColor = "";
    @SerializedName("mc")
    private String middleColor = "";
    @SerializedName("ec")
    private String endColor = "";
    @SerializedName("id")
    private String bannerId = "";
    /**
     * Stays -1 until setImageId stores an id; it is the only int written to the parcel.
     */
    private int imageid = -1;   

    /**
     * starttime and endtime carry no annotation either, so their Gson keys are the field names;
     * both are kept as raw strings.
     */
    private String starttime = "";
    private String endtime = "";
    
	/**
	 * When non-empty, JumpManager jumps by this URL and ignores linkType.
	 */
	@SerializedName("fu")
    private String flowUrl = "";
    
	/**
	 * packageName has no getter or setter here; it only appears in toString.
	 */
	@SerializedName("p")
    private String packageName ="";
	
	/**
	 * Defaults to 2 when the JSON lacks gcf; it is read and written through getContentFrom() and
	 * setContentFrom().
	 */
	@SerializedName("gcf")
	private int getContentFrom = 2;
	
	public OperationItem() {
	}

	/** A push message's link; requestType is its search type, linkType is kept as text. */
	public OperationItem(String content, String linkUrl, int linkType, String targetId,
			String targetName, String requestType, String startColor, String middleColor,
			String endColor) {
		this.content = content;
		this.linkUrl = linkUrl;
		// String.valueOf stores the int as text, which getLinkType parses back, so 9 becomes "9"
		// and then 9 again; title, the icons and flowUrl keep their "" defaults.
		this.linkType = String.valueOf(linkType);
		this.targetId = targetId;
		this.targetName = targetName;
		this.searchType = requestType;
		this.startColor = startColor;
		this.middleColor = middleColor;
		this.endColor = endColor;
	}

 	public int getContentFrom(){
		return getContentFrom;
	}
	public void setContentFrom(int contentFrom){
		this.getContentFrom = contentFrom;
	}

	@Override
	public String toString() {
		// Multi-line dump with one key=value per line; imagePath, imageid and the start and end
		// times are left out, and searchType is labelled needSearch.
		StringBuilder sb = new StringBuilder();
		sb.append("textTitle=").append(title).append("\n");
		sb.append("textContent=").append(content).append("\n");
		sb.append("linkUrl=").append(linkUrl).append("\n");
		sb.append("flowUrl=").append(flowUrl).append("\n");
		sb.append("linkType=").append(linkType).append("\n");
		sb.append("targetId=").append(targetId).append("\n");
		sb.append("targetName=").append(targetName).append("\n");
		sb.append("needSearch=").append(searchType).append("\n");
		sb.append("smallIconUrl=").append(smallIconUrl).append("\n");
		sb.append("bigIconUrl=").append(bigIconUrl).append("\n");
		sb.append("startColor=").append(startColor).append("\n");
		sb.append("middleColor=").append(middleColor).append("\n");
		sb.append("endColor=").append(endColor).append("\n");
		sb.append("bannerId=").append(bannerId).append("\n");
		sb.append("packageName=").append(packageName).append("\n");
		sb.append("getContentFrom=").append(getContentFrom).append("\n");
		return sb.toString();
	}
    
	public String getFlowUrl(){
		return flowUrl;
	}
	
	public void setFlowUrl(String mFlowUrl){
		this.flowUrl=mFlowUrl;
	}
	
    public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
    
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getBigIconUrl() {
        return bigIconUrl;
    }
    
    public void setBigIconUrl(String iconUriBig) {
        this.bigIconUrl = iconUriBig;
    }
    
    public String getSmallIconUrl() {
        return smallIconUrl;
    }
    
    public void setSmallIconUrl(String iconUriSmall) {
        this.smallIconUrl = iconUriSmall;
    }

	public int getLinkType() {
        // -1 marks an unusable type: "", null or text such as "abc" throw NumberFormatException
        // and fall back to -1, which JumpManager rejects before dispatching.
        int type = -1;
        try {
            type = Integer.parseInt(linkType);
        } catch (NumberFormatException e) {

        }
        return type;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String needSearchKeyword) {
		this.searchType = needSearchKeyword;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getStartColor() {
		return startColor;
	}

	public void setStartColor(String startColor) {
		this.startColor = startColor;
	}

	public String getMiddleColor() {
		return middleColor;
	}

	public void setMiddleColor(String middleColor) {
		this.middleColor = middleColor;
	}

	public String getEndColor() {
		return endColor;
	}

	public void setEndColor(String endColor) {
		this.endColor = endColor;
	}
	
	public void setBannerId(String bannerId){
		this.bannerId = bannerId;
	}
	
	public String getBannerId(){
		return bannerId;
	}
	
	public void setImageId(int id){
		this.imageid = id;
	}
	public int getImageId(){
		return imageid;
	}
	/**
	 * @return starttime
	 */
	public String getStartTime() {
		return starttime;
	}
	
	/**
	 * @param starttime 要设置的 starttime
	 */
	public void setStartTime(String starttime) {
		this.starttime = starttime;
	}
	
	/**
	 * @return endtime
	 */
	public String getEndTime() {
		return endtime;
	}
	
	/**
	 * @param endtime 要设置的 endtime
	 */
	public void setEndTime(String endtime) {
		this.endtime = endtime;
	}
	


	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match createFromParcel field for field: twelve strings, the int
		// imageid, then two strings. smallIconUrl, bigIconUrl, flowUrl, packageName and
		// getContentFrom are not written, so a copy rebuilt from the parcel has "" for the strings
		// and 2 for getContentFrom, and JumpManager routes such a copy by linkType.
		dest.writeString(content);
		dest.writeString(linkUrl);
		dest.writeString(linkType);
		dest.writeString(targetId);
		dest.writeString(targetName);
		dest.writeString(searchType);
		dest.writeString(imagePath);
		dest.writeString(title); 
		dest.writeString(startColor); 
		dest.writeString(middleColor); 
		dest.writeString(endColor); 
		dest.writeString(bannerId);
		dest.writeInt(imageid);
		dest.writeString(starttime);
		dest.writeString(endtime);
	}
	public static final Parcelable.Creator<OperationItem> CREATOR = new Parcelable.Creator<OperationItem>() {

		@Override
		public OperationItem[] newArray(int size) {
			return new OperationItem[size];
		}

		@Override
		public OperationItem createFromParcel(Parcel in) {
            // Starting from the no-arg constructor gives every unwritten field its default; reads
            // follow writeToParcel's order exactly, and readString yields null wherever null was
            // written.
            OperationItem item = new OperationItem();
			item.content = in.readString();
			item.linkUrl = in.readString();
			item.linkType = in.readString();
			item.targetId = in.readString();
			item.targetName = in.readString();
			item.searchType = in.readString();
			item.imagePath = in.readString();
			item.title = in.readString();
			item.startColor = in.readString();
			item.middleColor = in.readString();
			item.endColor = in.readString();
			item.bannerId = in.readString();
			item.imageid = in.readInt();
			item.starttime = in.readString();
			item.endtime = in.readString();
			return item;
		}
	};
}
