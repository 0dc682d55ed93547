/*
 * Holds the metadata of one music track: ids, title, artist and album details, picture paths,
 * duration, bitrate and quality data, and play and lyric links. Setters that take text ids or
 * durations also parse them into the numeric fields that the rest of the class reads.
 * requestMusicPlayLink turns a quality type into a bitrate, asks the online server for a play link
 * at that bitrate, and caches the result in mFileLink. Items compare and hash by song id alone.
 * They can be written to and rebuilt from an Android Parcel, which only works while the write
 * order and the read order match.
 */
package com.android.music.onlineserver;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.music.musiccover.MusicCoverItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.LogUtil;
import com.obtatec.music.vip.SongQualityUtil;

import java.util.List;

/**
 * Two instances are equal when their mSongId values match, whatever their other fields hold, so
 * lists and hash sets of this type treat two items with the same song id as one track.
 */
public class TrackInfoItem extends MusicCoverItem implements Parcelable {
    private static final String TAG = "TrackInfoItem";
    
    /**
     * These hold the raw id text. setArtistIdStr and setAlbumIdStr store the string here and also
     * parse it into the matching long field. No shown setter writes mSongIdStr; it reaches an item
     * only through the parcel.
     */
    private String mSongIdStr = "";
    private String mArtistIdStr = "";
    private String mAlbumIdStr = "";
    /**
     * This is the item's identity: equals and hashCode read only this field, and
     * requestMusicPlayLink sends it to the server.
     */
    private long mSongId;
    /**
     * requestMusicPlayLink asks for a link only when this value is above zero. The field is not
     * written to the parcel, so an item rebuilt by CREATOR holds 0 here.
     */
    private long mSDKSongId;
    private String mTitle = "";
    private String mArtist = "";
    private String mArtistPinyinName = "";
    private String mArtistIntroduction = "";
    private String mArtistLargeImageUrl = "";
    private String mArtistSmallImageUrl = "";
    private long mArtistId;
    private String mAlbum;
    private String mSmallAlbum;
    private long mAlbumId;
    private String mAlbum_title;
    /**
     * Length in seconds, either set directly or computed from text by setDurationStr.
     */
    private int mDuration;
    private String mDurationStr = "";
    private long mSize;
    private String mLrcLink;
    private String mSmallPicPath = "";
    private String mBigPicPath = "";
    private String mAlbumPublishTime;
    /**
     * setSongSourceType keeps this value when it is given null.
     */
    private String mSongSourceType = "20";
    /**
     * Marked volatile, so a link stored by requestMusicPlayLink on one thread is visible to
     * getFileLink called on another.
     */
    protected volatile String mFileLink;
    /** The full song id of the CMCC server (the numeric id is its first 14 hex digits). */
    protected String mCmccSongId;
    private volatile int mSongPlayQuality;
    private String mExtension;
    private String mSongMimeType;
    
    /**
     * This field is not parcelled, so an item rebuilt from a parcel reads true here whatever the
     * sender held.
     */
    public boolean mIsOnlineSong = true;
    public long mPlayCount = 0;
    
    List<String> bitRates;
    public String bitrate;
    public String mGenre;
    public String mHugePicPath;
    public String mPremiumPicPath;
    
    public String mLanguage;      
    public String mCountry;    
    public String mCompose;     
    public String mCopyType;      
    public String mLyricist;  
    public String mDescription;     
    public String mRank; 
    public String mRelateStatus; 
    
    /**
     * This value, like isVipPlay, chargeType, hasOtherBitrate and mPlayCount, is not parcelled and
     * falls back to its initial value after CREATOR.
     */
    public int highestBitrate = 0;

    private boolean isVipPlay = false;   
    private boolean hasBeeanDownloaded = false;
    private int chargeType = 0;
   
    public boolean hasOtherBitrate = false;
    public TrackInfoItem() {
    }
    
    /**
     * Sets only the song id and the online flag; every other field keeps its initial value,
     * including mSDKSongId of 0, so requestMusicPlayLink returns null until setSDKSongId gives a
     * positive id.
     */
    public TrackInfoItem(long id, boolean isOnlineSong) {
        mSongId = id;
        mIsOnlineSong = isOnlineSong;
    }
    
    public List<String> getBitRates() {
		return bitRates;
	}

	public void setBitRates(List<String> bitRates) {
		this.bitRates = bitRates;
	}

    public boolean isHasBeeanDownloaded() {
        return hasBeeanDownloaded;
    }

    public void setHasBeeanDownloaded(boolean hasBeeanDownloaded) {
        this.hasBeeanDownloaded = hasBeeanDownloaded;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public boolean isVipPlay() {
        return isVipPlay;
    }

    public void setVipPlay(boolean isVipPlay) {
        this.isVipPlay = isVipPlay;
    }

    public int getHighestBitrate() {
        return highestBitrate;
    }

    public void setHighestBitrate(int highestBitrate) {
        this.highestBitrate = highestBitrate;
    }

    public boolean isHasOtherBitrate() {
        return hasOtherBitrate;
    }

    public void setHasOtherBitrate(boolean hasOtherBitrate) {
        this.hasOtherBitrate = hasOtherBitrate;
    }
    
    /**
     * Both checks return a fixed false here, regardless of chargeType or the VIP flag.
     */
    public boolean isPlayFree() {
        return false;
    }
    
    public boolean isDownloadFree() {
        return false;
    }
       
    /**
     * A null or empty bitrate gives quality 0 without calling SongQualityUtil; any other string is
     * converted by transformBitrateToQualityType.
     */
    public int getLocalQuality() {
        return TextUtils.isEmpty(bitrate) ? 0 : SongQualityUtil.transformBitrateToQualityType(bitrate);
    }

    public String getmHugePicPath() {
        return mHugePicPath;
    }

    public void setmHugePicPath(String mHugePicPath) {
        this.mHugePicPath = mHugePicPath;
    }

    public String getmPremiumPicPath() {
        return mPremiumPicPath;
    }

    public void setmPremiumPicPath(String mPremiumPicPath) {
        this.mPremiumPicPath = mPremiumPicPath;
    }

    public String getmLanguage() {
        return mLanguage;
    }

    public void setmLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public String getmCountry() {
        return mCountry;
    }

    public void setmCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public String getmCompose() {
        return mCompose;
    }

    public void setmCompose(String mCompose) {
        this.mCompose = mCompose;
    }

    public String getmCopyType() {
        return mCopyType;
    }

    public void setmCopyType(String mCopyType) {
        this.mCopyType = mCopyType;
    }

    public String getmLyricist() {
        return mLyricist;
    }

    public void setmLyricist(String mLyricist) {
        this.mLyricist = mLyricist;
    }

    public String getmDescription() {
        return mDescription;
    }

    public void setmDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public String getmRank() {
        return mRank;
    }

    public void setmRank(String mRank) {
        this.mRank = mRank;
    }

    public String getmRelateStatus() {
        return mRelateStatus;
    }

    public void setmRelateStatus(String mRelateStatus) {
        this.mRelateStatus = mRelateStatus;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getmGenre() {
        return mGenre;
    }

    public void setmGenre(String mGenre) {
        this.mGenre = mGenre;
    }

    public long getPlayCount() {
        return mPlayCount;
    }

    public void setPlayCount(long mPlayCount) {
        this.mPlayCount = mPlayCount;
    }

    public void setSmallPicPath (String smallPicPath) {
        mSmallPicPath = smallPicPath;
    }
    
    public String getSmallPicPath() {
        return mSmallPicPath;
    }
    
    public String getExtension() {
        return mExtension;
    }
    
    public void setExtension(String extention) {
        mExtension = extention;
    }
    
    public void setBigPicPath(String bigPicPath) {
        mBigPicPath = bigPicPath;
    }
    
    public String getBigPicPath() {
        return mBigPicPath;
    }
    
    public long getSongId() {
        return mSongId;
    }
    
    public void setSongId(long id) {
        mSongId = id;
    }
    
    public long getSDKSongId() {
        return mSDKSongId;
    }
    
    public void setSDKSongId(long mSDKSongId) {
        this.mSDKSongId = mSDKSongId;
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
    
    public long getArtistId() {
        return mArtistId;
    }
    
    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }
    
    public String getArtistIntroduction() {
        return mArtistIntroduction;
    }
    
    public void setArtistIntroduction(String artistIntro) {
        mArtistIntroduction = artistIntro;
    }
    
    public String getArtistLargeImageUrl() {
        return mArtistLargeImageUrl;
    }
    
    public void setArtistLargeImageUrl(String artistLargePic) {
        mArtistLargeImageUrl = artistLargePic;
    }
    
    public String getArtistSmallImageUrl() {
        return mArtistSmallImageUrl;
    }

    public void setArtistSmallImageUrl(String artistSmallPic) {
        mArtistSmallImageUrl = artistSmallPic;
    }

    public String getAlbumPicPath() {
        return mAlbum;
    }
    
    public void setAlbumPicPath(String album) {
        mAlbum = album;
    }
    
    public String getAlbumSmallPicPath() {
        return mSmallAlbum;
    }
    
    public void setAlbumSmallPicPath(String album) {
        mSmallAlbum = album;
    }
    
    public int getDuration() {
        return mDuration;
    }
    
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public long getSize() {
        return mSize;
    }
    
    public void setSize(long size) {
        mSize = size;
    }

    public long getAlbumId() {
        return mAlbumId;
    }
    
    public void setAlbumId(long albumId) {
        mAlbumId = albumId;
    }
    
    public String getAlbumPublishTime() {
        return mAlbumPublishTime;
    }
    
    public void setAlbumPublishTime(String time) {
        mAlbumPublishTime = time;
    }
    
    public String getAlbumTitle() {
        return mAlbum_title;
    }
    
    public void setAlbumTitle(String albumTitle) {
        mAlbum_title = albumTitle;
    }

    public String getLrcLink() {
        return mLrcLink;
    }
    
    public void setLrcLink(String link) {
        mLrcLink = link;
    }
    
    /**
     * A null value is logged and ignored, so the previous value stays in place ("20" on a fresh
     * item).
     */
    public void setSongSourceType(String sourceType) {
        if (sourceType == null) {
            LogUtil.e(TAG, "setSongSourceType sourceType==null");
        } else {
            mSongSourceType = sourceType;
        }
    }
    
    public String getSongSourceType() {
        return mSongSourceType;
    }
    
    public String getFileLink() {
        return mFileLink;
    }
    
    public void setFileLink(String link) {
        mFileLink = link;
    }

    public void setCmccSongId(String cmccSongId) {
        mCmccSongId = cmccSongId;
    }
    
    /**
     * Returns null without contacting the server when mSDKSongId is 0 or negative, and in that
     * case leaves mFileLink unchanged. Otherwise it returns what the server gave and caches it in
     * mFileLink, even if that is null.
     */
    public String requestMusicPlayLink(int qualityType) {
        String link = null;
        LogUtil.d(TAG, "requestMusicPlayLink mSongId=" + mSongId);
        LogUtil.d(TAG, "requestMusicPlayLink mSDKSongId=" + mSDKSongId);

        if (mSDKSongId > 0) {
            String bitrate = null;

            LogUtil.d(TAG, "requestMusicPlayLink qualityType=" + qualityType);
            // SongQualityUtil receives this item along with the quality type, so the bitrate it
            // picks can depend on the item's own data.
            bitrate = SongQualityUtil.transformQualityTypeToBitrate(this, qualityType);
            // The request is keyed by mSongId, not by mSDKSongId; the SDK id serves only as the
            // gate above.
            link = RealServerFactory.getOnlineMusicServer().requestMusicPlayLinkById(mSongId, bitrate);

            LogUtil.d(TAG, "requestMusicPlayLink playLink=" + link);
            // Caching the link here lets getFileLink and the parcel carry it without a second
            // server call.
            mFileLink = link;
        } 
        return link;
    }

    /**
     * The text is stored as given even when parsing fails. For example, "123" sets mArtistId to
     * 123, while "abc" or null sets it to -1, because Long.parseLong throws NumberFormatException
     * for null as well.
     */
    public void setArtistIdStr(String artistIdStr) {
        mArtistIdStr = artistIdStr;
        try {
            mArtistId = Long.parseLong(artistIdStr);
        } catch (NumberFormatException e) {
            mArtistId = -1L;
            LogUtil.e(TAG, "setArtistIdStr fail to parse artist id idStr=" + artistIdStr);
        }
    }
    
    public String getArtistIdStr() {
        return mArtistIdStr;
    }
    
    /**
     * Follows the same rule as setArtistIdStr: "77" gives mAlbumId 77, and unparsable text or null
     * gives -1, while the text itself is kept in mAlbumIdStr.
     */
    public void setAlbumIdStr(String albumIdStr) {
        mAlbumIdStr = albumIdStr;
        try {
            mAlbumId = Long.parseLong(albumIdStr);
        } catch (NumberFormatException e) {
            mAlbumId = -1L;
            LogUtil.e(TAG, "setAlbumIdStr fail to parse album id");
        }
    }
    
    public String getAlbumIdStr() {
        return mAlbumIdStr;
    }
    
    // Accepts "h:m:s" or "m:s"; any parse failure leaves the duration at 0.
    public void setDurationStr(String durationStr) {
        // The raw text is stored before parsing, so getDurationStr returns it even when the parse
        // fails and mDuration drops to 0.
        mDurationStr = durationStr;
        try {
            String []timeArray = durationStr.split(":");
            String hourStr, minuteStr, secondStr;
            int hour, minute, second;
            // Three parts are read as hours, minutes and seconds: "1:02:03" gives 1*3600 + 2*60 +
            // 3 = 3723.
            if(timeArray.length == 3) {
                hourStr = timeArray[0];
                minuteStr = timeArray[1];
                secondStr = timeArray[2];
                hour = Integer.valueOf(hourStr);
                minute = Integer.valueOf(minuteStr);
                second = Integer.valueOf(secondStr);
                mDuration = hour*3600 + minute*60 + second;
            } else {
                minuteStr = timeArray[0];
                secondStr = timeArray[1];
                minute = Integer.valueOf(minuteStr);
                second = Integer.valueOf(secondStr);
                mDuration = minute*60 + second;
            }
        } catch (Exception e) {
            mDuration = 0;
            LogUtil.e(TAG, "setDurationStr fail to parse duration (int type)");
        }
    }
    
    public String getDurationStr() {
        return mDurationStr;
    }
    
    @Override
    public boolean equals(Object o) {
        boolean equalResult = false;
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if(o instanceof TrackInfoItem) {
            long oSongId = ((TrackInfoItem) o).getSongId();
            if(oSongId == mSongId) {
                equalResult = true;
            }
        }
        return equalResult;
    }
    
    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits. Ids 1 and 4294967297 both hash to 1 but are not
        // equal, while equal ids always share a hash, which keeps this consistent with equals.
        return (int) mSongId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and the types of these writes are the wire format that createFromParcel reads
        // back field by field. Adding, removing or reordering a field here without the same change
        // in CREATOR shifts every later read.
        dest.writeLong(mSongId);
        dest.writeString(mTitle);
        dest.writeString(mArtist);
        dest.writeString(mAlbum_title);
        dest.writeString(mSmallPicPath);
        dest.writeString(mBigPicPath);
        dest.writeString(mSongSourceType);
        // The cached play link is parcelled, so a link fetched by requestMusicPlayLink survives
        // the round trip even though mSDKSongId does not.
        dest.writeString(mFileLink);
        dest.writeString(mExtension);
        dest.writeLong(mArtistId);
        dest.writeString(mAlbum);
        dest.writeLong(mAlbumId);
        dest.writeInt(mDuration);
        dest.writeLong(mSize);
        dest.writeString(mLrcLink);
        dest.writeString(mAlbumPublishTime);
        dest.writeString(mSmallAlbum);
        dest.writeString(mSongIdStr);
        dest.writeString(mArtistIdStr);
        dest.writeString(mAlbumIdStr);
        dest.writeString(mDurationStr);
        
        // The later metadata fields are appended after the duration text. New fields are safest
        // added at the end of both methods in the same position.
        dest.writeString(mLanguage);
        dest.writeString(mCountry);
        dest.writeString(mCompose);
        dest.writeString(mCopyType);
        dest.writeString(mLyricist);
        dest.writeString(mDescription);
        dest.writeString(mRank);
        dest.writeString(mRelateStatus);
        dest.writeString(bitrate);
        dest.writeString(mGenre);
        dest.writeString(mHugePicPath);
        dest.writeString(mPremiumPicPath);
        dest.writeString(mSongMimeType);
    }

    /**
     * This is the Parcelable factory that Android looks up by the name CREATOR to rebuild items
     * and arrays of items.
     */
    public static final Parcelable.Creator<TrackInfoItem> CREATOR = new Creator<TrackInfoItem> () {
        @Override
        public TrackInfoItem[] newArray(int size) {
            return new TrackInfoItem[size];
        }
        
        @Override
        public TrackInfoItem createFromParcel(Parcel source) {
            // The item starts from the no-arg constructor, so any field not read below keeps its
            // initial value: mSDKSongId 0, mIsOnlineSong true, mPlayCount 0, and bitRates null.
            TrackInfoItem item = new TrackInfoItem();
            // Each read must match writeToParcel in position and type (long, String or int). A
            // String written as null comes back as null, even for fields that start as "".
            item.mSongId = source.readLong();
            item.mTitle = source.readString();
            item.mArtist = source.readString();
            item.mAlbum_title = source.readString();
            item.mSmallPicPath = source.readString();
            item.mBigPicPath = source.readString();
            item.mSongSourceType = source.readString();
            item.mFileLink = source.readString();
            item.mExtension = source.readString();
            item.mArtistId = source.readLong();
            item.mAlbum = source.readString();
            item.mAlbumId = source.readLong();
            item.mDuration = source.readInt();
            item.mSize = source.readLong();
            item.mLrcLink = source.readString();
            item.mAlbumPublishTime = source.readString();
            item.mSmallAlbum = source.readString();
            item.mSongIdStr = source.readString();
            item.mArtistIdStr = source.readString();
            item.mAlbumIdStr = source.readString();
            item.mDurationStr = source.readString();
            
            item.mLanguage = source.readString();
            item.mCountry = source.readString();
            item.mCompose = source.readString();
            item.mCopyType = source.readString();
            item.mLyricist = source.readString();
            item.mDescription = source.readString();
            item.mRank = source.readString();
            item.mRelateStatus = source.readString();
            item.bitrate = source.readString();
            item.mGenre = source.readString();
            item.mHugePicPath = source.readString();
            item.mPremiumPicPath = source.readString();
            item.mSongMimeType = source.readString();
            
            return item;
        }
    };
    
    public String getSongMimeType() {
        return mSongMimeType;
    }
    
    public void setSongMimeType(String songMimeType) {
        mSongMimeType = songMimeType;
    }

    public String getArtistPinyinName() {
        return mArtistPinyinName;
    }

    public void setArtistPinyinName(String mArtistPinyinName) {
        this.mArtistPinyinName = mArtistPinyinName;
    }
    
    
}
