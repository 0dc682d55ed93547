/*
 * Receives the chosen quality entry; isPlay separates playback from download choices, and items
 * may be null.
 */
package com.obtatec.music.vip;

import com.android.music.onlineserver.TrackInfoItem;

import java.util.List;

public interface QualityInfoCallBack {
	public void onQualityselected(boolean isPlay, boolean isSingle, MusicDownloadQualityInfo qualityInfo,
			List<TrackInfoItem> items);
}
