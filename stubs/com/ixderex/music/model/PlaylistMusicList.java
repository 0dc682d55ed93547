// Stand-in for the music SDK's song list with its songs.
package com.ixderex.music.model;

import java.util.List;

public class PlaylistMusicList extends BaseObject {
    String mTitle;
    String mDesc;
    String mPic_300;
    int mListenum;
    List<Music> mItems;

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getPic_300() {
        return mPic_300;
    }

    public int getListenum() {
        return mListenum;
    }

    public List<Music> getItems() {
        return mItems;
    }
}
