package com.android.music.onlineserver.implementor.xiami;

/**
 * A search suggestion as the Xiami SDK's JSON gives it: the suggested words and their kind.
 */
public class OnlineRelateWords {
    private String tip;
    private String type;

    public String getTip() {
        return tip;
    }

    public String getType() {
        return type;
    }
}
