/*
 * Plain holder for one audio track's id, path, tags, duration and size.
 */
package com.android.music.scanner;

public class MusicInfo
{
	public long id;
	public String filePath;
	public String title;
	public String album;	
	public String artist;
	public int duration;
	public long size;
}
