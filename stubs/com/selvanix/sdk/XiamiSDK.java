// Stand-in for the Xiami music SDK: answers its requests from the shared catalogue
// (localserver.Catalogue) as {"state":"0","data":{...}}; a request it does not know gets state "1".
package com.selvanix.sdk;

import android.content.Context;

import localserver.Catalogue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class XiamiSDK {
    private static Context sContext;

    public static void init(Context context, String appKey, String appSecret) {
        sContext = context;
    }

    public static String xiamiSDKRequest(String method, HashMap<String, Object> params)
            throws JSONException, IOException {
        Catalogue catalogue = Catalogue.get();
        String key = String.valueOf(params.get("key"));
        int page = params.containsKey("page") ? ((Number) params.get("page")).intValue() : 1;
        int limit = params.containsKey("limit") ? ((Number) params.get("limit")).intValue() : 20;
        JSONObject data = new JSONObject();
        switch (method) {
            case "search.songs":
                // A key of a title and a singer's name finds the title: the words of the name are
                // dropped from the end until some song holds the rest.
                List<JSONObject> songs = catalogue.searchSongs(key);
                for (String rest = key; songs.isEmpty() && rest.contains(" "); ) {
                    rest = rest.substring(0, rest.lastIndexOf(' '));
                    songs = catalogue.searchSongs(rest);
                }
                data.put("songs", songs(catalogue, Catalogue.page(songs, page, limit)));
                break;
            case "song.detail":
                JSONObject song = catalogue.song(((Number) params.get("song_id")).longValue());
                if (song == null) {
                    return new JSONObject().put("state", "1").toString();
                }
                data = song(catalogue, song);
                break;
            case "search.artists":
                JSONArray artists = new JSONArray();
                for (JSONObject artist : Catalogue.page(catalogue.search("artists", key, "name"), page, limit)) {
                    artists.put(new JSONObject().put("artistId", artist.getLong("id"))
                            .put("artistName", artist.optString("name"))
                            .put("artistLogo", Catalogue.imageUrl("artist", artist.optString("id"), "")));
                }
                data.put("artists", artists);
                break;
            case "artist.albums":
                data.put("albums", albums(catalogue, Catalogue.page(catalogue.where("albums", "artist",
                        String.valueOf(params.get("artist_id"))), page, limit)));
                break;
            case "search.albums":
                data.put("albums", albums(catalogue, Catalogue.page(catalogue.searchAlbums(key), page, limit)));
                break;
            case "album.detail":
                data.put("songs", songs(catalogue, catalogue.where("songs", "album",
                        String.valueOf(params.get("album_id")))));
                break;
            case "search.auto-tips":
                JSONArray tips = new JSONArray();
                for (JSONObject each : Catalogue.page(catalogue.searchSongs(key), 1, 10)) {
                    tips.put(new JSONObject().put("tip", each.optString("title")).put("type", "song"));
                }
                data.put("object_list", tips);
                break;
            default:
                return new JSONObject().put("state", "1").toString();
        }
        return new JSONObject().put("state", "0").put("data", data).toString();
    }

    private static JSONObject song(Catalogue catalogue, JSONObject song) throws JSONException {
        JSONObject album = catalogue.albumOf(song);
        JSONObject artist = catalogue.artistOf(song);
        return new JSONObject().put("songId", song.getLong("id")).put("songName", song.optString("title"))
                .put("artistId", artist.getLong("id")).put("artistName", artist.optString("name"))
                .put("singers", artist.optString("name")).put("albumName", album.optString("title"))
                .put("albumLogo", Catalogue.imageUrl("album", album.optString("id"), ""))
                .put("artistLogo", Catalogue.imageUrl("artist", artist.optString("id"), ""))
                .put("listenFile", Catalogue.fileUrl(song.getLong("id")))
                .put("lyric", Catalogue.SDK_HOST + "/lyric/" + song.getLong("id"))
                .put("permission", new JSONObject().put("available", song.optInt("exclusivity") != 1111));
    }

    private static JSONArray songs(Catalogue catalogue, List<JSONObject> songs) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject song : songs) {
            array.put(song(catalogue, song));
        }
        return array;
    }

    private static JSONArray albums(Catalogue catalogue, List<JSONObject> albums) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject album : albums) {
            array.put(new JSONObject().put("albumId", album.getLong("id")).put("albumName", album.optString("title"))
                    .put("albumLogo", Catalogue.imageUrl("album", album.optString("id"), ""))
                    .put("artistName", catalogue.artistOf(album).optString("name")));
        }
        return array;
    }
}
