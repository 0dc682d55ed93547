/*
 * Holds a version string and an initially empty list of cover items.
 */
package com.android.music.musiccover;

import java.util.ArrayList;

/**
 * 音乐Cover自定义列表
 */
public class MusicCoverList {

    public String version;

    public ArrayList<MusicCoverItem> items = new ArrayList<MusicCoverItem>();
}
