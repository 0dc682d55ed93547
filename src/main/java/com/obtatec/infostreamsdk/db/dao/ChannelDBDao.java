/*
 * Maps channel beans to rows of the channels table and back for the BaseDBDao operations.
 */
package com.obtatec.infostreamsdk.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;

public class ChannelDBDao extends BaseDBDao<NewsChannelBean> {

    @Override
    public String getTabName() {
        return "channels";
    }

    @Override
    public ContentValues getValues(NewsChannelBean item) {
        // Returns null for a null bean. A non-positive id, an empty name or an empty tab id is
        // left out, so an insert lets SQLite assign _id and an update keeps the stored value.
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            if (item.getID() > 0) {
                values.put("_id", item.getID());
            }
            if (!TextUtils.isEmpty(item.getName())) {
                values.put("name", item.getName());
            }
            if (!TextUtils.isEmpty(item.getTabId())) {
                values.put("tab_id", item.getTabId());
            }
            //status为-1或1时才写入位置和开关状态
            if(item.getStatus()==-1
                    || item.getStatus()==1){
                values.put("position", item.getPosition());
                // Example: status 1 with isOpened true writes status 1, and with isOpened false
                // writes 2; status 0 writes neither position nor status.
                values.put("status", item.isOpened() ? 1 : 2);
            }
        }
        return values;
    }

    @Override
    public NewsChannelBean createBean(Cursor cursor) {
        NewsChannelBean item = new NewsChannelBean();
        item.setID(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        // Any stored value other than 1, including 2 and a NULL read as 0, comes back as closed.
        item.setIsOpened(status == 1);
        item.setTabId(cursor.getString(cursor.getColumnIndex("tab_id")));
        item.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
        return item;
    }
}
