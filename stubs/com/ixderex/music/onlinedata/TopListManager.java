// Stand-in for the music SDK's top lists.
package com.ixderex.music.onlinedata;

import android.content.Context;

import com.ixderex.music.model.CatalogueModels;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.TopListDescription;
import com.ixderex.music.model.TopListDescriptionList;

import localserver.Catalogue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TopListManager {
    private final Catalogue mCatalogue = Catalogue.get();

    public MusicList getTopListSync(Context context, String topListId, int pageNo, int pageSize, boolean cache) {
        JSONObject list = mCatalogue.find("toplists", topListId);
        if (list == null) {
            return CatalogueModels.notFound(new MusicList());
        }
        return CatalogueModels.musicList(
                CatalogueModels.musics(Catalogue.page(mCatalogue.songsOf(list), pageNo, pageSize)));
    }

    /** Every top list with its first shownCount songs. */
    public TopListDescriptionList getTopListDescSync(Context context, String group, int shownCount, boolean cache) {
        List<TopListDescription> items = new ArrayList<TopListDescription>();
        for (JSONObject list : mCatalogue.list("toplists")) {
            TopListDescription description = new TopListDescription();
            description.id = list.optString("id");
            description.name = list.optString("name");
            description.items = CatalogueModels.musics(Catalogue.page(mCatalogue.songsOf(list), 1, shownCount));
            items.add(description);
        }
        return CatalogueModels.topLists(items);
    }
}
