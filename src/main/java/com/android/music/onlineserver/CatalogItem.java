package com.android.music.onlineserver;

/**
 * A catalogue entry: its title and the bill id its song list is requested by.
 */
public class CatalogItem {
    private String mBillId;
    private String mTitle;

    public String getBillId() {
        return mBillId;
    }

    public String getTitle() {
        return mTitle;
    }
}
