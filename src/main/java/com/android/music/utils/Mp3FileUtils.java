/*
 * Reads and writes ID3 title, artist, album and year tags of MP3 files through the org.farng
 * MP3File library. The writer builds a fresh ID3v2.3 tag from a TrackInfoItem, keeps the year
 * already stored in the file, and saves the file back to the same path. The readers open the file
 * by path and prefer the ID3v2.3 tag, using the ID3v1 tag only when no ID3v2 tag exists. Every
 * public method catches its own failures, logs them and returns null or leaves the file untouched.
 */
package com.android.music.utils;

import com.android.music.onlineserver.TrackInfoItem;

import org.farng.mp3.MP3File;
import org.farng.mp3.id3.AbstractID3v2Frame;
import org.farng.mp3.id3.FrameBodyTALB;
import org.farng.mp3.id3.FrameBodyTIT2;
import org.farng.mp3.id3.FrameBodyTPE1;
import org.farng.mp3.id3.FrameBodyTYER;
import org.farng.mp3.id3.ID3v1;
import org.farng.mp3.id3.ID3v2_3;
import org.farng.mp3.id3.ID3v2_3Frame;

public class Mp3FileUtils {

	private static final String TAG = "Mp3FileUtils";

	private static void writeId3v1InfoToMusic(MP3File mp3File,
			TrackInfoItem trackInfoItem, ID3v1 id3v1) {
		try {
			if (id3v1 == null) {
				LogUtil.i(TAG, "writeId3v1InfoToMusic id3v1 == null");
				id3v1 = new ID3v1();
			}

			if (trackInfoItem.getArtist() != null) {
				String artist = trackInfoItem.getArtist();
				id3v1.setArtist(artist);
			}

			if (trackInfoItem.getTitle() != null) {
				String songname = trackInfoItem.getTitle();
				id3v1.setTitle(songname);
			}

			if (trackInfoItem.getAlbumTitle() != null) {
				String album = trackInfoItem.getAlbumTitle();
				id3v1.setAlbum(album);
			}

			mp3File.setID3v1Tag(id3v1);								
		} catch (Exception e) {
			LogUtil.i(TAG, "writeId3v1InfoToMusic e=" + e.toString());
		}	
	}

	/**
	 * Looks up the TIT2 frame; when it is absent a new frame with empty text is created, filled
	 * and added to the tag, otherwise the existing frame's text is overwritten in place. Text is
	 * trimmed first, so " Song " is stored as "Song"; a null text would throw, so callers check
	 * for null before calling.
	 */
	private static void setSongTitle(ID3v2_3 id2v2_3, String text) {
	    Object obj = id2v2_3.getFrame("TIT2"); 
	    if(obj == null) {
	    	LogUtil.i(TAG, "setSongTitle obj null");
	    	obj = new ID3v2_3Frame(new FrameBodyTIT2((byte) 0, ""));  
	        ((FrameBodyTIT2)((AbstractID3v2Frame)obj).getBody()).setText(text.trim());  
	        id2v2_3.setFrame((AbstractID3v2Frame)obj); 
	    } else {
	    	LogUtil.i(TAG, "setSongTitle obj not null");
	    	((FrameBodyTIT2)((AbstractID3v2Frame)obj).getBody()).setText(text.trim());
	    }
	}
	
	/**
	 * Same find-or-create pattern as setSongTitle, applied to the TPE1 (lead artist) frame with
	 * trimmed text.
	 */
	private static void setLeadArtist(ID3v2_3 id2v2_3, String text) {
	    Object obj = id2v2_3.getFrame("TPE1"); 
	    if(obj == null) {
	    	LogUtil.i(TAG, "setLeadArtist obj null");
	    	obj = new ID3v2_3Frame(new FrameBodyTPE1((byte) 0, ""));  
	        ((FrameBodyTPE1)((AbstractID3v2Frame)obj).getBody()).setText(text.trim());  
	        id2v2_3.setFrame((AbstractID3v2Frame)obj);    
	    } else {
	    	LogUtil.i(TAG, "setLeadArtist obj not null");
	    	((FrameBodyTPE1)((AbstractID3v2Frame)obj).getBody()).setText(text.trim());  
	    }
	}
	

	/**
	 * Same find-or-create pattern for the TALB (album) frame, without logging.
	 */
	private static void setAlbumTitle(ID3v2_3 id2v2_3, String text) {
	    Object obj = id2v2_3.getFrame("TALB"); 
	    if(obj == null) {
	    	obj = new ID3v2_3Frame(new FrameBodyTALB((byte) 0, ""));  
	        ((FrameBodyTALB)((AbstractID3v2Frame)obj).getBody()).setText(text.trim());  
	        id2v2_3.setFrame((AbstractID3v2Frame)obj);    
	    } else {
	        ((FrameBodyTALB)((AbstractID3v2Frame)obj).getBody()).setText(text.trim());  
	    }
	}
	
	/**
	 * Same pattern for the TYER (year) frame, except that a newly created frame gets the text as
	 * passed while an existing frame gets it trimmed.
	 */
	private static void setSongTime(ID3v2_3 id2v2_3, String text) {
	    Object obj = id2v2_3.getFrame("TYER"); 
	    if(obj == null) {
	    	LogUtil.i(TAG, "setSongTime obj null");
	    	obj = new ID3v2_3Frame(new FrameBodyTYER((byte) 0, ""));  
	        ((FrameBodyTYER)((AbstractID3v2Frame)obj).getBody()).setText(text);  
	        id2v2_3.setFrame((AbstractID3v2Frame)obj);    
	    } else {
	    	LogUtil.i(TAG, "setSongTime obj not null");
	        ((FrameBodyTYER)((AbstractID3v2Frame)obj).getBody()).setText(text.trim());  
	    }
	}
	
	/**
	 * A null tag is replaced by an empty ID3v2.3 tag. Only non-null fields are written, so a null
	 * title, artist or album leaves any matching frame in the given tag unchanged. If any step
	 * throws, the exception is logged and setID3v2Tag is not reached, so the file object keeps its
	 * old tag.
	 */
	public static void writeId3v2InfoToMusic(MP3File mp3File,
			TrackInfoItem trackInfoItem, ID3v2_3 id2v2_3) {
		LogUtil.i(TAG, "writeId3v2InfoToMusic id2v2_3 != null");
		try {
			if (id2v2_3 == null) {
				LogUtil.i(TAG, "writeId3v2InfoToMusic id3v2 == null");
				id2v2_3 = new ID3v2_3();
			}

			if (trackInfoItem.getTitle() != null) {
				String songname = trackInfoItem.getTitle();
				setSongTitle(id2v2_3, songname);
			}

			if (trackInfoItem.getArtist() != null) {
				String artist = trackInfoItem.getArtist();
				setLeadArtist(id2v2_3, artist);
			}
			
			if (trackInfoItem.getAlbumTitle() != null) {
				String album = trackInfoItem.getAlbumTitle();
				setAlbumTitle(id2v2_3, album);
			}
			
			// The year is read from the file's current tag before setID3v2Tag replaces it, so an
			// existing year is copied into the new tag even when a fresh tag was created; swapping
			// these steps would lose it.
			String year = getSongYear(mp3File);
			LogUtil.i(TAG, "writeId3v2InfoToMusic year=" + year);
			if(year != null) {
				setSongTime(id2v2_3, year);
			}
			
			mp3File.setID3v2Tag(id2v2_3);								
		} catch (Exception e) {
			LogUtil.i(TAG, "writeId3v2InfoToMusic e=" + e.toString());
		}	
	}

	//写ID3信息到mp3文件.
	public static void writeId3InfoToMp3(TrackInfoItem trackInfoItem, String path) {
		// Both arguments must be non-null. The extension check is a case-sensitive substring test:
		// "a.mp3.tmp" passes while "a.MP3" is skipped silently. Exceptions and OutOfMemoryError
		// are logged and the file is then not saved.
		if(trackInfoItem != null && path != null) {
			if(path.contains(".mp3")) {
			try {
				MP3File mp3File = new MP3File(path);
				
				// Passing null makes the writer start from an empty ID3v2.3 tag, so frames other
				// than title, artist, album and year are not carried over.
				writeId3v2InfoToMusic(mp3File, trackInfoItem, null);

				mp3File.save(path);
			} catch (Exception e) {
				LogUtil.i(TAG, "writeId3InfoToMp3ForXiaMi e=" + e.toString());
			} catch (OutOfMemoryError e) {
				LogUtil.i(TAG, "writeId3InfoToMp3ForXiaMi e=" + e.toString());
			}
			}
		} else {
			LogUtil.i(TAG, "trackInfoItem == null");
		}
	}
	
	/**
	 * If an ID3v2 tag exists its TIT2 frame decides the result: a missing frame gives null with no
	 * fallback to ID3v1, which is used only when no ID3v2 tag exists. Any Throwable, including a
	 * failed cast to ID3v2_3, yields null.
	 */
	public static String getSongTitle(String path) {
		String songTitle = null;
		if(path == null) {
			LogUtil.i(TAG, "getSongTitle filePath == null");
		} else if(FileUtil.isFileMp3(path)) {
			try {
				MP3File mp3File = new MP3File(path);
				ID3v2_3 id3v2_3 = (ID3v2_3) mp3File.getID3v2Tag();
				ID3v1 id3v1 = mp3File.getID3v1Tag();
				
				if(id3v2_3 != null) {
					if(id3v2_3.hasFrame("TIT2")) {
						ID3v2_3Frame frame = (ID3v2_3Frame) id3v2_3.getFrame("TIT2");
						songTitle = ((FrameBodyTIT2)frame.getBody()).getText();
					}
				} else if(id3v1 != null) {
					songTitle = id3v1.getTitle();
				}
			} catch (Throwable e) {
				LogUtil.i(TAG, "getSongTitle fail e=" + e.toString());
			} 
		}

		return songTitle;
	}

	/**
	 * Same precedence as getSongTitle, using the TPE1 frame or the ID3v1 artist.
	 */
	public static String getLeadArtist(String path) {
		String leadArtist = null;
		if(path == null) {
			LogUtil.i(TAG, "getLeadArtist filePath == null");
		} else if(FileUtil.isFileMp3(path)) {
			try {
				MP3File mp3File = new MP3File(path);
				ID3v2_3 id3v2_3 = (ID3v2_3) mp3File.getID3v2Tag();
				ID3v1 id3v1 = mp3File.getID3v1Tag();
				
				if(id3v2_3 != null) {
					if(id3v2_3.hasFrame("TPE1")) {
						ID3v2_3Frame frame = (ID3v2_3Frame) id3v2_3.getFrame("TPE1");
						leadArtist = ((FrameBodyTPE1)frame.getBody()).getText();
					}
				} else if(id3v1 != null) {
					leadArtist = id3v1.getArtist();
				}
			} catch (Throwable e) {
				LogUtil.i(TAG, "getLeadArtist fail e=" + e.toString());
			} 
		}

		return leadArtist;
	}
	
	/**
	 * Same precedence as getSongTitle, using the TALB frame or the ID3v1 album.
	 */
	public static String getAlbumTitle(String path) {
		String albumTitle = null;
		if(path == null) {
			LogUtil.i(TAG, "getAlbumTitle filePath == null");
		} else if(FileUtil.isFileMp3(path)) {
			try {
				MP3File mp3File = new MP3File(path);
				ID3v2_3 id3v2_3 = (ID3v2_3) mp3File.getID3v2Tag();
				ID3v1 id3v1 = mp3File.getID3v1Tag();
				
				if(id3v2_3 != null) {
					if(id3v2_3.hasFrame("TALB")) {
						ID3v2_3Frame frame = (ID3v2_3Frame) id3v2_3.getFrame("TALB");
						albumTitle = ((FrameBodyTALB)frame.getBody()).getText();
					}
				} else if(id3v1 != null) {
					albumTitle = id3v1.getAlbum();
				}
			} catch (Throwable e) {
				LogUtil.i(TAG, "getAlbumTitle fail e=" + e.toString());
			} 
		}

		return albumTitle;
	}
	
	/**
	 * Adds the null-path and MP3-file checks around getSongYear; any failure while opening the
	 * file yields null.
	 */
	public static String getSongOfYear(String path) {
		String songYear = null;
		if(path == null) {
			LogUtil.i(TAG, "getSongYear filePath == null");
		} else if(FileUtil.isFileMp3(path)) {
			try {
				MP3File mp3File = new MP3File(path);
				songYear = getSongYear(mp3File);
			} catch (Throwable e) {
				LogUtil.i(TAG, "getSongYear fail e=" + e.toString());
			} 
		}

		return songYear;
	}
	
	/**
	 * Shared by getSongOfYear and the writer. Uses the TYER frame when an ID3v2 tag exists (null
	 * if the frame is missing) and the ID3v1 year only when there is no ID3v2 tag.
	 */
	private static String getSongYear(MP3File mp3File) {
		String songYear = null;
		try {
			ID3v2_3 id3v2_3 = (ID3v2_3) mp3File.getID3v2Tag();
			ID3v1 id3v1 = mp3File.getID3v1Tag();
			
			if(id3v2_3 != null) {
				if(id3v2_3.hasFrame("TYER")) {
					ID3v2_3Frame frame = (ID3v2_3Frame) id3v2_3.getFrame("TYER");
					songYear = ((FrameBodyTYER)frame.getBody()).getText();
				}
			} else if(id3v1 != null) {
				songYear = id3v1.getYear();
			}
		} catch (Throwable e) {
			LogUtil.i(TAG, "getSongYear fail e=" + e.toString());
		} 

		return songYear;		
	}
}
