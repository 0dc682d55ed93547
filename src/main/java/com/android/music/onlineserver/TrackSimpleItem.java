package com.android.music.onlineserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A song as the hot list, catalogue and theme lists show it: id, ringtone id, title, artist and
 * the local path of its small picture ("" until one is downloaded). An item made from a server's
 * song keeps that song, which is what the player is handed.
 */
public class TrackSimpleItem {
    private int mSongId;
    private String mRingtoneId;
    private String mTitle;
    private String mArtist;
    private String mSmallPicPath = "";
    private TrackInfoItem mTrack;

    public TrackSimpleItem() {
    }

    public TrackSimpleItem(TrackInfoItem track) {
        mTrack = track;
        mSongId = (int) track.getSongId();
        mTitle = track.getTitle();
        mArtist = track.getArtist();
    }

    /** The server's song this item was made from, or an online song of this id, title and artist. */
    public TrackInfoItem toTrackInfoItem() {
        if (mTrack == null) {
            mTrack = new TrackInfoItem(mSongId, true);
            mTrack.setTitle(mTitle);
            mTrack.setArtist(mArtist);
        }
        return mTrack;
    }

    /** The songs of a list of TrackInfoItems and TrackSimpleItems, as the player takes them. */
    public static List<TrackInfoItem> toTrackInfoItems(List<?> list) {
        if (list == null) {
            return null;
        }
        List<TrackInfoItem> tracks = new ArrayList<TrackInfoItem>(list.size());
        for (Object each : list) {
            tracks.add(each instanceof TrackSimpleItem ? ((TrackSimpleItem) each).toTrackInfoItem()
                    : (TrackInfoItem) each);
        }
        return tracks;
    }

    public int getSongId() {
        return mSongId;
    }

    public void setSongId(int songId) {
        mSongId = songId;
    }

    public String getRingtoneId() {
        return mRingtoneId;
    }

    public void setRingtoneId(String ringtoneId) {
        mRingtoneId = ringtoneId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getSmallPicPath() {
        return mSmallPicPath;
    }

    public void setSmallPicPath(String smallPicPath) {
        mSmallPicPath = smallPicPath;
    }
}
