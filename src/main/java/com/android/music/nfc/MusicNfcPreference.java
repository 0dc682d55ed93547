package com.android.music.nfc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The NFC player's saved choices: the sleep timer mode (a position of the sleep list, 5 for no
 * timer) and the playlist played for each NFC tag mode (-1 for all music).
 */
public class MusicNfcPreference {
    private static final String PREFS = "music_nfc";
    private static final String SLEEP_MODE = "sleep_mode";
    private static final String PLAYLIST_ID = "playlist_id_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getSleepModeFromShare(Context context) {
        return prefs(context).getInt(SLEEP_MODE, 5);
    }

    public static void setSleepModeFromShare(Context context, int mode) {
        prefs(context).edit().putInt(SLEEP_MODE, mode).apply();
    }

    public static long getPlaylistIdFromShare(Context context, String mode) {
        return prefs(context).getLong(PLAYLIST_ID + mode, -1);
    }
}
