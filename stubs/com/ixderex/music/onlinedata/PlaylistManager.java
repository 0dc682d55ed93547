// Stand-in for the music SDK's song list service: categories, their song lists, a list's songs.
package com.ixderex.music.onlinedata;

import android.content.Context;

import com.ixderex.music.model.CatalogueModels;
import com.ixderex.music.model.Playlist;
import com.ixderex.music.model.PlaylistCategoryList;
import com.ixderex.music.model.PlaylistMusicList;

import localserver.Catalogue;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManager {
    private final Catalogue mCatalogue = Catalogue.get();

    public PlaylistCategoryList getPlaylistCategorySync(Context context, String categoryCode, boolean cache) {
        JSONObject category = null;
        for (JSONObject each : mCatalogue.list("categories")) {
            if (each.optString("code").equals(categoryCode)) {
                category = each;
            }
        }
        if (category == null) {
            return CatalogueModels.notFound(new PlaylistCategoryList());
        }
        return CatalogueModels.categoryList(CatalogueModels.subCategories(category));
    }

    /** Page pageNo (from 1) of the song lists filed under a sub-category. */
    public Playlist getPlaylistSync(Context context, String subCategoryId, int pageNo, int pageSize, boolean cache) {
        JSONObject sub = null;
        for (JSONObject category : mCatalogue.list("categories")) {
            JSONArray subs = category.optJSONArray("subs");
            for (int i = 0; subs != null && i < subs.length(); i++) {
                if (subs.optJSONObject(i).optString("id").equals(subCategoryId)) {
                    sub = subs.optJSONObject(i);
                }
            }
        }
        if (sub == null) {
            return CatalogueModels.notFound(new Playlist());
        }
        List<JSONObject> lists = new ArrayList<JSONObject>();
        for (JSONObject list : mCatalogue.list("songlists")) {
            JSONArray subs = list.optJSONArray("subs");
            for (int i = 0; subs != null && i < subs.length(); i++) {
                if (subs.optString(i).equals(subCategoryId)) {
                    lists.add(list);
                }
            }
        }
        List<JSONObject> page = Catalogue.page(lists, pageNo, pageSize);
        return CatalogueModels.playlist(sub, page, lists.size(), pageNo * pageSize < lists.size());
    }

    public PlaylistMusicList getPlayListInfo(Context context, String songListId, boolean cache) {
        JSONObject list = mCatalogue.find("songlists", songListId);
        return list == null ? CatalogueModels.notFound(new PlaylistMusicList())
                : CatalogueModels.playlistMusicList(list);
    }
}
