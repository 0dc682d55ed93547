package com.selvanix.core.audio;

/**
 * The tag fields of one audio file as Tagger reads and writes them; the picture is kept with its
 * MIME type.
 */
public class Tag {
    private String title;
    private String singers;
    private String album;
    private String albumArtist;
    private String xiamiField;
    private int track;
    private int cdSerial;
    private int bitrate;
    private int duration;
    private byte[] apic;
    private String apicType;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSingers() { return singers; }
    public void setSingers(String singers) { this.singers = singers; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public String getAlbumArtist() { return albumArtist; }
    public void setAlbumArtist(String albumArtist) { this.albumArtist = albumArtist; }
    public String getXiamiField() { return xiamiField; }
    public void setXiamiField(String xiamiField) { this.xiamiField = xiamiField; }
    public int getTrack() { return track; }
    public void setTrack(int track) { this.track = track; }
    public int getCdSerial() { return cdSerial; }
    public void setCdSerial(int cdSerial) { this.cdSerial = cdSerial; }
    public int getBitrate() { return bitrate; }
    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public byte[] getApic() { return apic; }
    public String getApicType() { return apicType; }

    public void setPic(byte[] apic, String apicType) {
        this.apic = apic;
        this.apicType = apicType;
    }
}
