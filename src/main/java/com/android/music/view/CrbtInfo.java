/*
 * Holds one record of string fields in a map under fixed keys, plus an optional bitmap, with typed
 * accessors. Setters store numbers as decimal strings, and getters parse them back, divide prices
 * by 100 and reformat the stored date. The two static key arrays name the map keys of a prelisten
 * reply and of a custom reply. The result code decides, through CustomCrbt, whether the total
 * price includes the custom price.
 */
package com.android.music.view;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CrbtInfo {
    /**
     * Key lists shared by every instance; the getters return these arrays themselves, so a
     * caller's change affects all records.
     */
    private static String[] sPrelistenKey = { "streamUrl", "invalidDate", "price", "mobile",
            "resCode", "resMsg" };
    private static String[] sHasCustomKey = { "customprice", "description", "resCode", "resMsg" };
    /**
     * All string fields, keyed by the same literals that the setters and key arrays use.
     */
    private HashMap<String, String> mInfoMap = new HashMap<String, String>();

    public HashMap<String, String> getMap() {
        return mInfoMap;
    }

    public static String[] getPrelistenkeys() {
        return sPrelistenKey;
    }

    public static String[] getHasCustomKeykeys() {
        return sHasCustomKey;
    }

    public void setResMsg(String msg) {
        mInfoMap.put("resMsg", msg);
    }

    public void setResCode(String result) {
        mInfoMap.put("resCode", result);
    }

    public void setSongPrice(int price) {
        mInfoMap.put("price", "" + price);
    }

    public void setCustomPrice(int price) {
        mInfoMap.put("customprice", "" + price);
    }

    public void setSongUrl(String url) {
        mInfoMap.put("streamUrl", url);
    }

    public void setSongName(String name) {
        mInfoMap.put("songname", name);
    }

    public void setSonger(String name) {
        mInfoMap.put("songer", name);
    }

    public void setImageUrl(String url) {
        mInfoMap.put("imageurl", url);
    }

    Bitmap mImage = null;

    public void setImage(Bitmap img) {
        mImage = img;
    }

    public void setLimitedPeriod(String period) {
        mInfoMap.put("invalidDate", period);
    }

    public void setMobileNum(String num) {
        mInfoMap.put("mobile", num);
    }

    public String getResMsg() {
        return mInfoMap.get("resMsg");
    }

    public String getResCode() {
        return mInfoMap.get("resCode");
    }

    public String getLimitedPeriod() {
        // Parses the stored text with the first pattern and formats it with the dashed one; if
        // parsing fails the stored string is returned unchanged, and a missing value returns null.
        String date = mInfoMap.get("invalidDate");
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyymmdd");
            Date riqi;
            try {
                riqi = sdf.parse((date));
                sdf.applyPattern("yyyy-mm-dd");
                date = sdf.format(riqi);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public int getSongPrice() {
        // Integer division drops the remainder, e.g. a stored 250 gives 2; a missing price gives
        // 0, and a non-numeric value throws NumberFormatException.
        return mInfoMap.get("price") != null ? (Integer.valueOf(mInfoMap.get("price")) / 100) : 0;
    }

    public int getCustomPrice() {
        // Scaled like the song price, but a missing value gives 5.
        return mInfoMap.get("customprice") != null ? Integer.valueOf(mInfoMap.get("customprice")) / 100 : 5;
    }

    public int getTotalPrice() {
        // e.g. a stored song price of 200 and custom price of 500 give 2 when customized and 2 + 5
        // = 7 otherwise.
        return this.isHasCustomed() ? getSongPrice() : getSongPrice() + getCustomPrice();
    }

    public String getSongUrl() {
        return mInfoMap.get("streamUrl");
    }

    public String getSongName() {
        return mInfoMap.get("songname");
    }

    public String getSonger() {
        return mInfoMap.get("songer");
    }

    public String getImageUrl() {
        return mInfoMap.get("imageurl");
    }

    public Bitmap getImage() {
        return mImage;
    }

    public String getMobileNum() {
        return mInfoMap.get("mobile");
    }

    public boolean isHasCustomed() {
        return CustomCrbt.isCustomed(mInfoMap.get("resCode"));
    }

    static class CustomCrbt {
        private static final String CUSTOM = "000000";
        private static final String NOTCUSTOM = "100100";

        public static boolean isCustomed(String code) {
            // True for every code except "100100", including a null or missing result code.
            return CUSTOM.equals(code) || !NOTCUSTOM.equals(code);
        }
    }
}
