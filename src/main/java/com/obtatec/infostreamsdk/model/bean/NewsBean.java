package com.obtatec.infostreamsdk.model.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a news stream as the feed server sends it (see NewsStreamParserUtils) and the news
 * table stores it (see NewsDBDao). Numbers that may be unset start at -1.
 */
public class NewsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mId;
    private String mTitle;
    private String mUrl;
    private long mStampTime;
    private String mFormatTime;
    private String mOtherId;
    private String mItemForm;
    private String mOrgUrl;
    private int mPv;
    private String mLabel;
    private int mCommentNum;
    private int mAdType;
    private String mSourceType;
    private int mStyleType;
    private int mOtherAdId;
    private int mWidth;
    private int mHeight;
    private String mOtherShow;
    private String mOtherClick;
    private String mSelfShow;
    private String mSelfClick;
    private String mParts;
    private List<String> mImages;
    private long mUpdateTime;
    private String mTabId;
    private String mOtherTabId;
    private int mPartnerId = -1;
    private String mRefreshType;
    private int mPosition = -1;
    private String mClickUrl;
    private long mPlayCounts;
    private long mPlayTimes;
    private String mAdmsGionee;
    private int mInteractionType = -1;
    private int mAdMsIndex = -1;
    private int mOrderPlace = -1;
    private boolean mRead;
    private boolean mGroupFirstItem;

    public int getID() {
        return mId;
    }

    public void setID(int value) {
        mId = value;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String value) {
        mTitle = value;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String value) {
        mUrl = value;
    }

    public long getStampTime() {
        return mStampTime;
    }

    public void setStampTime(long value) {
        mStampTime = value;
    }

    public String getFormatTime() {
        return mFormatTime;
    }

    public void setFormatTime(String value) {
        mFormatTime = value;
    }

    public String getOtherId() {
        return mOtherId;
    }

    public void setOtherId(String value) {
        mOtherId = value;
    }

    public String getItemForm() {
        return mItemForm;
    }

    public void setItemForm(String value) {
        mItemForm = value;
    }

    public String getOrgUrl() {
        return mOrgUrl;
    }

    public void setOrgUrl(String value) {
        mOrgUrl = value;
    }

    public int getPV() {
        return mPv;
    }

    public void setPV(int value) {
        mPv = value;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String value) {
        mLabel = value;
    }

    public int getCommentNum() {
        return mCommentNum;
    }

    public void setCommentNum(int value) {
        mCommentNum = value;
    }

    public int getAdType() {
        return mAdType;
    }

    public void setAdType(int value) {
        mAdType = value;
    }

    public String getSourceType() {
        return mSourceType;
    }

    public void setSourceType(String value) {
        mSourceType = value;
    }

    public int getStyleType() {
        return mStyleType;
    }

    public void setStyleType(int value) {
        mStyleType = value;
    }

    public int getOtherAdId() {
        return mOtherAdId;
    }

    public void setOtherAdId(int value) {
        mOtherAdId = value;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int value) {
        mWidth = value;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int value) {
        mHeight = value;
    }

    public String getOtherShow() {
        return mOtherShow;
    }

    public void setOtherShow(String value) {
        mOtherShow = value;
    }

    public String getOtherClick() {
        return mOtherClick;
    }

    public void setOtherClick(String value) {
        mOtherClick = value;
    }

    public String getSelfShow() {
        return mSelfShow;
    }

    public void setSelfShow(String value) {
        mSelfShow = value;
    }

    public String getSelfClick() {
        return mSelfClick;
    }

    public void setSelfClick(String value) {
        mSelfClick = value;
    }

    public String getParts() {
        return mParts;
    }

    public void setParts(String value) {
        mParts = value;
    }

    public List<String> getImages() {
        return mImages;
    }

    public void setImages(List<String> value) {
        mImages = value;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long value) {
        mUpdateTime = value;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String value) {
        mTabId = value;
    }

    public String getOtherTabId() {
        return mOtherTabId;
    }

    public void setOtherTabId(String value) {
        mOtherTabId = value;
    }

    public int getPartnerId() {
        return mPartnerId;
    }

    public void setPartnerId(int value) {
        mPartnerId = value;
    }

    public String getRefreshType() {
        return mRefreshType;
    }

    public void setRefreshType(String value) {
        mRefreshType = value;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int value) {
        mPosition = value;
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public void setClickUrl(String value) {
        mClickUrl = value;
    }

    public long getPlayCounts() {
        return mPlayCounts;
    }

    public void setPlayCounts(long value) {
        mPlayCounts = value;
    }

    public long getPlayTimes() {
        return mPlayTimes;
    }

    public void setPlayTimes(long value) {
        mPlayTimes = value;
    }

    public String getAdmsGionee() {
        return mAdmsGionee;
    }

    public void setAdmsGionee(String value) {
        mAdmsGionee = value;
    }

    public int getInteractionType() {
        return mInteractionType;
    }

    public void setInteractionType(int value) {
        mInteractionType = value;
    }

    public int getAdMsIndex() {
        return mAdMsIndex;
    }

    public void setAdMsIndex(int value) {
        mAdMsIndex = value;
    }

    public int getOrderPlace() {
        return mOrderPlace;
    }

    public void setOrderPlace(int value) {
        mOrderPlace = value;
    }

    public boolean isRead() {
        return mRead;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    /** The first item of a group card, which shows the group's head and is never marked read. */
    public boolean isGroupFirstItem() {
        return mGroupFirstItem;
    }

    public void setGroupFirstItem(boolean groupFirstItem) {
        mGroupFirstItem = groupFirstItem;
    }

    /** An item that carries an ad of the ad SDK in place of news. */
    public boolean isGioneeAds() {
        return !TextUtils.isEmpty(mAdmsGionee);
    }

    /** Such an ad whose click downloads an app (interaction type 2, as in the ad SDK). */
    public boolean isGioneeDownloadAds() {
        return isGioneeAds() && mInteractionType == 2;
    }

    @Override
    public String toString() {
        return "NewsBean{tabId=" + mTabId + ", title=" + mTitle + ", url=" + mUrl + "}";
    }
}
