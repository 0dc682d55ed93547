package com.android.music.onlineserver;

/**
 * A catalogue entry: its title and the bill id its song list is requested by.
 */
public class CatalogItem {
    private int mBillId;
    private String mTitle;

    public CatalogItem(int billId, String title) {
        mBillId = billId;
        mTitle = title;
    }

    public int getBillId() {
        return mBillId;
    }

    public String getTitle() {
        return mTitle;
    }
}
