/*
 * Holds one product from the subscription-relationship query that OnlineServer.qrySubedProducts
 * returns, as plain get/set pairs with no validation. Every field except the unsubscribe flag is a
 * String, including the price and the numeric status and type codes.
 */
package com.android.music.onlineserver;

/**
 * 查询订购关系接口所查询到的产品信息
 */
public class SubedProductItem {

    /**
     * 产品id号
     */
    private String mProductId;

    /**
     * 产品名称
     */
    private String mProductName;

    /**
     * 产品类型 1：包月 2：在线点播
     */
    private String mProductType;

    /**
     * 产品计费单位。 CRY:包年。 MTH：包月。 WEK：包周。 DAY：包天。 HUR：包小时。 MIN：包分钟。
     * SEC：包秒。（100种歌曲） DWN：单首（单首音乐）
     */
    private String mPriceUnit;

    /**
     * 产品价格，单位为元
     */
    private String mPrice;

    /**
     * 产品状态 0：开通或激活成功 1：暂停 2：欠费或余额不足 3：立即退订 4：次月退订 5：预开通, 资源已提交到计费平台等待处理中
     */
    private String mStatus;

    /**
     * 产品是否可退订
     */
    private boolean mUnSubscribeable;

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String pProductId) {
        this.mProductId = pProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String pProductName) {
        this.mProductName = pProductName;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String pProductType) {
        this.mProductType = pProductType;
    }

    public String getPriceUnit() {
        return mPriceUnit;
    }

    public void setPriceUnit(String pPriceUnit) {
        this.mPriceUnit = pPriceUnit;
    }

    /**
     * Returned exactly as stored; callers parse it themselves if they need a number.
     */
    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String pPrice) {
        this.mPrice = pPrice;
    }

    /**
     * The status codes are strings, so they must be compared as text, such as "0", and not as
     * ints.
     */
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String pStatus) {
        this.mStatus = pStatus;
    }

    /**
     * Returns false when the setter was never called, because that is the default value of a
     * boolean field.
     */
    public boolean isUnSubscribeable() {
        return mUnSubscribeable;
    }

    public void setUnSubscribeable(boolean pUnSubscribeable) {
        this.mUnSubscribeable = pUnSubscribeable;
    }
}
