// Stand-in for the music SDK's artists of an area: all of them and the most played.
package com.ixderex.music.model;

import java.util.List;

public class ArtistList extends BaseObject {
    List<Artist> mItems;
    List<Artist> mHotItems;

    public List<Artist> getItems() {
        return mItems;
    }

    public List<Artist> getHotItems() {
        return mHotItems;
    }
}
