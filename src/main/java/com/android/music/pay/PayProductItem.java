package com.android.music.pay;

/** One product of the pay server's product list. */
public class PayProductItem {
    private int mProductid;
    private String mProductname;
    private String mPrice;
    private String mDecription;

    public void setProductid(int productid) {
        mProductid = productid;
    }

    public void setProductname(String productname) {
        mProductname = productname;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public void setDecription(String decription) {
        mDecription = decription;
    }
}
