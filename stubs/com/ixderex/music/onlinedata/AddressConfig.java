// Stand-in for the music SDK's server addresses, on the SDK's (replacement) server.
package com.ixderex.music.onlinedata;

import localserver.Catalogue;

public class AddressConfig {
    private static final AddressConfig sInstance = new AddressConfig();
    /** A song's lyrics are at this address followed by the song id. */
    public final String QUERY_LYRICS = Catalogue.SDK_HOST + "/lyric/";

    public static AddressConfig getInstance() {
        return sInstance;
    }
}
