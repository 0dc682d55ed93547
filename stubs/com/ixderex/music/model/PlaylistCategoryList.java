// Stand-in for the music SDK's sub-categories of a song list category.
package com.ixderex.music.model;

import java.util.List;

public class PlaylistCategoryList extends BaseObject {
    List<Playlist> mItems;

    public List<Playlist> getItems() {
        return mItems;
    }
}
