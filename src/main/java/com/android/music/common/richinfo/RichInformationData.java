/*
 * Holds track, album and performer details as nested holder objects. Only the three top-level
 * fields start non-null; every inner string, list and reference stays null until assigned.
 */
package com.android.music.common.richinfo;

import java.util.ArrayList;

public class RichInformationData {
    public TrackInfo trackInfo = new TrackInfo();
    public AlbumDetailInfo albumDetailInfo = new AlbumDetailInfo();
    public  PerformerDetailInfo performerDetailInfo = new PerformerDetailInfo();

    /**
     * These are non-static inner classes, so each instance needs an enclosing RichInformationData.
     */
    class TrackInfo
    {
        String title;
        int playLength;
    }

    class AlbumDetailInfo
    {
        AlbumInfo albumSimpleInfo;
        ArrayList<Credit> credits;
        String review;
        ArrayList<Disc> discs;
    }

    class Disc
    {
        ArrayList<TrackInfo> tracks;
    }

    class Credit
    {
        ArtistInfo PerformerSimpleInfo;
        String role;
    }

    class AlbumInfo
    {
        String title;
        ArtworkInfo artwork;
        int rating;
    }

    class ArtworkInfo
    {
        String artwork;
    }

    class ArtistInfo
    {
        public String name;
    }

    class PerformerDetailInfo
    {
        String biography;
        ArrayList<AlbumInfo> albums;
    }
}
