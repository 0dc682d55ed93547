/*
 * Maps the app's integer music list types to what is needed to query and show them: projection
 * columns, a content URI, ORDER BY clauses, positions of key fields inside a row, title resources,
 * and the link from a main list to its track list. Every method is a static lookup keyed by the
 * type number, and the numbers follow the indexes of COLS, so 3 is Album and 15 is Album
 * Tracklist. To build one query, a caller takes getUri, getColumns and getOrderBy for the same
 * type. The index getters return positions within that type's COLS row. Unknown types give -1 or
 * null, except where an array is indexed directly and throws instead.
 */
package com.android.music.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.music.R;
import com.android.music.common.data.SecMusic;

/* Music List Type Class */
public class ListType {
    /**
     * Projection per list type, indexed by the type number. Entries such as "-1 as album_id" or "1
     * as _id" are SQL aliases that give the row set that column with a constant value. The index
     * getters below count positions inside these rows, so reordering a row means updating every
     * getter that refers to that type.
     */
    private static final String[][] COLS = new String[][]{
            /* 0 : Current Playlist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist"
            },
            /* 1 : All Songs */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "title_key",
                    "title_focused_index",
                    "_data_hashcode"
            },
            /* 2 : Playlist */
            new String[]{
                    "_id",
                    "name",
                    "_data",
                    "-1 as album_id",
                    "thumbnail_uri",
                    "playlist_focused_index"
            },
            /* 3 : Album */
            new String[]{
                    "_id",
                    "album",
                    "artist",
                    "_id as album_id",
                    "album_key",
                    "album_focused_index"
            },
            /* 4 : Artist */
            new String[]{
                    "_id",
                    "artist",
                    "album_id",
                    "artist_key",
                    "artist_focused_index"
            },
            /* 5 : Genre */
            new String[]{
                    "1 as _id",
                    "genre_name",
                    "count",
                    "album_id"
            },
            /* 6 : Folder */
            new String[]{
                    "1 as _id",
                    "bucket_id",
                    "bucket_display_name",
                    "album_id",
                    "bucket_display_name_focused_index"
            },
            /* 7 : Composer */
            new String[]{
                    "composer",
                    "1 as _id",
                    "count",
                    "album_id",
                    "composer_focused_index"
            },
            /* 8 : Year */
            new String[]{
                    "year",
                    "1 as _id",
                    "count",
                    "album_id",
                    "year_name"
            },
            /* 9 : Podcast */
            new String[]{
                    "_id",
                    "album_id",
                    "is_favorite"
            },
            /* 10 : QuickList */
            new String[]{
                    "_id",
                    "audio_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data"
            },
            /* 11 : Most Played */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "most_played",
                    "_data",
                    "title_key"
            },
            /* 12 : Recently Played */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data"
            },
            /* 13 : Recently Added */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "date_added"
            },
            /* 14 : Playlist Tracklist */
            new String[]{
                    "_id",
                    "audio_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "_data_hashcode"
            },
            /* 15 : Album Tracklist */
            new String[]{
                    "_id",
                    "title",
                    "album_id",
                    "track",
                    "_data",
                    "title_key",
                    "_data_hashcode"
            },
            /* 16 : Artist Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "artist",
                    "album",
                    "title",
                    "_data",
                    "title_key",
                    "_data_hashcode"
            },
            /* 17 : Artist Tracklist Order(AlbumKey) */
            new String[]{
                    "_id",
                    "album_id",
                    "artist",
                    "album",
                    "title",
                    "track",
                    "_data",
                    "album_key",
                    "title_key",
                    "_data_hashcode"
            },
            /* 18 : Artist Album List */
            new String[]{
                    "_id",
                    "album_id",
                    "album",
                    "album_key"
            },
            /* 19 : Artist Album Tracklist */
            new String[]{
                    "_id",
                    "title",
                    "album_id",
                    "album_key",
                    "_data_hashcode"
            },
            /* 20 : Genre Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "title_key",
                    "_data_hashcode"
            },
            /* 21 : Folder Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "title_key",
                    "_data_hashcode",
                    "_display_name"
            },
            /* 22 : Composer Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "title_key",
                    "_data_hashcode"
            },
            /* 23 : Year Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "title_key",
                    "_data_hashcode"
            },
            /* 24 : Podcast Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data",
                    "title_key",
                    "_data_hashcode"
            },
            /* 25 : CreateList Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist"
            },
            /* 26 : Save(Copy) List Tracklist */
            new String[]{
                    "_id",
                    "audio_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data"
            },
            /* 27 : Playlist Add Edit */
            new String[]{
                    "_id",
                    "name",
                    "_data",
                    "-1 as album_id",
                    "thumbnail_uri"
            },
            /* 28 : Playlist Add Edit Tracklist */
            new String[]{
                    "_id",
                    "audio_id",
                    "album_id",
                    "title",
                    "artist"
            },
            /* 29 : Search List */
            new String[]{
                    "_id",
                    "mime_type",
                    "artist",
                    "album",
                    "title",
                    "data1",
                    "data2"
            },
            /* 30 : MyFiles Tracklist */
            new String[]{
                    "_id",
                    "album_id",
                    "title",
                    "artist",
                    "_data"
            }
    };
    /**
     * Debug names looked up by type number in getDebugString. There are 31 entries, one for each
     * COLS row.
     */
    private static final String[] ListTypeString = {
            "CURRENT_PLAYLIST",
            "ALL",
            "PLAYLIST",
            "ALBUM",
            "ARTIST",
            "GENRE",
            "COMPOSER",
            "YEAR",
            "PODCAST",
            "FOLDER",
            "QUICK_LIST",
            "MOST_PLAYED_LIST",
            "RECENTLY_PLAYED_LIST",
            "RECENTLY_ADDED_LIST",
            "PLAYLIST_TRACKLIST",
            "ALBUM_TRACKLIST",
            "ARTIST_TRACKLIST",
            "ARTIST_TRACKLIST_ORDER_ALBUM",
            "ARTIST_ALBUM_LIST",
            "ARTIST_ALBUM_TRACKLIST",
            "GENRE_TRACKLIST",
            "COMPOSER_TRACKLIST",
            "YEAR_TRACKLIST",
            "PODCAST_TRACKLIST",
            "FOLDER_TRACKLIST",
            "CREATELIST_TRACKLIST",
            "SAVELIST_TRACKLIST",
            "PLAYLIST_EDIT",
            "PLAYLIST_EDIT_TITLE",
            "SEARCH_RESULT",
            "MYFILES_TRACKLIST"
    };

    /**
     * Indexes the array without a bounds check, so a type outside 0..30 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDebugString(int listType) {
        return ListTypeString[listType];
    }

    public static String[] getColumns(int type) {
        int typeCut;
        // Three types are redirected to another row instead of their own. 27 (Playlist Add Edit)
        // reuses row 2, and 26 and 28 reuse row 10. For example, type 28 yields _id, audio_id,
        // album_id, title, artist and _data, not its own five-column row.
        if (type == 27) {
            typeCut = 2;
        } else if (type == 28) {
            typeCut = 10;
        } else if (type == 26) {
            typeCut = 10;
        } else {
            typeCut = type;
        }
        // Every other value indexes COLS directly, so it must lie in 0..30.
        return COLS[typeCut];
    }

    /**
     * Get Main List Type from List Type(-1 : Not Mainlist Type)
     *
     * @param nowListType : MusicList Adapter's List Type
     * @return Main Music List Type
     */
    public static int getMainListType(int nowListType) {
        int mainListType = -1;
        // Folds each derived list into the tab it belongs to. Search results (29) go to All Songs.
        // The quick list, the automatic playlists 11-13, the playlist track list and the create,
        // save and edit lists all go to Playlist (2). Each other track list goes to its parent,
        // for example 19 gives 4. Types 0 and 30 hit the default and give -1.
        switch (nowListType) {
            case 1:
            case 29:
                mainListType = 1;
                break;
            case 2:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 25:
            case 26:
            case 27:
            case 28:
                mainListType = 2;
                break;
            case 3:
            case 15:
                mainListType = 3;
                break;
            case 4:
            case 16:
            case 17:
            case 18:
            case 19:
                mainListType = 4;
                break;
            case 5:
            case 20:
                mainListType = 5;
                break;
            case 6:
            case 21:
                mainListType = 6;
                break;
            case 7:
            case 22:
                mainListType = 7;
                break;
            case 8:
            case 23:
                mainListType = 8;
                break;
            case 9:
            case 24:
                mainListType = 9;
                break;
            default:
                break;
        }
        return mainListType;
    }

    /**
     * Get Sub List Type from Main List Type(-1 : Not Sublist Type)
     * e.g. album list (3) -> album tracklist (15)
     *
     * @param nowListType : MusicList Adapter's List Type
     * @return Sub Music List Type
     */
    public static int getSubListType(int nowListType) {
        int subListType = -1;
        // Only main types 2-9 and the edit list 27 have a track list. Track-list types and types 0
        // and 1 give -1.
        switch (nowListType) {
            case 2:
            case 27:
                subListType = 14;
                break;
            case 3:
                subListType = 15;
                break;
            case 4:
                // Artist opens the album-key-ordered track list 17, not the plain artist track
                // list 16.
                subListType = 17;
                break;
            case 5:
                subListType = 20;
                break;
            case 6:
                subListType = 21;
                break;
            case 7:
                subListType = 22;
                break;
            case 8:
                subListType = 23;
                break;
            case 9:
                subListType = 24;
                break;
            default:
                break;
        }
        return subListType;
    }

    public static Uri getUri(int nowListType, int filterID) {
        Uri mUri = null;
        // filterID is read only for types 14 and 28. Types 0, 9, 24, 25, 29 and any unknown value
        // fall through and return null.
        switch (nowListType) {
            case 1:
                mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case 2:
            case 27:
                mUri = SecMusic.getPlaylistUri();
                break;
            case 3:
                mUri = SecMusic.ALBUMS_EXTERNAL_CONTENT_URI;
                break;
            case 4:
                mUri = SecMusic.ARTISTS_ALBUM_ID_EXTERNAL_CONTENT_URI;
                break;
            case 5:
                mUri = SecMusic.GENRES_EXTERNAL_CONTENT_URI;
                break;
            case 6:
                mUri = SecMusic.FOLDERS_EXTERNAL_CONTENT_URI;
                break;
            case 7:
                mUri = SecMusic.COMPOSERS_EXTERNAL_CONTENT_URI;
                break;
            case 8:
                mUri = SecMusic.YEARS_EXTERNAL_CONTENT_URI;
                break;
            case 10:
            case 26:
                // The save list 26 reads the same table as the quick list, which matches
                // getColumns mapping 26 to row 10.
                mUri = SecMusic.QuickList.EXTERNAL_CONTENT_URI;
                break;
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 21:
            case 22:
            case 23:
            case 30:
                // All of these share the full external audio table, so the URI alone does not
                // narrow the rows to one album, artist, folder, composer or year.
                mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case 14:
            case 28:
                // Builds the members URI of the playlist whose id is filterID, on the "external"
                // volume.
                mUri = SecMusic.getPlaylistTracklistUri("external", filterID);
                break;
            case 20:
                mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                break;
        }
        return mUri;
    }

    /**
     * Get Tag Id String from Cursor
     */
    public static String getTagIdString(int listType, Cursor cursor) {
        // Returns the value that identifies the row at the cursor's current position, so the
        // cursor must already sit on a row. Genre, Folder, Composer and Year alias _id to the
        // constant 1, so their key comes from a name, bucket or year column instead. Every other
        // type uses _id. A closed cursor gives null.
        String TagIDString;

        if (cursor.isClosed()) {
            TagIDString = null;
        } else {
            String columnString;
            // For example, type 6 reads bucket_id, while type 15 reads _id.
            switch (listType) {
                case 5:
                    columnString = "genre_name";
                    break;
                case 6:
                    columnString = "bucket_id";
                    break;
                case 7:
                    columnString = "composer";
                    break;
                case 8:
                    columnString = "year_name";
                    break;
                default:
                    columnString = "_id";
                    break;
            }
            int iColumnIndex = cursor.getColumnIndex(columnString);

            // A -1 means the cursor's projection lacks the chosen column. The type, row count and
            // position are logged to help trace which query produced the cursor.
            if (iColumnIndex == -1) {
                // Something wrong. need to debug
                Log.e("ListType", "getTagIdString : listType[" + listType + "], columnString[" + columnString + "]");
                Log.e("ListType", "getTagIdString : cursor.getCount(), position [" + cursor.getCount() + "," + cursor.getPosition() + "]");
            }

            TagIDString = cursor.getString(iColumnIndex);
        }
        return TagIDString;
    }

    /**
     * Returns only the bare sort column. getOrderByForLocal adds direction, collation and
     * secondary keys. Types 0, 9, 10, 25, 26, 29 and 30 have no case and return null.
     */
    public static String getOrderByKeywordForLocale(int listType) {
        String retStr = null;

        switch (listType) {
            case 1:
                retStr = "title";
                break;
            case 2:
            case 27:
                retStr = "name";
                break;
            case 3:
                retStr = "album";
                break;
            case 4:
                retStr = "artist";
                break;
            case 5:
                retStr = "genre_name";
                break;
            case 6:
                retStr = "bucket_display_name";
                break;
            case 7:
                retStr = "composer";
                break;
            case 8:
                retStr = "year_name";
                break;
            case 11:
                retStr = "most_played";
                break;
            case 12:
                retStr = "recently_played";
                break;
            case 13:
                retStr = "date_added";
                break;
            case 14:
            case 28:
                // Playlist members, for both the normal and the edit view, are sorted by their
                // position column rather than by a text field.
                retStr = "play_order";
                break;
            case 15:
                retStr = "track";
                break;
            case 16:
                retStr = "title";
                break;
            case 17:
                retStr = "album_key";
                break;
            case 18:
                retStr = "album";
                break;
            case 19:
                retStr = "track";
                break;
            case 20:
            case 22:
            case 23:
            case 24:
                retStr = "title";
                break;
            case 21:
                retStr = "_display_name";
                break;
            default:
                break;
        }
        return retStr;
    }

    public static String getOrderByKeyword(int listType) {
        // A plain pass-through. getOrderByForLocal reads every keyword, including the secondary
        // title key, through this method.
        final String DEFAULT_ORDER_BY = getOrderByKeywordForLocale(listType);

        return DEFAULT_ORDER_BY;
    }

    /**
     * Builds the order by statement for a list type
     *
     * @param listType list type to sort
     * @return order by statement
     */
    public static String getOrderByForLocal(int listType) {
        // Builds the clause as keyword plus suffix. Type 3 gives "album COLLATE LOCALIZED ASC".
        // Type 11 gives "most_played DESC, title COLLATE LOCALIZED ASC", because
        // getOrderByKeyword(1) is "title". Type 17 gives "album_key, track, title COLLATE
        // LOCALIZED ASC". Types without a case, such as 19, get the bare keyword ("track"). Types
        // whose keyword is null return null.
        String retStr = getOrderByKeyword(listType);

        switch (listType) {
            case 1:
            case 3:
            case 4:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                // LOCALIZED is the collation Android registers on its SQLite databases to compare
                // text by the device locale.
                retStr += " COLLATE LOCALIZED ASC";
                break;
            case 2:
            case 5:
            case 6:
            case 7:
            case 27:
                retStr += " COLLATE LOCALIZED ASC";
                break;
            case 8:
                // Years are sorted by year_name from the highest value down.
                retStr += " DESC";
                break;
            case 11:
                // Ties in play count are broken alphabetically by title.
                retStr += " DESC, "
                        + getOrderByKeyword(1)
                        + " COLLATE LOCALIZED ASC";
                break;
            case 12:
                retStr += " DESC";
                break;
            case 13:
                retStr += " DESC";
                break;
            case 14:
            case 28:
                // Playlist members come out with the highest play_order first.
                retStr += " DESC";
                break;
            case 15:
                // Album tracks are sorted by track number, and tracks sharing a number are sorted
                // by title.
                retStr += ", "
                        + getOrderByKeyword(1)
                        + " COLLATE LOCALIZED ASC";
                break;
            case 17:
                // Artist tracks are grouped by album_key, then sorted by track number within each
                // album, then by title.
                retStr += ", track, "
                        + getOrderByKeyword(1)
                        + " COLLATE LOCALIZED ASC";
                break;
            default:
                break;
        }
        return retStr;
    }

    /**
     * Order by statement for a list type
     *
     * @param listType list type to sort
     * @return order by statement
     */
    public static String getOrderBy(int listType) {
        // Delegates unchanged to getOrderByForLocal.
        return getOrderByForLocal(listType);
    }

    /**
     * Only sort orders 0-3 are accepted. 0 gives "date_modified desc". 1, 2 and 3 give mime_type,
     * _display_name or _size with "asc". Values 4-7 do map to a keyword in
     * getOrderByKeywordMyFiles, but they land in the else branch here.
     */
    public static String getOrderByMyFiles(int sort_order) {
        String retStr = getOrderByKeywordMyFiles(sort_order);

        if (sort_order == 0) {
            retStr += " desc";
        } else if (1 <= sort_order && sort_order < 4) {
            retStr += " asc";
        } else {
            // Throws java.lang.Error, not an Exception, so handlers that catch Exception do not
            // stop it.
            throw new Error("ListType.getOrderByMyFiles : invalid sort_order - " + sort_order);
        }

        return retStr;
    }

    public static String getOrderByKeywordMyFiles(int sort_order) {
        String retStr = null;

        // Values n and n+4 share a column; for example, 2 and 6 both give _display_name. Anything
        // outside 0..7 returns null.
        switch (sort_order) {
            case 0:
            case 4:
                retStr = "date_modified";
                break;
            case 1:
            case 5:
                retStr = "mime_type";
                break;
            case 2:
            case 6:
                retStr = "_display_name";
                break;
            case 3:
            case 7:
                retStr = "_size";
                break;
            default:
                break;
        }
        return retStr;
    }

    public static String getString(Context context, int nowListType) {
        // Only types 1-13 have a resource. Any other type passes -1 to getString, which throws
        // Resources.NotFoundException.
        int stringID = ListType.getStringRsrcID(nowListType);
        return context.getResources().getString(stringID);
    }

    /**
     * Returns -1 for every type outside 1..13, including all track-list and edit types.
     */
    public static int getStringRsrcID(int nowListType) {
        int stringID = -1;
        switch (nowListType) {
            case 1:
                stringID = R.string.all_songs;
                break;
            case 2:
                stringID = R.string.playlists;
                break;
            case 3:
                stringID = R.string.albums;
                break;
            case 4:
                stringID = R.string.artists;
                break;
            case 5:
                stringID = R.string.genres;
                break;
            case 6:
                stringID = R.string.folders;
                break;
            case 7:
                stringID = R.string.composers;
                break;
            case 8:
                stringID = R.string.years;
                break;
            case 9:
                stringID = R.string.podcasts;
                break;
            case 10:
                stringID = R.string.quicklist;
                break;
            case 11:
                stringID = R.string.mostplayed;
                break;
            case 12:
                stringID = R.string.recentlyplayed;
                break;
            case 13:
                stringID = R.string.recently_added;
                break;
            default:
                break;
        }
        return stringID;
    }

    /**
     * Get ID Key
     *
     * @param listType list type of the items
     * @param subListType sub list type of the action
     * @return id key column
     */
    public static String getIDKeyColumnByAction(int listType, int subListType) {
        // Starts from the track-id column and replaces it with the row's own _id in two cases. The
        // first is the quick, save and playlist track lists (10, 26, 14) when the action's sub
        // type is 0 or 2. The second is the Playlist list (2), whose audio column would be null.
        // Example: type 14 with sub type 1 keeps "audio_id", but with sub type 2 it gives "_id".
        // Types that match neither case and have no audio column, such as 3, return null.
        String key = getAudioIdColumn(listType);

        if (listType == 26 ||
                listType == 10 ||
                listType == 14) {
            if (subListType == 2 ||
                    subListType == 0) {
                key = "_id";
            }
        } else if (listType == 2) {
            key = "_id";
        }

        return key;
    }

    /**
     * Get AudioID (때에 따라서는 IDKey랑 동일할 수 도 있다.)
     */
    public static String getAudioIdColumn(int listType) {
        String retStr = null;

        // These lists read the audio table directly, so the row's _id is the track id.
        switch (listType) {
            case 1:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                retStr = "_id";
                break;
            // These rows carry both their own _id and an audio_id, and the track is identified by
            // audio_id. Container lists such as 2-9 return null.
            case 10:
            case 14:
            case 26:
                retStr = "audio_id";
                break;
            default:
                break;
        }
        return retStr;
    }

    /**
     * Keyword Index for Locale
     */
    public static int getIndexerKeyIndexForLocale(int listType) {
        // The values are positions inside the type's COLS row, so they must change if that row is
        // reordered. For example, 16 gives 4, the title column of Artist Tracklist, and 21 gives
        // 7. Types not listed, such as 8, 15 or 17, return -1.
        int value = -1;

        switch (listType) {
            case 1:
                value = 2;    //title
                break;
            case 2:
                value = 1;  //name
                break;
            case 3:
                value = 1;    //album
                break;
            case 4:
                value = 1;    //artist
                break;
            case 5:
                value = 1;    //genre_name
                break;
            case 6:
                value = 2;    //bucket_display_name
                break;
            case 7:
                value = 0;    //composer
                break;
            case 9:
                value = 0;
                break;
            case 16:
                value = 4;    //title
                break;
            case 20:
                value = 2;    //title
                break;
            case 21:
                value = 7;    //_display_name
                break;
            case 22:
                value = 2;    //title
                break;
            case 23:
                value = 2;    //title
                break;
            case 24:
                value = 2;    //title
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Get keyword Index
     */
    public static int getIndexerKeyIndex(int listType) {
        // A pass-through to the locale variant, with the same -1 for unlisted types.
        int value = getIndexerKeyIndexForLocale(listType);

        return value;
    }

    /**
     * Get List Id Index
     */
    public static int getDiscPlusTypeIdIndex(int listType) {
        // Returns the position of the column that identifies an item in the type's row.
        int value = -1;

        switch (listType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                value = 0;
                break;
            // In the Folder row, position 0 is the constant alias "1 as _id", so the id is taken
            // from bucket_id at position 1.
            case 6:
                value = 1;
                break;
            default:
                // Types 0, 18 and 25 and above return -1.
                break;
        }
        return value;
    }

    /**
     * Get AudioId Key Index
     */
    public static int getDiscPlusTypeAudioIdIndex(int listType) {
        // Returns 0 where the row's _id is the track itself.
        int value = -1;

        switch (listType) {
            case 1:
            case 9:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                value = 0;
                break;
            // In the quick list and playlist track list rows, position 1 is audio_id. Container
            // types 2-8, plus 18, 19 and 25 and above, return -1.
            case 10:
            case 14:
                value = 1;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Get Title Key Index
     */
    public static int getDiscPlusTypeItemTitleIndex(int listType) {
        // Returns the position of the text shown as the item's title. For example, 8 gives 4
        // (year_name), 15 gives 1 (title, which comes before album_id in that row), and 21 gives 7
        // (_display_name). Types 9, 18 and 19 and types 25 and above return -1.
        int value = -1;

        switch (listType) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                value = 1;    // same as playlist name index
                break;
            case 1:
            case 11:
            case 12:
            case 13:
            case 20:
            case 22:
            case 23:
            case 24:
                value = 2;
                break;
            case 7:
                value = 0;
                break;
            case 8:
                value = 4;
                break;
            case 10:
                value = 3;    // TITLE INDEX
                break;
            case 14:
                value = 3;
                break;
            case 15:
                value = 1;
                break;
            case 16:
            case 17:
                value = 4;    // TITLE INDEX
                break;
            case 21:
                value = 7;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Get Artist Key Index
     */
    public static int getDiscPlusTypeArtistNameIndex(int listType) {
        // Returns the position of an artist column. 14 gives 4 because audio_id and album_id come
        // before it in the Playlist Tracklist row. 3 gives 2, the album's artist. Types with no
        // case, including 11-13 and 15, return -1.
        int value = -1;

        switch (listType) {
            case 1:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                value = 3;
                break;
            case 14:
                value = 4;
                break;
            case 16:
            case 3:
                value = 2;
                break;
            case 4:
                value = 1;
                break;
            default:
                break;
        }
        return value;
    }

    public static int getDiscPlusSubListType(Context context, int listType, String mTitle) {
        int subListType = -1;

        // Works like getSubListType but also tells the built-in playlists apart. For Playlist (2),
        // it compares mTitle with the localized names in turn. A match on the quick list name
        // gives 10, most played 11, recently played 12 and recently added 13. Unlike
        // getSubListType, type 27 gives -1 here.
        switch (listType) {
            case 2:
                // A null title gives -1 before any string comparison is made.
                if (mTitle == null) {
                    subListType = -1;
                } else if (mTitle.equals(context.getString(R.string.quicklist))) {
                    subListType = 10;
                } else if (mTitle.equals(context.getString(R.string.mostplayed))) {
                    subListType = 11;
                } else if (mTitle.equals(context.getString(R.string.recentlyplayed))) {
                    subListType = 12;
                } else if (mTitle.equals(context.getString(R.string.recently_added))) {
                    subListType = 13;
                } else {
                    // Any other title, such as a user playlist, gives the playlist track list. The
                    // match is on display text, so a playlist whose name equals a built-in name
                    // resolves to that built-in type.
                    subListType = 14;
                }
                break;
            case 3:
                subListType = 15;
                break;
            case 4:
                subListType = 17;
                break;
            case 5:
                subListType = 20;
                break;
            case 6:
                subListType = 21;
                break;
            case 7:
                subListType = 22;
                break;
            case 8:
                subListType = 23;
                break;
            case 9:
                subListType = 24;
                break;
            default:
                break;
        }
        return subListType;
    }

    /**
     * Get DiscPlusView Type
     */
    public static int getDiscPlusViewType(int listType) {
        // Starts at 100. Types 1-4, 6, 7 and 9 give 101, Genre gives 102 and Year gives 103. Every
        // other type, including all track lists, keeps 100.
        int viewType = 100;    //default

        switch (listType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
                viewType = 101;
                break;
            case 5:
                viewType = 102;
                break;
            case 8:
                viewType = 103;
                break;
            default:
                break;
        }

        return viewType;
    }

    /**
     * Returns the row position used to order items by title. It gives the same values as
     * getIndexerKeyIndexForLocale for 1-4, 6 and 7. It differs in giving 2 for Podcast, having an
     * entry for 27, and returning -1 for Genre, Year and all track lists.
     */
    public static int getDiscPlusViewTypeOrderIndexByTitle(int listType) {
        int orderTypeIndex = -1;

        switch (listType) {
            case 2:
            case 27:
            case 3:
            case 4:
                orderTypeIndex = 1;
                break;
            case 6:
                orderTypeIndex = 2;
                break;
            case 9:
                orderTypeIndex = 2;
                break;
            case 7:
                orderTypeIndex = 0;
                break;
            case 1:
                // filter per Titles
                orderTypeIndex = 2;
                break;
            default:
                break;
        }

        return orderTypeIndex;
    }
}
