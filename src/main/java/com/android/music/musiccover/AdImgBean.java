package com.android.music.musiccover;

/**
 * The image of a cover ad ("img" in the ad server's answer): its URL, width and height.
 */
public class AdImgBean {
    private String iurl;
    private int w;
    private int h;

    public String getIurl() {
        return iurl;
    }

    public void setIurl(String iurl) {
        this.iurl = iurl;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
