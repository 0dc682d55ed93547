package com.android.music.musiccover;

/**
 * The media of a cover ad ("rs" in the ad server's answer): its resource type and its image.
 */
public class AdResourceBean {
    private int rt;
    private AdImgBean img;

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public AdImgBean getImg() {
        return img;
    }

    public void setImg(AdImgBean img) {
        this.img = img;
    }
}
