/*
 * Callback that is called with the tracks and quality type once a download may begin.
 */
package com.obtatec.music.vip;

import com.android.music.onlineserver.TrackInfoItem;

import java.util.List;

public interface DownloadStartCallBack {
    public void downloadStart(List<TrackInfoItem> mTrackInfoItems, int qualityType);
}
