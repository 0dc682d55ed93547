/*
 * Callback contract for views that receive song-list category tags from a presenter.
 */
package com.obtatec.music.songboard;

import com.android.music.boardsort.SortItem;
import com.obtatec.music.facade.base.MusicUI;

import java.util.List;

public interface SongboardUI extends MusicUI {

    public void onSonglistTagChanged(List<SortItem> list);

}
