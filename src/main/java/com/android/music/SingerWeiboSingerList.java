package com.android.music;

/**
 * The singers whose Weibo accounts the singer page shows: each singer's name and account uids.
 * No account is known here, so every singer counts as having none.
 */
public class SingerWeiboSingerList {
    private final Data[] mData = new Data[0];

    public static class Data {
        public String artist;
        public String uids;
    }

    public Data[] getData() {
        return mData;
    }
}
