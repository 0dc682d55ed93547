// Stand-in for the music SDK's search: keyword matches of the catalogue, page by page (from 1).
package com.ixderex.music.onlinedata;

import com.ixderex.music.model.CatalogueModels;
import com.ixderex.music.model.SearchPlaylistResult;
import com.ixderex.music.model.SearchResult;
import com.ixderex.music.model.SearchResultEx;

import localserver.Catalogue;

public class SearchManager {
    private final Catalogue mCatalogue = Catalogue.get();

    public SearchResultEx aggregateSearchSync(String keyword, int pageNo, int pageSize, boolean cache) {
        SearchResultEx result = new SearchResultEx();
        result.mMusics = CatalogueModels.musics(Catalogue.page(mCatalogue.searchSongs(keyword), pageNo, pageSize));
        result.mAlbums = CatalogueModels.albums(Catalogue.page(mCatalogue.searchAlbums(keyword), pageNo, pageSize));
        result.mArtists = CatalogueModels.artists(
                Catalogue.page(mCatalogue.search("artists", keyword, "name"), pageNo, pageSize));
        return result;
    }

    public SearchResult searchMusic(String keyword, int pageNo, int pageSize, boolean cache) {
        SearchResult result = new SearchResult();
        result.mItems = CatalogueModels.musics(Catalogue.page(mCatalogue.searchSongs(keyword), pageNo, pageSize));
        return result;
    }

    public SearchPlaylistResult searchPlaylistSync(String keyword, int pageNo, int pageSize, boolean cache) {
        SearchPlaylistResult result = new SearchPlaylistResult();
        result.mItems = CatalogueModels.stations(
                Catalogue.page(mCatalogue.search("songlists", keyword, "name", "desc"), pageNo, pageSize));
        return result;
    }
}
