package com.selvanix.core.audio;

/** The tags of an audio file: names, numbers and the cover picture. */
public class Tag {
    private String mTitle;
    private String mSingers;
    private String mAlbum;
    private String mAlbumArtist;
    private String mXiamiField;
    private int mTrack;
    private int mCdSerial;
    private int mBitrate;
    private int mDuration;
    private byte[] mApic;
    private String mApicType;

    public String getTitle() { return mTitle; }
    public void setTitle(String title) { mTitle = title; }
    public String getSingers() { return mSingers; }
    public void setSingers(String singers) { mSingers = singers; }
    public String getAlbum() { return mAlbum; }
    public void setAlbum(String album) { mAlbum = album; }
    public String getAlbumArtist() { return mAlbumArtist; }
    public void setAlbumArtist(String albumArtist) { mAlbumArtist = albumArtist; }
    public String getXiamiField() { return mXiamiField; }
    public void setXiamiField(String field) { mXiamiField = field; }
    public int getTrack() { return mTrack; }
    public void setTrack(int track) { mTrack = track; }
    public int getCdSerial() { return mCdSerial; }
    public void setCdSerial(int cdSerial) { mCdSerial = cdSerial; }
    public int getBitrate() { return mBitrate; }
    public void setBitrate(int bitrate) { mBitrate = bitrate; }
    public int getDuration() { return mDuration; }
    public void setDuration(int duration) { mDuration = duration; }

    public byte[] getApic() { return mApic; }
    public String getApicType() { return mApicType; }

    /** The cover picture and its MIME type (may be null). */
    public void setPic(byte[] pic, String type) {
        mApic = pic;
        mApicType = type;
    }
}
