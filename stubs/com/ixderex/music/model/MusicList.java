// Stand-in for the music SDK's page of songs.
package com.ixderex.music.model;

import java.util.List;

public class MusicList extends BaseObject {
    List<Music> mItems;

    public List<Music> getItems() {
        return mItems;
    }
}
