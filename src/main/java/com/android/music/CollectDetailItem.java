/*
 * Carries one entry from a JSON response decoded with Gson. The @SerializedName annotations map
 * snake_case keys such as list_id and song_count onto the fields, while the getters and setters
 * use their own names. The same class holds collection fields (id, name, logo, play and song
 * counts, tags, description) and song fields (song, album and artist ids, names, logos, length,
 * permission). It implements Serializable, so instances can go through Java serialization.
 */
package com.android.music;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectDetailItem implements Serializable {

	@SerializedName("list_id")
	private int list_id;
	@SerializedName("collect_name")
	private String collect_name;
	@SerializedName("collect_logo")
	private String collect_logo;
	@SerializedName("play_count")
	private int play_count;
	/**
	 * Decoded from song_count, but read and written only through getSongCount and setSongCount at
	 * the end of the class.
	 */
	@SerializedName("song_count")
	private int songcount;
	/**
	 * Stays null, not empty, when the JSON has no tag_array key, so callers must check for null
	 * before iterating.
	 */
	@SerializedName("tag_array")
	private ArrayList<String> tag_array;

	public int getListid() {
		return list_id;
	}

	public void setListid(int id) {
		this.list_id = id;
	}

	public String getCollectname() {
		return collect_name;
	}

	public void setCollectname(String name) {
		this.collect_name = name;
	}
	
	public String getCollectlogo() {
        return collect_logo;
    }
	
	public void setCollectlogo(String collectlogo) {
        this.collect_logo = collectlogo;
    }

	public int getPlaycount() {
		return play_count;
	}

	public void setPlaycount(int select) {
		this.play_count = select;
	}

	public ArrayList<String> getTagArray() {
		return tag_array;
	}

	public void setTagArray(ArrayList<String> tag_array) {
		this.tag_array = tag_array;
	}

	/**
	 * The ids are longs, so values beyond the int range decode without loss; a missing key leaves
	 * the id at 0.
	 */
	@SerializedName("song_id")
	private long songId;

	public long getSongId() {
		return songId;
	}

	public void setSongId(long songId) {
		this.songId = songId;
	}

	@SerializedName("song_name")
	private String songname;

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	@SerializedName("artist_logo")
	private String artistlogo;

	public String getArtistlogo() {
		return artistlogo;
	}

	public void setArtistlogo(String artistlogo) {
		this.artistlogo = artistlogo;
	}

	@SerializedName("singers")
	private String singers;

	public String getSingers() {
		return singers;
	}

	public void setSingers(String singers) {
		this.singers = singers;
	}

	@SerializedName("album_logo")
	private String albumlogo;

	public String getAlbumlogo() {
		return albumlogo;
	}

	public void setAlbumlogo(String albumlogo) {
		this.albumlogo = albumlogo;
	}

	@SerializedName("album_id")
	private long albumId;

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	@SerializedName("album_name")
	private String albumName;

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	@SerializedName("artist_id")
	private long artistId;

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	@SerializedName("artist_name")
	private String artistName;

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	@SerializedName("length")
	private int length;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * Typed Object, so Gson fills it with its generic form of whatever the JSON holds, such as a
	 * map for an object or a Double for a number; callers must check the runtime type before using
	 * it.
	 */
	@SerializedName("permission")
	private Object permission;

	public Object getPermission() {
		return permission;
	}

	public void setPermission(Object permission) {
		this.permission = permission;
	}

	@SerializedName("description")
	private String description;
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	private String bigCollectLogo;
	
	public String getBigCollectLogo() {
		return bigCollectLogo;
	}

	public void setBigCollectLogo(String bigCollectLogo) {
		this.bigCollectLogo = bigCollectLogo;
	}
	
	private String smallCollectLogo;
	
	public String getSmallCollectLogo() {
		return smallCollectLogo;
	}

	public void setSmallCollectLogo(String smallCollectLogo) {
		this.smallCollectLogo = smallCollectLogo;
	}
	
	public void setSongCount(int songs) {
	    this.songcount = songs;
	}
	
	public int getSongCount() {
       return this.songcount;
    }

}
