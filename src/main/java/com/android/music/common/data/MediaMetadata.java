/*
 * Loads one audio track's details from MusicDB into public string fields for display. parse takes
 * a content Uri and skips the query when its id matches the last track parsed with success.
 * Otherwise it hands the cursor from getFileDetails to parseInternal, which fills the fields,
 * formats the timestamp as a date string, looks up album art and closes the cursor. isParsed and
 * currentMediaId carry the result between calls, so callers read the fields only after parse
 * returns true.
 */
package com.android.music.common.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.android.music.common.util.MusicUtils;

import java.util.Calendar;
import java.util.Date;

public class MediaMetadata {
	// Metadata image
	public String			albumImagePath;
	/**
	 * Album id read from the album_id column of the last parsed row, and the key passed to
	 * getAlbumArt.
	 */
	public int				currentAlbumId;
	/**
	 * Id of the last track parsed with success, or 0 after a failed parse, which makes the next
	 * call query again.
	 */
	public long				currentMediaId;

	// Metadata info.
	public String			title;
	public String			artist;
	public String			album;
	public String			genre;
	public String			duration;
	public String			size;
	public String			date;
	public String			track;
	public String			year;
	public String			filetype;

	// Metadata state.
	public boolean			isParsed;

	// Local vars.
	private MusicDB			musicDB = null;
	private Cursor			cursor  = null;

	private final String	TAG	= "MediaMetadata";

	public MediaMetadata(MusicDB musicDB) {
		currentAlbumId = 0;
		currentMediaId = 0;
		isParsed = false;
		this.musicDB = musicDB;
	}

	/**
	 * Returns false without touching the fields when no MusicDB was given. After a failed parse
	 * the fields may still hold an earlier track's values or be partly overwritten.
	 */
	public boolean parse(Uri audioFile) {
		if (musicDB == null) {
			isParsed = false;
		} else {
			// Same track as the last parsed one: already parsed.
			int id = (int) ContentUris.parseId(audioFile);
			if (id == currentMediaId) {
				isParsed = true;
				return isParsed;
			}

			// Parse media meta-data.
			cursor = musicDB.getFileDetails(audioFile,
					MusicDB.DEFAULT_FILE_DETAIL_COLS);
			isParsed = parseInternal(cursor);
			// Only a success records the id, so the shortcut above never skips a track whose load
			// failed.
			currentMediaId = isParsed ? id : 0;
		}

		return isParsed;
	}

	/**
	 * Reads only the first row. An exception while reading the columns inside the try closes the
	 * cursor and yields false.
	 */
	private boolean parseInternal(Cursor musicDetails) {
		if (musicDetails == null) {
			return false;
		} else if (musicDetails.getCount() == 0) {
			musicDetails.close();

			return false;
		}

		musicDetails.moveToFirst();
		long inDate;
		try {
			int index = 0;
			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[1]);
			title = musicDetails.getString(index);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[6]);
			artist = musicDetails.getString(index);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[5]);
			album = musicDetails.getString(index);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[7]);
			int inTime = musicDetails.getInt(index);
			duration = MusicUtils.getTimeString(inTime, true);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[3]);
			size = musicDetails.getString(index);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[4]);
			inDate = musicDetails.getLong(index);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[9]);
			track = musicDetails.getString(index);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[10]);
			year = musicDetails.getString(index);

			index = musicDetails.getColumnIndex(MusicDB.DEFAULT_FILE_DETAIL_COLS[11]);
			filetype = musicDetails.getString(index);
		} catch (Exception e) {
			musicDetails.close();
			return false;
		}

		// The stored value is taken as milliseconds and converted in the device's default time
		// zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(inDate);

		// Every part is zero-padded, so a zero-based month of 2 at 9:05:07 prints as month 03 and
		// time 09:05:07.
		Date dateObj = calendar.getTime();
		// Date keeps the year since 1900 and a zero-based month.
		date = String.format("%04d/%02d/%02d %02d:%02d:%02d",
				dateObj.getYear() + 1900, dateObj.getMonth() + 1, dateObj.getDate(),
				dateObj.getHours(), dateObj.getMinutes(),
				dateObj.getSeconds());

		// get album picture.
		currentAlbumId = musicDetails.getInt(musicDetails.getColumnIndex("album_id"));
		// album_id above and genre_name below are read outside the try block, so a failure there
		// throws to the caller of parse instead of returning false.
		albumImagePath = musicDB.getAlbumArt(currentAlbumId);
		genre = musicDetails.getString(musicDetails.getColumnIndex("genre_name"));

		// The provider's "<unknown>" placeholder becomes null, the same as a missing value.
		if ("<unknown>".equals(artist)) {
			artist = null;
		}

		if ("<unknown>".equals(album)) {
			album = null;
		}
		if (musicDetails != null){
			musicDetails.close();
		}

		return true;
	}

}
