// Stand-in for the vendor's native tag reader (com.sds.android.ttpod.media): reads the ID3 tags of MP3 files
// through the served jid3lib; files without an ID3 tag give no MediaTag.
package com.sds.android.ttpod.media;

import org.farng.mp3.AbstractMP3Tag;
import org.farng.mp3.MP3File;
import org.farng.mp3.id3.AbstractFrameBodyTextInformation;
import org.farng.mp3.id3.AbstractID3v2;
import org.farng.mp3.id3.AbstractID3v2Frame;

import java.io.File;

public class MediaTag {

    private final MP3File mFile;
    private final AbstractMP3Tag mTag;

    private MediaTag(MP3File file, AbstractMP3Tag tag) {
        mFile = file;
        mTag = tag;
    }

    /** The file's ID3v2 tag, else its ID3v1 tag; null when it has none or cannot be read. */
    public static MediaTag createMediaTag(String path, boolean readOnly) {
        try {
            MP3File file = new MP3File(new File(path), false);
            AbstractMP3Tag tag = file.hasID3v2Tag() ? file.getID3v2Tag() : file.getID3v1Tag();
            return tag == null ? null : new MediaTag(file, tag);
        } catch (Exception e) {
            return null;
        }
    }

    public String getTitle() {
        return mTag.getSongTitle();
    }

    public String getArtist() {
        return mTag.getLeadArtist();
    }

    public String getAlbum() {
        return mTag.getAlbumTitle();
    }

    /** The track number ("3" or "3/12"); 0 when there is none. */
    public int track() {
        return number(mTag.getTrackNumberOnAlbum());
    }

    /** The attached picture's bytes (APIC frame), or null. */
    public byte[] cover() {
        AbstractID3v2Frame frame = frame("APIC");
        return frame == null ? null : (byte[]) frame.getBody().getObject("Picture Data");
    }

    public String getAlbumArtist(String path) {
        return text("TPE2");
    }

    public int getDisc(String path) {
        return number(text("TPOS"));
    }

    public String getEncodeBy(String path) {
        return text("TENC");
    }

    /** In kbit/s, from the first MPEG frame header. */
    public int bitRate() {
        return mFile.getBitRate();
    }

    /** In ms: the audio bytes after the tag at the header's bit rate. */
    public int duration() {
        try {
            long audioBytes = mFile.getMp3file().length() - mFile.getMp3StartByte();
            return bitRate() <= 0 ? 0 : (int) (audioBytes * 8 / bitRate());
        } catch (Exception e) {
            return 0;
        }
    }

    public void close() {
    }

    private AbstractID3v2Frame frame(String id) {
        return mTag instanceof AbstractID3v2 ? ((AbstractID3v2) mTag).getFrame(id) : null;
    }

    private String text(String id) {
        AbstractID3v2Frame frame = frame(id);
        return frame != null && frame.getBody() instanceof AbstractFrameBodyTextInformation
                ? ((AbstractFrameBodyTextInformation) frame.getBody()).getText() : null;
    }

    private static int number(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.split("/")[0].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
