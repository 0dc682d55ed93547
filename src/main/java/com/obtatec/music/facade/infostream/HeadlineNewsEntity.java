/*
 * Serializable record of one info-stream item, news or ad. It is filled from JSON through the
 * short @SerializedName keys used by Gson, from a database row by createFromCursor, or through
 * setters by HeadlineNewsEntityBean. HeadlineAdExplosureRecord wraps entries that carry an ad id
 * and reads the ad id, logExtra, groupId and arrival timestamp through the getters.
 */
package com.obtatec.music.facade.infostream;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HeadlineNewsEntity implements Serializable {
    /**
     * A fixed id stops Java serialization from deriving one from the class shape, so adding fields
     * alone does not break reading stored instances.
     */
    private static final long serialVersionUID = -8305209357984439230L;

    @SerializedName("i") private String newsId;
    @SerializedName("t") private String title;
    /**
     * Layout template code, read from the "tp" key or the template column and set from the SDK
     * style type.
     */
    @SerializedName("tp") private int template;
    @SerializedName("tg") private String tag;
    @SerializedName("sc") private String source;
    /**
     * Formatted time string, read from the arrival_tt column and kept separate from the numeric
     * arrivalTimestamp.
     */
    @SerializedName("tt") private String timestamp;
    @SerializedName("pic1") private String picUrl1;
    @SerializedName("pic2") private String picUrl2;
    @SerializedName("pic3") private String picUrl3;
    @SerializedName("lu") private String linkUrl;
    /**
     * Stored as an int flag. HeadlineNewsEntityBean sets 1 for style type 0 and 0 otherwise.
     */
    @SerializedName("hv") private int hasVedio;
    /**
     * Int flag. The bean conversion always sets 0.
     */
    @SerializedName("it") private int isTopNews;
    @SerializedName("et") private String endTime;
    /**
     * Non-empty only for ads. HeadlineAdExplosureRecord.create throws when it is empty, and the
     * bean conversion stores "" for non-ads.
     */
    @SerializedName("ai") private String adId;
    @SerializedName("le") private String logExtra;
    @SerializedName("gi") private String groupId;
    /**
     * Numeric arrival time ("bt" key, arrival_ts column), returned by
     * HeadlineAdExplosureRecord.getArrivalMillis.
     */
    @SerializedName("bt") private long arrivalTimestamp;

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNewsId() {
        return this.newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTemplate() {
        return this.template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPicUrl1() {
        return this.picUrl1;
    }

    public void setPicUrl1(String picUrl1) {
        this.picUrl1 = picUrl1;
    }

    public String getPicUrl2() {
        return this.picUrl2;
    }

    public void setPicUrl2(String picUrl2) {
        this.picUrl2 = picUrl2;
    }

    public String getPicUrl3() {
        return this.picUrl3;
    }

    public void setPicUrl3(String picUrl3) {
        this.picUrl3 = picUrl3;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getHasVedio() {
        return this.hasVedio;
    }

    public void setHasVedio(int hasVedio) {
        this.hasVedio = hasVedio;
    }

    public int getIsTopNews() {
        return this.isTopNews;
    }

    public void setIsTopNews(int isTopNews) {
        this.isTopNews = isTopNews;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getLogExtra() {
        return logExtra;
    }

    public void setLogExtra(String logExtra) {
        this.logExtra = logExtra;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getArrivalTimestamp() {
        return arrivalTimestamp;
    }

    public void setArrivalTimestamp(long arrivalTimestamp) {
        this.arrivalTimestamp = arrivalTimestamp;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must first move the cursor onto
     * a row, and every named column must be in its projection. endTime is not read here and stays
     * null.
     */
    public static HeadlineNewsEntity createFromCursor(Cursor cursor) {
        final HeadlineNewsEntity entity = new HeadlineNewsEntity();
        entity.newsId = cursor.getString(cursor.getColumnIndex("news_id"));
        entity.title = cursor.getString(cursor.getColumnIndex("title"));
        entity.template = cursor.getInt(cursor.getColumnIndex("template"));
        entity.tag = cursor.getString(cursor.getColumnIndex("tag"));
        entity.source = cursor.getString(cursor.getColumnIndex("source"));
        entity.picUrl1 = cursor.getString(cursor.getColumnIndex("picUrl1"));
        entity.picUrl2 = cursor.getString(cursor.getColumnIndex("picUrl2"));
        entity.picUrl3 = cursor.getString(cursor.getColumnIndex("picUrl3"));
        entity.linkUrl = cursor.getString(cursor.getColumnIndex("linkUrl"));
        entity.hasVedio = cursor.getInt(cursor.getColumnIndex("hasVedio"));
        entity.isTopNews = cursor.getInt(cursor.getColumnIndex("isTopNews"));
        entity.adId = cursor.getString(cursor.getColumnIndex("adId"));
        entity.logExtra = cursor.getString(cursor.getColumnIndex("logExtra"));
        entity.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        // Column names differ from field names here: arrival_ts fills arrivalTimestamp and
        // arrival_tt fills timestamp.
        entity.arrivalTimestamp = cursor.getLong(cursor.getColumnIndex("arrival_ts"));
        entity.timestamp = cursor.getString(cursor.getColumnIndex("arrival_tt"));
        return entity;
    }
}
