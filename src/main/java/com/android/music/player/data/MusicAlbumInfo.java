package com.android.music.player.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DB fetch result object for music album info
 *
 * @see com.android.music.common.data.MusicDB
 */
public class MusicAlbumInfo {
    /** Title */
    public String mTitle;
    /** Album */
    public String mAlbum;
    /** Artist */
    public String mArtist;
    /** Album ID */
    public int mAlbumID;
    /** Duration */
    public long mDuration;
    /** Mime type */
    public String mMimeType;
    /** File path */
    public String mFilePath;

    /** Creates instances from Parcel */
    public static final Parcelable.Creator<MusicAlbumInfo> CREATOR = new Parcelable.Creator<MusicAlbumInfo>( ) {
        /**
         * Creates a MusicAlbumInfo instance from Parcel
         *
         * @param in Parcel
         * @return MusicAlbumInfo instance
         */
        public MusicAlbumInfo createFromParcel(Parcel in) {
            MusicAlbumInfo albuminfo = new MusicAlbumInfo();

            // Fields are read in a fixed order and type: title, album, artist, album ID (int),
            // duration (long), MIME type, path. Whatever writes the Parcel must use exactly this
            // sequence, or every later field is misread.
            albuminfo.mTitle = in.readString();
            albuminfo.mAlbum = in.readString();
            albuminfo.mArtist = in.readString();
            albuminfo.mAlbumID = in.readInt();
            albuminfo.mDuration = in.readLong();
            albuminfo.mMimeType = in.readString();
            albuminfo.mFilePath = in.readString();

            return albuminfo;
        }

        /**
         * Creates a MusicAlbumInfo array
         *
         * @param size array size
         * @return MusicAlbumInfo array
         */
        public MusicAlbumInfo[] newArray(int size) {
            // Slots start out null. The Parcelable framework fills them.
            return new MusicAlbumInfo[size];
        }
    };

}
