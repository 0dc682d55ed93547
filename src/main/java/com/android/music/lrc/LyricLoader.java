package com.android.music.lrc;

import java.io.IOException;

/** Finds lyrics: from a lyric file, or for a song. */
public interface LyricLoader {
    Lyric loadLocalLyric(String path) throws IOException;

    /** The song's lyric, or null when there is none. */
    Lyric loadLyric(Music music);
}
