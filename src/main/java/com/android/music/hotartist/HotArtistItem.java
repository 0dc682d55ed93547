package com.android.music.hotartist;

/**
 * One entry of the server's recommended-artists list, filled by Gson.
 */
public class HotArtistItem {
}
