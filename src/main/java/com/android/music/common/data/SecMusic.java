package com.android.music.common.data;

import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.android.music.common.util.ListUtil;

public class SecMusic {
    /**
     * Contains years specific info for every track
     */
    public static final Uri YEARS_INTERNAL_CONTENT_URI = Uri
		    .parse("content://media/internal/audio/music_years");
    public static final Uri YEARS_EXTERNAL_CONTENT_URI = Uri
		    .parse("content://media/external/audio/music_years");

    /**
     * Contains composers specific info for every track
     */
    public static final Uri COMPOSERS_INTERNAL_CONTENT_URI = Uri
		    .parse("content://media/internal/audio/music_composers");
    public static final Uri COMPOSERS_EXTERNAL_CONTENT_URI = Uri
		    .parse("content://media/external/audio/music_composers");
    
    /**
     * Contains genre specific info for every track
     */
    public static final Uri GENRES_INTERNAL_CONTENT_URI = Uri
		    .parse("content://media/internal/audio/music_genres");
    public static final Uri GENRES_EXTERNAL_CONTENT_URI = Uri
		    .parse("content://media/external/audio/music_genres");
    
    public static final Uri ARTISTS_ALBUM_ID_INTERNAL_CONTENT_URI = Uri
		    .parse("content://media/internal/audio/music_artists_album_id");
    public static final Uri ARTISTS_ALBUM_ID_EXTERNAL_CONTENT_URI = Uri
		    .parse("content://media/external/audio/music_artists_album_id");
    
    public static final Uri ALBUMS_INTERNAL_CONTENT_URI = Uri
		    .parse("content://media/internal/audio/music_albums");
    public static final Uri ALBUMS_EXTERNAL_CONTENT_URI = Uri
		    .parse("content://media/external/audio/music_albums");
    
    /**
     * Folders have only an external-volume Uri.
     */
    public static final Uri FOLDERS_EXTERNAL_CONTENT_URI = Uri
		    .parse("content://media/external/audio/music_folders");

    /**
     * Quick List table.
     */
    public static final class QuickList implements BaseColumns {
        /**
         * QuickList inherits the standard _ID and _COUNT column names from BaseColumns.
         */
        public static final Uri INTERNAL_CONTENT_URI = getContentUri("internal");
        public static final Uri EXTERNAL_CONTENT_URI = getContentUri("external");

        public static Uri getContentUri(String volumeName) {
            return Uri.parse("content://media/" + volumeName + "/audio/music_quicklist");
        }
    }

    /**
     * Playlist table.
     */
    public static final class MusicPlaylist {
        public static Uri getContentUri(String volumeName) {
            return Uri.parse("content://media/" + volumeName + "/audio/music_playlists");
        }

        public static final Uri EXTERNAL_CONTENT_URI = getContentUri("external");

        public static Uri getMembersContentUri(String volumeName, long playlistId) {
            return Uri.parse("content://media/" + volumeName + "/audio/music_playlists/" 
            	    + playlistId + "/members");
        }

        /**
         * Same members path without a playlist id segment.
         */
        public static Uri getMembersContentUri(String volumeName) {
            return Uri.parse("content://media/" + volumeName + "/audio/music_playlists/members");
        }
    }

    /**
     * The flag is read on every call, so the result follows its current value.
     */
    public static Uri getPlaylistUri() {
        return (ListUtil.FEATURE_MUSIC_PLAYLIST()) ? MusicPlaylist.EXTERNAL_CONTENT_URI
                    	: MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
    }

    /**
     * Both branches receive the same volume name and playlist id and differ only in which table's
     * members Uri they build.
     */
    public static Uri getPlaylistTracklistUri(String mVolumeName, long playListId) {
        return (ListUtil.FEATURE_MUSIC_PLAYLIST()) ? MusicPlaylist.getMembersContentUri(mVolumeName, playListId)
                        														: MediaStore.Audio.Playlists.Members.getContentUri(mVolumeName, playListId);
    }
}
