// Stand-in for the music SDK's artist service: artists, their albums and songs, artists by area.
package com.ixderex.music.onlinedata;

import android.content.Context;

import com.ixderex.music.model.AlbumList;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.ArtistList;
import com.ixderex.music.model.CatalogueModels;
import com.ixderex.music.model.MusicList;

import localserver.Catalogue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ArtistManager {
    private final Catalogue mCatalogue = Catalogue.get();

    public Artist getArtistSync(Context context, int artistId) {
        JSONObject artist = mCatalogue.find("artists", String.valueOf(artistId));
        return artist == null ? CatalogueModels.notFound(new Artist()) : CatalogueModels.artist(artist);
    }

    public AlbumList getArtistAlbumListSync(Context context, int artistId, int pageNo, int pageSize) {
        List<JSONObject> albums = mCatalogue.where("albums", "artist", String.valueOf(artistId));
        return CatalogueModels.albumList(CatalogueModels.albums(Catalogue.page(albums, pageNo, pageSize)));
    }

    public MusicList getArtistMusicList(Context context, int artistId, int pageNo, int pageSize) {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        for (JSONObject album : mCatalogue.where("albums", "artist", String.valueOf(artistId))) {
            songs.addAll(mCatalogue.where("songs", "album", album.optString("id")));
        }
        return CatalogueModels.musicList(CatalogueModels.musics(Catalogue.page(songs, pageNo, pageSize)));
    }

    /**
     * The artists of an area of the given gender ("0" or null: any); the hot items are the area's
     * artists by their songs' plays, most first.
     */
    public ArtistList getArtistListInAreaSync(String gender, String area, String genre) {
        List<JSONObject> inArea = mCatalogue.where("artists", "area", area);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (JSONObject artist : inArea) {
            if (gender == null || "0".equals(gender) || gender.equals(artist.optString("gender"))) {
                items.add(artist);
            }
        }
        List<JSONObject> hot = new ArrayList<JSONObject>(inArea);
        hot.sort((a, b) -> Long.compare(plays(b), plays(a)));
        return CatalogueModels.artistList(CatalogueModels.artists(items), CatalogueModels.artists(hot));
    }

    private long plays(JSONObject artist) {
        long plays = 0;
        for (JSONObject album : mCatalogue.where("albums", "artist", artist.optString("id"))) {
            for (JSONObject song : mCatalogue.where("songs", "album", album.optString("id"))) {
                plays += song.optLong("plays");
            }
        }
        return plays;
    }
}
