package com.android.music.bean;

/**
 * A singer the user collected.
 */
public class CollectSinger {
    private String singerId;
    private String singerName;
    private String singerSmallPictureUrl;
    private boolean fromUlti;

    public String getSingerId() {
        return singerId;
    }

    public void setSingerId(String singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSingerSmallPictureUrl() {
        return singerSmallPictureUrl;
    }

    public void setSingerSmallPictureUrl(String singerSmallPictureUrl) {
        this.singerSmallPictureUrl = singerSmallPictureUrl;
    }

    /** True when the singer comes from the Ultimate music catalogue. */
    public boolean isFromUlti() {
        return fromUlti;
    }

    public void setFromUlti(boolean fromUlti) {
        this.fromUlti = fromUlti;
    }
}
