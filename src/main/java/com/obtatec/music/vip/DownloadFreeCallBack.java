/*
 * Callback that receives the tracks and quality type picked for a free-only download.
 */
package com.obtatec.music.vip;

import com.android.music.onlineserver.TrackInfoItem;

import java.util.List;

public interface DownloadFreeCallBack {
    public void downloadFree(List<TrackInfoItem> mTrackInfoItems, int qualityType);
}
