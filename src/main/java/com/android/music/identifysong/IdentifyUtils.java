package com.android.music.identifysong;

import android.content.Context;

/**
 * Texts of a recognition result: the match rating and the position in the song.
 */
public class IdentifyUtils {
    /** A rating in percent, e.g. "95%". */
    public static String getRating(int rating) {
        return rating + "%";
    }

    /** A position in milliseconds as minutes and seconds, e.g. 83000 gives "1:23". */
    public static String getOffset(Context context, long offsetMs) {
        long seconds = offsetMs / 1000;
        return String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
