// Part of the music SDK stand-in: turns catalogue entries (localserver.Catalogue) into the SDK's
// models, the song lists through their own JSON parsers.
package com.ixderex.music.model;

import localserver.Catalogue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CatalogueModels {
    private static final Catalogue sCatalogue = Catalogue.get();

    private static JSONObject answer(JSONObject docs) throws JSONException {
        return new JSONObject().put("responseHeader", new JSONObject().put("status", BaseObject.SUCCESS))
                .put("response", new JSONObject().put("docs", docs));
    }

    public static <T extends BaseObject> T notFound(T object) {
        object.mErrorCode = BaseObject.NOT_FOUND;
        object.mErrorDescription = "RESULT_NOT_FOUND";
        return object;
    }

    public static Music music(JSONObject song) {
        try {
            JSONObject album = sCatalogue.albumOf(song);
            JSONObject artist = sCatalogue.artistOf(song);
            JSONObject docs = new JSONObject().put("itemID", song.getInt("id"))
                    .put("dataInfo", new JSONObject().put("name", song.optString("title"))
                            .put("duration", song.optInt("duration") / 60 + ":" + String.format("%02d", song.optInt("duration") % 60))
                            .put("exclusivity", song.optInt("exclusivity"))
                            .put("bitrates", new JSONArray().put("MP3-128K-FTD").put("MP3-320K-FTD")))
                    .put("artists", new JSONArray().put(new JSONObject().put("name", artist.optString("name"))
                            .put("artistID", artist.optString("id"))))
                    .put("album", new JSONObject().put("albumID", album.optString("id"))
                            .put("name", album.optString("title")).put("releasedate", album.optString("released")));
            Music music = new Music();
            music.parse(answer(docs));
            music.bitrate = "MP3-128K-FTD";
            return music;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static List<Music> musics(List<JSONObject> songs) {
        List<Music> result = new ArrayList<Music>();
        for (JSONObject song : songs) {
            result.add(music(song));
        }
        return result;
    }

    public static Album album(JSONObject entry, boolean withSongs) {
        Album album = new Album();
        JSONObject artist = sCatalogue.artistOf(entry);
        album.mAlbumId = entry.optString("id");
        album.mTitle = entry.optString("title");
        album.mArtist = artist.optString("name");
        album.mArtistId = artist.optString("id");
        album.mPublishTime = entry.optString("released");
        album.mPicSmall = Catalogue.imageUrl("album", album.mAlbumId, "-JPG-240X240-");
        album.mPicBig = Catalogue.imageUrl("album", album.mAlbumId, "-JPG-320X320-");
        if (withSongs) {
            album.mItems = musics(sCatalogue.where("songs", "album", album.mAlbumId));
        }
        return album;
    }

    public static List<Album> albums(List<JSONObject> entries) {
        List<Album> result = new ArrayList<Album>();
        for (JSONObject entry : entries) {
            result.add(album(entry, false));
        }
        return result;
    }

    public static Artist artist(JSONObject entry) {
        Artist artist = new Artist();
        artist.mArtistId = entry.optString("id");
        artist.mName = entry.optString("name");
        artist.mPinYinName = entry.optString("pinyin");
        artist.mIntro = entry.optString("intro");
        artist.mPic1000 = Catalogue.imageUrl("artist", artist.mArtistId, "-JPG-1000X1000-");
        artist.mAvatarMini = Catalogue.imageUrl("artist", artist.mArtistId, "-JPG-120X120-");
        return artist;
    }

    public static List<Artist> artists(List<JSONObject> entries) {
        List<Artist> result = new ArrayList<Artist>();
        for (JSONObject entry : entries) {
            result.add(artist(entry));
        }
        return result;
    }

    public static JSONObject station(JSONObject list) throws JSONException {
        return new JSONObject().put("stationid", list.getInt("id")).put("name", list.optString("name"))
                .put("description", list.optString("desc")).put("author", list.optString("author"))
                .put("listenCount", list.optInt("listens")).put("tags", new JSONArray())
                .put("images", new JSONObject()
                        .put("JPG-320X320-STATION", Catalogue.imageUrl("list", list.optString("id"), "-JPG-320X320-"))
                        .put("JPG-600X600-STATION", Catalogue.imageUrl("list", list.optString("id"), "-JPG-600X600-")));
    }

    public static List<PlaylistItems> stations(List<JSONObject> lists) {
        try {
            JSONArray array = new JSONArray();
            for (JSONObject list : lists) {
                array.put(station(list));
            }
            return BaseObject.parseArray(array, new PlaylistItems());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A sub-category's page of song lists, as the SDK's playlist answer. */
    public static Playlist playlist(JSONObject sub, List<JSONObject> page, int total, boolean more) {
        try {
            JSONArray stations = new JSONArray();
            for (JSONObject list : page) {
                stations.put(station(list));
            }
            JSONObject docs = new JSONObject().put("stations", stations).put("categoryID", sub.getInt("id"))
                    .put("name", sub.optString("name")).put("total", total).put("havemore", more ? 1 : 0);
            Playlist playlist = new Playlist();
            playlist.parse(answer(docs));
            return playlist;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sub-categories of a category, each a Playlist carrying its id and name. */
    public static List<Playlist> subCategories(JSONObject category) {
        try {
            JSONArray subs = category.optJSONArray("subs");
            JSONArray array = new JSONArray();
            for (int i = 0; subs != null && i < subs.length(); i++) {
                JSONObject sub = subs.getJSONObject(i);
                array.put(new JSONObject().put("categoryID", sub.getInt("id")).put("name", sub.optString("name"))
                        .put("categoryCode", category.optString("code")));
            }
            return BaseObject.parseArray(array, new Playlist());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
    public static AlbumList albumList(List<Album> items) {
        AlbumList list = new AlbumList();
        list.mItems = items;
        return list;
    }

    public static ArtistList artistList(List<Artist> items, List<Artist> hotItems) {
        ArtistList list = new ArtistList();
        list.mItems = items;
        list.mHotItems = hotItems;
        return list;
    }

    public static MusicList musicList(List<Music> items) {
        MusicList list = new MusicList();
        list.mItems = items;
        return list;
    }

    public static PlaylistCategoryList categoryList(List<Playlist> items) {
        PlaylistCategoryList list = new PlaylistCategoryList();
        list.mItems = items;
        return list;
    }

    public static PlaylistMusicList playlistMusicList(JSONObject list) {
        PlaylistMusicList result = new PlaylistMusicList();
        result.mTitle = list.optString("name");
        result.mDesc = list.optString("desc");
        result.mPic_300 = Catalogue.imageUrl("list", list.optString("id"), "-JPG-320X320-");
        result.mListenum = list.optInt("listens");
        result.mItems = musics(sCatalogue.songsOf(list));
        return result;
    }

    public static TopListDescriptionList topLists(List<TopListDescription> items) {
        TopListDescriptionList list = new TopListDescriptionList();
        list.mItems = items;
        return list;
    }
}
