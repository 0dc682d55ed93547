// Stand-in for the music SDK's song list search answer.
package com.ixderex.music.model;

import java.util.List;

public class SearchPlaylistResult extends BaseObject {
    public List<PlaylistItems> mItems;
}
