package com.android.music;

import java.io.Serializable;

/**
 * One pop-up window the server announces; PopWindowService sends a list of them in a broadcast,
 * so it is Serializable.
 */
public class PopWindowInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mId;
    private String mUrl;
    private int mType;
    private String mText;
    private String[] mPictures;
    private String[] mVersion;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setText(String text) {
        mText = text;
    }

    public String[] getPictures() {
        return mPictures;
    }

    public void setPictures(String[] pictures) {
        mPictures = pictures;
    }

    public void setVersion(String[] version) {
        mVersion = version;
    }
}
