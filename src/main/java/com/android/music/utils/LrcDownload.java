package com.android.music.utils;

import android.os.Handler;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a song's lyrics into the lyric folder. Status codes: 87 the file is there, 88 a download
 * of it is running, 89 downloaded, 90 failed.
 */
public class LrcDownload {
    private static final String TAG = "LrcDownload";
    public static final int LRC_EXIST = 87;
    public static final int LRC_DOWNLOADING = 88;
    public static final int LRC_DOWNLOADED = 89;
    public static final int LRC_FAILED = 90;

    private static final LrcDownload sInstance = new LrcDownload();
    private final Set<String> mRunning = new HashSet<String>();

    public static LrcDownload getInstance() {
        return sInstance;
    }

    /** The key that names one song's lyric download in the status messages. */
    public static String getSongKey(String artist, String song) {
        return artist + "_" + song;
    }

    /**
     * Fetches the lyrics from lrcLink, or from the music server by song and artist when there is no
     * link. The caller reports the returned status through its handler.
     */
    public int downloadLrc(String artist, String song, String lrcLink, String songPath, Handler handler) {
        String lrcPath = LrcUtil.getLrcFilePath(artist, song);
        if (LrcUtil.isExistLrcFile(artist, song)) {
            return LRC_EXIST;
        }
        String key = getSongKey(artist, song);
        synchronized (mRunning) {
            if (!mRunning.add(key)) {
                return LRC_DOWNLOADING;
            }
        }
        try {
            boolean ok = !TextUtils.isEmpty(lrcLink) ? OnlineUtil.downloadSingleFile(lrcLink, lrcPath)
                    : OnlineUtil.downloadLrcFileFromGioneeServer(song, artist, lrcPath);
            LogUtil.i(TAG, "downloadLrc " + key + " of " + songPath + ": " + ok);
            return ok ? LRC_DOWNLOADED : LRC_FAILED;
        } finally {
            synchronized (mRunning) {
                mRunning.remove(key);
            }
        }
    }
}
