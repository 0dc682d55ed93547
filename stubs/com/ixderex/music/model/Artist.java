// Stand-in for the music SDK's artist.
package com.ixderex.music.model;

public class Artist extends BaseObject {
    public String mArtistId;
    public String mName;
    public String mPinYinName;
    public String mIntro;
    public String mPic1000;
    public String mAvatarMini;
}
