// Stand-in for the music SDK's entry to its data managers.
package com.ixderex.music.onlinedata;

import android.content.Context;

public class OnlineManagerEngine {
    private static OnlineManagerEngine sInstance;
    private final PlaylistManager mPlaylistManager = new PlaylistManager();
    private final MusicManager mMusicManager = new MusicManager();
    private final ArtistManager mArtistManager = new ArtistManager();
    private final SearchManager mSearchManager = new SearchManager();
    private final AlbumManager mAlbumManager = new AlbumManager();
    private final LyricManager mLyricManager = new LyricManager();
    private final TopListManager mTopListManager = new TopListManager();

    public static synchronized OnlineManagerEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OnlineManagerEngine();
        }
        return sInstance;
    }

    public PlaylistManager getPlayListManager(Context context) {
        return mPlaylistManager;
    }

    public MusicManager getMusicManager(Context context) {
        return mMusicManager;
    }

    public ArtistManager getArtistManager(Context context) {
        return mArtistManager;
    }

    public SearchManager getSearchManager(Context context) {
        return mSearchManager;
    }

    public AlbumManager getAlbumManager(Context context) {
        return mAlbumManager;
    }

    public LyricManager getLyricManager(Context context) {
        return mLyricManager;
    }

    public TopListManager getTopListManager(Context context) {
        return mTopListManager;
    }
}
