package com.android.music.utils;

/**
 * A mounted storage: its id (1 internal, 2 SD card, 3 other removable storage) and mount path.
 */
public class StorageItem {
    private final int mId;
    private final String mPath;

    public StorageItem(int id, String path) {
        mId = id;
        mPath = path;
    }

    public int getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }
}
