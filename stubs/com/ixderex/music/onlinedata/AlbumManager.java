// Stand-in for the music SDK's album service.
package com.ixderex.music.onlinedata;

import android.content.Context;

import com.ixderex.music.model.Album;
import com.ixderex.music.model.CatalogueModels;

import localserver.Catalogue;

import org.json.JSONObject;

public class AlbumManager {
    /** The album with its songs, or null when there is no such album. */
    public Album getAlbum(Context context, long albumId) {
        JSONObject album = Catalogue.get().find("albums", String.valueOf(albumId));
        return album == null ? null : CatalogueModels.album(album, true);
    }
}
