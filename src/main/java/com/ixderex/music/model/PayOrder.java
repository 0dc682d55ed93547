/*
 * Represents a payment order read from a JSON reply. parse first checks the top-level "code": a
 * non-zero value is stored as the error code along with "msg", and a zero value leads to the order
 * fields being read from data.docs. The remaining members are plain getters and setters over those
 * fields. calculateMemSize always reports 0.
 */
package com.ixderex.music.model;

import org.json.JSONObject;

/**
 * 支付订单
 */
public class PayOrder extends BaseObject {
    /** 订单完成 */
    public static final int CODE_COMPLETE = 1;
    /** 订单取消 */
    public static final int CODE_CANCEL = 2;
    /** 等待确认 */
    public static final int CODE_WAIT = 0;
    /** 等待确认超时 */
    public static final int CODE_OVERTIME = 3;

    /**
     * Order status read from docs "code". It is kept apart from the base-class error code that
     * parse sets from the top-level "code".
     */
    private int code;

    private int downloadLimit;

    private int quantity;
    private int totalPrice;
    private int unitPrice;

    private int orderId;
    private int productId;
    private String albumId;
    private String songIds;
    private String description;
    private String expiryDate;
    /**
     * Filled from the "txid" key of docs.
     */
    private String order;
    private String orderDate;
    private String startDate;
    private String userId;
    private String createDate;

    public String getAlbumId() {
        return albumId;
    }

    public int getCode() {
        return code;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDescription() {
        return description;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getOrder() {
        return order;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getSongIds() {
        return songIds;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    protected void parse(JSONObject json) {
        // optInt returns 0 when "code" is missing, so a reply without it takes the success branch.
        int result = json.optInt("code");
        if (result != 0) {
            setErrorCode(result);
            setErrorDescription(json.optString("msg"));
        } else {
            // The error code is set to 50000 before docs are read, so it holds that value even if
            // data or docs are missing.
            setErrorCode(50000);
            JSONObject data = json.optJSONObject("data");
            // Missing "data" or "docs" objects leave every order field at its default of 0 or
            // null.
            if (data != null) {
                JSONObject docs = data.optJSONObject("docs");
                if (docs != null) {
                    order = docs.optString("txid");
                    createDate = docs.optString("createdate");
                    albumId = docs.optString("albumid");
                    code = docs.optInt("code");
                    description = docs.optString("description");
                    downloadLimit = docs.optInt("downloadlimit");
                    expiryDate = docs.optString("expirydate");
                    orderDate = docs.optString("orderdate");
                    orderId = docs.optInt("orderid");
                    productId = docs.optInt("productid");
                    quantity = docs.optInt("quantity");
                    songIds = docs.optString("songids");
                    startDate = docs.optString("startdate");
                    totalPrice = docs.optInt("totalprice");
                    unitPrice = docs.optInt("unitprice");
                    userId = docs.optString("userid");
                }
            }
        }

    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadLimit(int downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSongIds(String songIds) {
        this.songIds = songIds;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 whatever the order holds.
     */
    public long calculateMemSize() {
        long memSize = 0;
        return memSize;
    }
}
