package com.android.music.utils;

import amigo.app.AmigoActivity;

import com.android.music.onlineserver.TrackInfoItem;

/**
 * Single action, such as a download, applied to one track from an activity.
 */
public interface MusicOperater {
    /**
     * 对歌曲进行操作，例如：下载，
     * @param activity: 操作歌曲的Activity.
     * @param track: 操作歌曲的TrackInfoItem信息.
     */
    public void operate(AmigoActivity activity, TrackInfoItem track);
}
