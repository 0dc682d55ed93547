/*
 * Maps news beans to rows of the news table and back for the BaseDBDao operations. getValues
 * writes a column only when the bean holds a meaningful value, so one mapping serves both inserts
 * and partial updates. createBean reads every mapped column into a fresh bean. The image list is
 * stored as one text column joined with IMAGE_SPLIT and is split again by getImages.
 */
package com.obtatec.infostreamsdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obtatec.infostreamsdk.model.bean.NewsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewsDBDao extends BaseDBDao<NewsBean> {

    @Override
    public String getTabName() {
        return "news";
    }

    /**
     * Returns null for a null bean. Strings are written only when non-empty, and most numbers only
     * when above 0. Position, partner, interaction type, ad index and order place are written when
     * above -1, so 0 is stored there and -1 means absent. Fields left out keep their stored value
     * on update and stay NULL on insert, which createBean reads back as 0 or null.
     */
    @Override
    public ContentValues getValues(NewsBean item) {
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            int id = item.getID();
            // Leaving _id out lets SQLite assign the next AUTOINCREMENT value on insert.
            if (id > 0) {
                values.put("_id", id);
            }
            if (!TextUtils.isEmpty(item.getTitle())) {
                values.put("title", item.getTitle());
            }
            if (!TextUtils.isEmpty(item.getUrl())) {
                values.put("url", item.getUrl());
            }
            if (item.getPlayTimes() > 0) {
                values.put("runtime", item.getPlayTimes());
            }
            if (item.getPlayCounts() > 0) {
                values.put("play_count", item.getPlayCounts());
            }
            if (item.getImages() != null && item.getImages().size() > 0) {
                // Each URL is followed by the separator, including the last. Example: [a, b]
                // becomes "a;b;".
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < item.getImages().size(); i++) {
                    builder.append(item.getImages().get(i));
                    builder.append(IMAGE_SPLIT);
                }
                values.put("images", builder.toString());
            }
            if (!TextUtils.isEmpty(item.getOrgUrl())) {
                values.put("org_url", item.getOrgUrl());
            }
            if (!TextUtils.isEmpty(item.getTabId())) {
                values.put("tab_id", item.getTabId());
            }
            if (item.getPV() > 0) {
                values.put("pv", item.getPV());
            }
            if (item.getCommentNum() > 0) {
                values.put("comment_num", item.getCommentNum());
            }
            if (!TextUtils.isEmpty(item.getLabel())) {
                values.put("label", item.getLabel());
            }
            if (!TextUtils.isEmpty(item.getClickUrl())) {
                values.put("click_url", item.getClickUrl());
            }
            if (item.getWidth() > 0) {
                values.put("width", item.getWidth());
            }
            if (item.getHeight() > 0) {
                values.put("height", item.getHeight());
            }
            if (item.getUpdateTime() > 0) {
                values.put("update_time", item.getUpdateTime());
            }
            if (!TextUtils.isEmpty(item.getParts())) {
                values.put("parts", item.getParts());
            }
            if (item.getStampTime() > 0) {
                values.put("stamp_time", item.getStampTime());
            }
            if (!TextUtils.isEmpty(item.getFormatTime())) {
                values.put("format_time", item.getFormatTime());
            }
            // The other id is kept as text in other_id_new, not in the integer other_id column,
            // and createBean reads it back from other_id_new.
            if (!TextUtils.isEmpty(item.getOtherId())) {
                values.put("other_id_new", item.getOtherId());
            }
            if (!TextUtils.isEmpty(item.getItemForm())) {
                values.put("item_form", item.getItemForm());
            }
            if (item.getAdType() > 0) {
                values.put("ad_type", item.getAdType());
            }
            if (item.getStyleType() > 0) {
                values.put("style_type", item.getStyleType());
            }
            if (item.getOtherAdId() > 0) {
                values.put("other_ad_id", item.getOtherAdId());
            }
            if (!TextUtils.isEmpty(item.getOtherShow())) {
                values.put("other_show", item.getOtherShow());
            }
            if (!TextUtils.isEmpty(item.getOtherClick())) {
                values.put("other_click", item.getOtherClick());
            }
            if (!TextUtils.isEmpty(item.getSelfShow())) {
                values.put("self_show", item.getSelfShow());
            }
            if (!TextUtils.isEmpty(item.getSelfClick())) {
                values.put("self_click", item.getSelfClick());
            }
            if (item.getPosition() > -1) {
                values.put("position", item.getPosition());
            }
            if (!TextUtils.isEmpty(item.getSourceType())) {
                values.put("source_type", item.getSourceType());
            }
            if (!TextUtils.isEmpty(item.getOtherTabId())) {
                values.put("other_tab_id", item.getOtherTabId());
            }
            if (item.getPartnerId() > -1) {
                values.put("partner", item.getPartnerId());
            }
            if(!TextUtils.isEmpty(item.getRefreshType())){
                values.put("refresh_type",item.getRefreshType());
            }
            // Always written, so an update through this mapping also sets the stored read flag to
            // the bean's value: 1 for read, 0 otherwise.
            values.put("readed_state", item.isRead() ? 1 : 0);
            if (!TextUtils.isEmpty(item.getAdmsGionee())) {
                values.put("admsgionee", item.getAdmsGionee());
            }
            // Interaction type is stored in origin_type, and order place in set_top.
            if (item.getInteractionType() > -1) {
                values.put("origin_type", item.getInteractionType());
            }
            if (item.getAdMsIndex() > -1) {
                values.put("admsindex", item.getAdMsIndex());
            }
            if (item.getOrderPlace() > -1) {
                values.put("set_top", item.getOrderPlace());
            }
        }
        return values;
    }

    /**
     * Expects every column read here to be in the cursor. A query with a narrower column list
     * makes getColumnIndex return -1, the read then throws, and BaseDBDao.query logs it and stops.
     * NULL numeric columns come back as 0, and NULL text as null.
     */
    @Override
    public NewsBean createBean(Cursor cursor) {
        NewsBean item = new NewsBean();
        item.setPlayCounts(cursor.getLong(cursor.getColumnIndex("play_count")));
        item.setPlayTimes(cursor.getLong(cursor.getColumnIndex("runtime")));
        item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
        item.setTabId(cursor.getString(cursor.getColumnIndex("tab_id")));
        item.setClickUrl(cursor.getString(cursor.getColumnIndex("click_url")));
        item.setID(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        item.setOrgUrl(cursor.getString(cursor.getColumnIndex("org_url")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setPV(cursor.getInt(cursor.getColumnIndex("pv")));
        item.setCommentNum(cursor.getInt(cursor.getColumnIndex("comment_num")));
        item.setLabel(cursor.getString(cursor.getColumnIndex("label")));
        item.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        item.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        // Example: stored "a;b;" gives [a, b], and a NULL column gives a null list.
        item.setImages(getImages(cursor.getString(cursor.getColumnIndex("images"))));
        int state = cursor.getInt(cursor.getColumnIndex("readed_state"));
        // Only 1 counts as read; 0 or NULL is unread.
        item.setRead(state == 1);
        item.setParts(cursor.getString(cursor.getColumnIndex("parts")));
        item.setStampTime(cursor.getInt(cursor.getColumnIndex("stamp_time")));
        item.setFormatTime(cursor.getString(cursor.getColumnIndex("format_time")));
        item.setOtherId(cursor.getString(cursor.getColumnIndex("other_id_new")));
        item.setItemForm(cursor.getString(cursor.getColumnIndex("item_form")));
        item.setAdType(cursor.getInt(cursor.getColumnIndex("ad_type")));
        item.setSourceType(cursor.getString(cursor.getColumnIndex("source_type")));
        item.setStyleType(cursor.getInt(cursor.getColumnIndex("style_type")));
        item.setOtherAdId(cursor.getInt(cursor.getColumnIndex("other_ad_id")));
        item.setOtherShow(cursor.getString(cursor.getColumnIndex("other_show")));
        item.setOtherClick(cursor.getString(cursor.getColumnIndex("other_click")));
        item.setSelfShow(cursor.getString(cursor.getColumnIndex("self_show")));
        item.setSelfClick(cursor.getString(cursor.getColumnIndex("self_click")));
        item.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        item.setOtherTabId(cursor.getString(cursor.getColumnIndex("other_tab_id")));
        item.setPartnerId(cursor.getInt(cursor.getColumnIndex("partner")));
        item.setRefreshType(cursor.getString(cursor.getColumnIndex("refresh_type")));
        item.setAdmsGionee(cursor.getString(cursor.getColumnIndex("admsgionee")));
        item.setInteractionType(cursor.getInt(cursor.getColumnIndex("origin_type")));
        item.setAdMsIndex(cursor.getInt(cursor.getColumnIndex("admsindex")));
        item.setOrderPlace(cursor.getInt(cursor.getColumnIndex("set_top")));
        return item;
    }

    /**
     * Reverses the join in getValues. split drops trailing empty strings, so the separator after
     * the last image adds no empty entry: "a;" gives [a]. A string without the separator becomes
     * one image, and null gives null rather than an empty list.
     */
    private List<String> getImages(String str) {
        List<String> images = null;
        if (str != null) {
            images = new ArrayList<String>();
            if (str.contains(IMAGE_SPLIT)) {
                String[] imgs = str.split(IMAGE_SPLIT);
                Collections.addAll(images, imgs);
            } else {
                images.add(str);
            }
        }
        return images;
    }

    /**
     * split takes this as a regular expression. ";" has no special meaning there, but a
     * replacement such as "." or "|" would need quoting.
     */
    private static final String IMAGE_SPLIT = ";";
}
