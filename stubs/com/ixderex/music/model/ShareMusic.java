// Stand-in for the music SDK's share links of a song.
package com.ixderex.music.model;

public class ShareMusic extends BaseObject {
    public String mItemUrl;
    public String mPlayerUrl;
}
