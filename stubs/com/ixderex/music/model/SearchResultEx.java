// Stand-in for the music SDK's combined search answer: songs, albums and artists.
package com.ixderex.music.model;

import java.util.List;

public class SearchResultEx extends BaseObject {
    public List<Music> mMusics;
    public List<Album> mAlbums;
    public List<Artist> mArtists;
}
