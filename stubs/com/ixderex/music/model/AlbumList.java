// Stand-in for the music SDK's page of albums.
package com.ixderex.music.model;

import java.util.List;

public class AlbumList extends BaseObject {
    List<Album> mItems;

    public List<Album> getItems() {
        return mItems;
    }
}
