/*
 * Adapts music, artist and album models into track info items, each factory throwing a
 * RuntimeException on null input. An item built from a Music keeps that object, so play-link
 * requests go through UltimateMusic with a bitrate chosen by SongQualityUtil, while other items
 * defer to the base class. The fetched link is also stored in mFileLink.
 */
package com.obtatec.music.ultimate.entity;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.UltimateMusic;
import com.android.music.utils.LogUtil;
import com.obtatec.music.vip.SongQualityUtil;
import com.ixderex.music.model.Album;
import com.ixderex.music.model.Artist;
import com.ixderex.music.model.Music;

public class UltimateTrackInfoItem extends TrackInfoItem {

    private static final String TAG = "UltimateTrackInfoItem";
    /**
     * Set only for Music-built items; while null, link requests go to the superclass and the item
     * is never download-free.
     */
    private Music mMusic;


    public void setUltimateMusicObject(Music music) {
        this.mMusic = music;
    }

    @Override
    public String requestMusicPlayLink(int qualityType) {
        LogUtil.d(TAG, "requestMusicPlayLink qualityType=" + qualityType);

        String playLink = null;
        if (mMusic != null) {
            // Converts the requested quality to a bitrate for this item and back to a quality
            // type; the recomputed type is only logged, and the bitrate string is what
            // UltimateMusic receives.
            String desiredBitrate = SongQualityUtil.transformQualityTypeToBitrate(this, qualityType);
            qualityType = SongQualityUtil.transformBitrateToQualityType(desiredBitrate);


            LogUtil.d(TAG, "requestMusicPlayLink realQualityType=" + qualityType);
            playLink = UltimateMusic.getInstance().requestMusicPlayLink(mMusic, desiredBitrate);
        } else {
            playLink = super.requestMusicPlayLink(qualityType);
        }

        LogUtil.d(TAG, "requestMusicPlayLink playLink is null?" + (playLink == null));
        // Cached on the item even when null, replacing any earlier link.
        mFileLink = playLink;

        return playLink;
    }

    @Override
    public boolean isDownloadFree() {
        // True only for a Music-backed item whose exclusivity is 10 or 1111.
        return (mMusic == null ? false : (mMusic.mExclusivity == 10 || mMusic.mExclusivity == 1111));
    }

    public static UltimateTrackInfoItem create(Music obj) {

        if (obj == null) {
            throw new RuntimeException("Fail to create UltimateTrackInfoItem with null Music");
        }

        UltimateTrackInfoItem item = new UltimateTrackInfoItem();

        // Every factory tags its items with source type "5".
        item.setSongSourceType(String.valueOf(5));
        item.setUltimateMusicObject(obj);

        // A missing or non-numeric id is logged and leaves both song ids at 0 rather than failing
        // creation.
        long songId = 0;
        try {
            songId = Long.parseLong(obj.mId);
        } catch (Exception e) {
            LogUtil.e(TAG, "Fail to parse song id " + obj.mId);
        }
        item.setSDKSongId(songId);

        item.setSongId(songId);
        item.setArtistIdStr(obj.mArtistId);
        item.setAlbumIdStr(obj.mAlbumId);
        item.setTitle(obj.mTitle);
        item.setArtist(obj.mArtist);
        item.setAlbumTitle(obj.mAlbumTitle);
        item.setSmallPicPath(obj.mPicSmall);
        item.setBigPicPath(obj.mPicBig);
        item.setAlbumPublishTime(obj.mPublishTime);
        item.setDurationStr(obj.mFileDuration);
        item.setLrcLink(obj.mLrcLink);

        item.setmLanguage(obj.mLanguage);
        item.setmCountry(obj.mCountry);
        item.setmCompose(obj.mCompose);
        item.setmCopyType(obj.mCopyType);
        item.setmLyricist(obj.mLyricist);
        item.setmDescription(obj.mDescription);
        item.setmRank(obj.mRank);
        item.setmGenre(obj.mGenre);
        item.setmHugePicPath(obj.mPicHuge);
        item.setmPremiumPicPath(obj.mPicPremium);
        item.setChargeType(obj.mExclusivity);
        // Highest quality comes from the bitrate list and the VIP flag from exclusivity, both via
        // SongQualityUtil.
        item.setHighestBitrate(SongQualityUtil.getHighestQualityTypeByBitrates(obj.bitrates));
        item.setBitRates(obj.bitrates);
        item.setVipPlay(SongQualityUtil.isAllQualityVipPlay(obj.mExclusivity));

        return item;
    }

    public static UltimateTrackInfoItem create(Artist obj) {
        if (obj == null) {
            throw new RuntimeException("Fail to create UltimateTrackInfoItem with null Artist");
        }

        UltimateTrackInfoItem item = new UltimateTrackInfoItem();
        // Artist and album items carry only identity and artwork fields; they have no Music
        // object, so their play links come from the base class.
        item.setSongSourceType(String.valueOf(5));

        item.setArtistIdStr(obj.mArtistId);
        item.setArtist(obj.mName);

        item.setArtistPinyinName(obj.mPinYinName);
        item.setArtistIntroduction(obj.mIntro);
        item.setArtistLargeImageUrl(obj.mPic1000);
        item.setArtistSmallImageUrl(obj.mAvatarMini);

        return item;
    }

    public static UltimateTrackInfoItem create(Album obj) {
        if (obj == null) {
            throw new RuntimeException("Fail to create UltimateTrackInfoItem with null Album");
        }

        UltimateTrackInfoItem item = new UltimateTrackInfoItem();
        item.setSongSourceType(String.valueOf(5));

        item.setAlbumIdStr(obj.mAlbumId);
        item.setAlbumTitle(obj.mTitle);
        item.setAlbumPicPath(obj.mPicBig);
        item.setAlbumSmallPicPath(obj.mPicSmall);
        item.setAlbumPublishTime(obj.mPublishTime);

        item.setArtistIdStr(obj.mArtistId);
        item.setArtist(obj.mArtist);

        return item;
    }
}
