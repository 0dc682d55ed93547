package com.android.music.provider;

import android.net.Uri;

/**
 * The app's own media store, served by {@link MusicProvider} under the authority "gnmusic": songs,
 * playlists with their members, artists and albums of the external volume.
 */
public final class MusicStore {
    public static final String AUTHORITY = "gnmusic";
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    public static final class Audio {
        public static final class Media {
            public static final Uri EXTERNAL_CONTENT_URI = Uri
                    .parse(CONTENT_AUTHORITY_SLASH + "external/audio/media");
        }

        public static final class Playlists {
            public static final Uri EXTERNAL_CONTENT_URI = Uri
                    .parse(CONTENT_AUTHORITY_SLASH + "external/audio/playlists");
        }

        public static final class Artists {
            public static final Uri EXTERNAL_CONTENT_URI = Uri
                    .parse(CONTENT_AUTHORITY_SLASH + "external/audio/artists");
        }

        public static final class Albums {
            public static final Uri EXTERNAL_CONTENT_URI = Uri
                    .parse(CONTENT_AUTHORITY_SLASH + "external/audio/albums");
        }
    }
}
