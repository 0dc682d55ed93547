/*
 * Callback through which the presenter pushes a loaded song list to the card, or null to redraw
 * the card's current list.
 */
package com.obtatec.music.facade;

import com.android.music.onlineserver.TrackInfoItem;
import com.obtatec.music.facade.base.MusicUI;

import java.util.List;

public interface LocalMusicUI extends MusicUI {
    void onDisplayedMusicRefreshed(List<TrackInfoItem> list);
}
