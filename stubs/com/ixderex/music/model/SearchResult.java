// Stand-in for the music SDK's song search answer.
package com.ixderex.music.model;

import java.util.List;

public class SearchResult extends BaseObject {
    public List<Music> mItems;
}
