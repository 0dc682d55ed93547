// Stand-in for the music SDK's song file: the link a song plays or downloads from.
package com.ixderex.music.model;

public class MusicFile extends BaseObject {
    public String mFileLink;

    public long calculateMemSize() {
        return mFileLink == null ? 0 : mFileLink.length();
    }
}
