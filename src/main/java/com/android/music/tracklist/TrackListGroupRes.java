/*
 * Holds display data for one group row in public fields, with no logic of its own.
 */
package com.android.music.tracklist;

import android.graphics.Bitmap;

/**
 * 用于表示每一组item的所代表内容 
 */
public class TrackListGroupRes {
    public Bitmap mBitmap;
    public String mLine1;
    public String mLine2; 
    public long mSongId;
    public String singerPictureUrl;	//歌手图片Url
}
