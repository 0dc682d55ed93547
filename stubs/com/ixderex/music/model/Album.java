// Stand-in for the music SDK's album with its songs.
package com.ixderex.music.model;

import java.util.List;

public class Album extends BaseObject {
    public String mAlbumId;
    public String mTitle;
    public String mArtist;
    public String mArtistId;
    public String mPicSmall;
    public String mPicBig;
    public String mPublishTime;
    public List<Music> mItems;
}
