/*
 * Loads the native tag library once in the static initializer and records whether that succeeded
 * in sInitialize, which gates both entry points. writeTag hands the path and Tag to the native
 * writer, or returns -1006 when the library did not load. readTag copies title, artist, album,
 * track, cover, album artist, disc, encoder, bitrate and duration from a MediaTag into a new Tag,
 * closes the MediaTag, and returns null when the library is missing or no MediaTag could be
 * created.
 */
package com.selvanix.core.audio;

import android.util.Log;

import com.sds.android.ttpod.media.MediaTag;

public class Tagger {

	public static final String TAG                    = "xiami";

	private static final int WRITE_ERROR_PARAM_EMPTY     = -1001;

	private static final int WRITE_ERROR_MALLOC_FAILED   = -1002;

	private static final int WRITE_ERROR_INIT_FAILED     = -1003;

	private static final int WRITE_ERROR_GET_FRAME_FAILED= -1004;

	private static final int WRITE_ERROR_SO_NOT_INIT     = -1006;

	/**
	 * Assigned only in the static initializer, so it reflects the load result for the life of the
	 * class.
	 */
	private static boolean  sInitialize               = false;

	static {
		try {
			System.loadLibrary("xiamitag");
			sInitialize = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e(TAG, e.getMessage());
			sInitialize = false;
		}
	}

	public static native void setLogable(boolean enable);

	private static native int writeTagImpl(String filepath, Tag tag);

	/**
	 * The native result is returned unchanged; the Java side adds only the library-not-loaded
	 * code.
	 */
	public static int writeTag(String filepath, Tag tag) {
		if (!sInitialize) {
			return WRITE_ERROR_SO_NOT_INIT;
		} else {
			return writeTagImpl(filepath, tag);
		}
	}

	public static Tag readTag(String filepath) {
		if (!sInitialize) {
			Log.w(TAG, "read tag failed, tag library not init");
			return null;
		}
		MediaTag mediaTag = MediaTag.createMediaTag(filepath, true);
		if (mediaTag != null) {
			String title = mediaTag.getTitle();
			String singers = mediaTag.getArtist();
			String album = mediaTag.getAlbum();
			int track = mediaTag.track();
			byte[] picBytes = mediaTag.cover();
			String albumArtist = mediaTag.getAlbumArtist(filepath);
			int cdSerial = mediaTag.getDisc(filepath);
			String encodeSource = mediaTag.getEncodeBy(filepath);
			int bitrate = mediaTag.bitRate();
			int duration = mediaTag.duration();
			Tag tag = new Tag();
			tag.setTitle(title);
			tag.setSingers(singers);
			tag.setAlbum(album);
			tag.setTrack(track);
			tag.setPic(picBytes, null);
			tag.setAlbumArtist(albumArtist);
			tag.setXiamiField(encodeSource);
			tag.setCdSerial(cdSerial);
			tag.setBitrate(bitrate);
			tag.setDuration(duration);
			// Reached only after every field has been read, since the getters need the MediaTag
			// still open.
			mediaTag.close();
			return tag;
		} else {
			Log.w(TAG, "read tag failed, MediaTag NULL");
			return null;
		}
	}
}
