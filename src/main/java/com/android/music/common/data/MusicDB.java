package com.android.music.common.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.util.Log;

import com.android.music.R;
import com.android.music.common.util.ListType;
import com.android.music.player.data.MusicAlbumInfo;
import com.android.music.provider.MusicStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The list screens' access to the media database. The lists name the platform's media URIs
 * (through ListType and SecMusic); MusicDB reads them from the app's own media store, which keeps
 * the same paths under {@link MusicStore#AUTHORITY}, so every list shows the songs that the app's
 * scanner found and the ids it hands out are the ones the app's player plays. Columns of a list's
 * projection that the store does not keep read as NULL.
 */
public class MusicDB {
    private static final String TAG = "MusicDB";

    /** The detail columns MediaMetadata reads: by position, then album_id and genre_name by name. */
    public static final String[] DEFAULT_FILE_DETAIL_COLS = new String[] {
            "_id", "title", "_data", "_size", "date_added", "album", "artist", "duration",
            "_display_name", "track", "year", "mime_type", "album_id", "genre_name" };

    /** The built-in lists shown before the user's playlists: most played, recently played, recently added. */
    private static final int[] DEFAULT_PLAYLISTS = new int[] { 11, 12, 13 };
    private static final String DEFAULT_PLAYLIST_DATA = "Music_Default_Playlist";

    private static MusicDB sInstance;

    private final Context mContext;
    private final HashMap<String, HashSet<String>> mStoreColumns = new HashMap<String, HashSet<String>>();

    private MusicDB(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The instance of the application the context belongs to. */
    public static synchronized MusicDB createInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new MusicDB(context);
        }
        return sInstance;
    }

    public static MusicDB getInstance() {
        return sInstance;
    }

    public static String defaultAudioWhereClause() {
        return "is_music=1";
    }

    /** The album and artist lists the phone's media provider names, and the store's lists for them. */
    private static final String[][] STORE_LISTS = new String[][] {
            { "/audio/music_albums", "/audio/albums" }, { "/audio/music_artists_album_id", "/audio/artists" } };

    /** The app store's URI for a platform media URI (or the URI itself when it is already one). */
    public static Uri storeUri(Uri uri) {
        if (uri == null || !"media".equals(uri.getAuthority())) {
            return uri;
        }
        String path = uri.getPath();
        for (String[] list : STORE_LISTS) {
            path = path.replace(list[0], list[1]);
        }
        return uri.buildUpon().authority(MusicStore.AUTHORITY).path(path).build();
    }

    private HashSet<String> columnsOf(Uri uri) {
        String key = uri.getPath().replaceAll("/\\d+", "/#");
        HashSet<String> cols = mStoreColumns.get(key);
        if (cols == null) {
            cols = new HashSet<String>();
            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(uri, null, "0", null, null);
                if (c != null) {
                    for (String name : c.getColumnNames()) {
                        cols.add(name);
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "no store list " + uri + " " + e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            if (!cols.isEmpty()) {
                mStoreColumns.put(key, cols);
            }
        }
        return cols;
    }

    /** Queries the store; plain column names it does not keep become NULL columns of that name. */
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        uri = storeUri(uri);
        if (uri == null) {
            return null;
        }
        String[] proj = projection;
        if (projection != null) {
            HashSet<String> cols = columnsOf(uri);
            if (cols.isEmpty()) {
                return null;
            }
            proj = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String p = projection[i];
                proj[i] = p.matches("\\w+") && !cols.contains(p) ? "NULL AS " + p : p;
            }
        }
        try {
            return mContext.getContentResolver().query(uri, proj, selection, args, order);
        } catch (Exception e) {
            Log.w(TAG, "query failed " + uri + " " + e);
            return null;
        }
    }

    private static int filterId(MpListFilter filter) {
        if (filter == null || filter.filter == null || filter.filter.length == 0 || filter.filter[0] == null) {
            return -1;
        }
        return filter.filter[0].iFilter_ID;
    }

    private static String filterData(MpListFilter filter) {
        return filterId(filter) == -1 && (filter == null || filter.filter == null
                || filter.filter.length == 0 || filter.filter[0] == null) ? null
                : filter.filter[0].strFilterData;
    }

    /** The column a track list of the given type is filtered on. */
    private static String filterColumn(int listType) {
        switch (listType) {
        case 15:
        case 19:
            return "album_id";
        case 16:
        case 17:
        case 18:
            return "artist_id";
        case 21:
            return "_folder";
        case 23:
            return "year";
        default:
            return null;
        }
    }

    private static String where(int listType, MpListFilter filter, ArrayList<String> args) {
        String where = ListType.getAudioIdColumn(listType) != null || listType == 18
                ? defaultAudioWhereClause() : null;
        String column = filterColumn(listType);
        if (column != null && filter != null && filter.filter != null && filter.filter.length > 0
                && filter.filter[0] != null) {
            MpListFilter.MpListFilterSetting f = filter.filter[0];
            where = (where == null ? "" : where + " AND ") + column + "=?";
            args.add(f.bIsID || f.strFilterData == null ? String.valueOf(f.iFilter_ID) : f.strFilterData);
        }
        return where;
    }

    /**
     * The rows of a list type: its URI and projection from ListType (or the given projection),
     * filtered by the filter's first entry, in the list's order; limit, when given, keeps only the
     * first rows.
     */
    public Cursor getMusicListCursor(int listType, MpListFilter filter, String[] projection, String limit) {
        Uri uri = ListType.getUri(listType, filterId(filter));
        if (uri != null && limit != null) {
            uri = uri.buildUpon().appendQueryParameter("limit", limit).build();
        }
        ArrayList<String> args = new ArrayList<String>();
        String where = where(listType, filter, args);
        return query(uri, projection != null ? projection : ListType.getColumns(listType), where,
                args.toArray(new String[args.size()]), ListType.getOrderBy(listType));
    }

    public int getPlaylistTotalCount() {
        Cursor c = query(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null, null, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The playlist list with the built-in lists in front of the user's playlists. */
    public Cursor getMergedCursor(Cursor cursor, int listType) {
        return getMergedCursor(cursor, listType, null);
    }

    public Cursor getMergedCursor(Cursor cursor, int listType, ArrayList<Integer> defaultLists) {
        if (cursor == null || (listType != 2 && listType != 27)) {
            return cursor;
        }
        MatrixCursor head = new MatrixCursor(cursor.getColumnNames());
        for (int type : DEFAULT_PLAYLISTS) {
            if (defaultLists != null && !defaultLists.contains(type)) {
                continue;
            }
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                String name = cursor.getColumnName(i);
                if ("_id".equals(name)) {
                    row[i] = type;
                } else if ("name".equals(name)) {
                    row[i] = ListType.getString(mContext, type);
                } else if ("_data".equals(name)) {
                    row[i] = DEFAULT_PLAYLIST_DATA + type;
                } else if ("album_id".equals(name)) {
                    row[i] = -1;
                }
            }
            head.addRow(row);
        }
        return new MergeCursor(new Cursor[] { head, cursor });
    }

    public Cursor getMergedTrackListCursor(Cursor cursor, int listType) {
        return getMergedCursor(cursor, listType);
    }

    public Cursor getFileDetails(Uri uri, String[] cols) {
        return query(uri, cols, null, null, null);
    }

    public String getAudioFilePath(Uri uri) {
        return getString(uri, "_data");
    }

    private String getString(Uri uri, String column) {
        Cursor c = query(uri, new String[] { column }, null, null, null);
        try {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String getAudioFilePath(MpListFilter filter, int id) {
        return getAudioFilePath(ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                getAudioID(filter, id)));
    }

    /** The song of a list row: the row itself, or the song a playlist member row stands for. */
    public int getAudioID(MpListFilter filter, int id) {
        String audioColumn = ListType.getAudioIdColumn(filter.listType);
        if (!"audio_id".equals(audioColumn)) {
            return id;
        }
        Cursor c = getMusicListCursor(filter.listType, filter, new String[] { "_id", "audio_id" }, null);
        try {
            while (c != null && c.moveToNext()) {
                if (c.getInt(0) == id) {
                    return c.getInt(1);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * The row _id of a song in a list; with a position, the row at that position if it holds the
     * song, else the first row that does.
     */
    public int get_ID(MpListFilter filter, int audioId, int position) {
        String audioColumn = ListType.getAudioIdColumn(filter.listType);
        if (!"audio_id".equals(audioColumn)) {
            return audioId;
        }
        Cursor c = getMusicListCursor(filter.listType, filter, new String[] { "_id", "audio_id" }, null);
        try {
            if (c == null) {
                return -1;
            }
            if (position >= 0 && c.moveToPosition(position) && c.getInt(1) == audioId) {
                return c.getInt(0);
            }
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                if (c.getInt(1) == audioId) {
                    return c.getInt(0);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    public int get_ID_PlaylistTracklist(MpListFilter filter, String filePath, int audioId) {
        return get_ID(filter, audioId, -1);
    }

    /** The position of a row (by its _id) in a list, or -1. */
    public int getItemPosition(MpListFilter filter, Uri uri, int id) {
        Cursor c = getMusicListCursor(filter.listType, filter, new String[] { "_id" }, null);
        try {
            while (c != null && c.moveToNext()) {
                if (c.getInt(0) == id) {
                    return c.getPosition();
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    public int getItemPositionForDiscplus(MpListFilter filter, Uri uri) {
        int audioId = (int) ContentUris.parseId(uri);
        return getItemPosition(filter, uri, get_ID(filter, audioId, -1));
    }

    /** The song URI of the row at a position of a list. */
    public Uri getItemContentUri(MpListFilter filter, int position) {
        String audioColumn = ListType.getAudioIdColumn(filter.listType);
        Cursor c = getMusicListCursor(filter.listType, filter,
                new String[] { audioColumn == null ? "_id" : audioColumn }, null);
        try {
            if (c != null && c.moveToPosition(position)) {
                return ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    public long getFileId(String filePath) {
        Cursor c = query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                "_data=?", new String[] { filePath }, null);
        try {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Songs of a folder (bucket), optionally up to a file: its count in the folder's order. */
    public int getItemCountInMxList(String bucketID, String filePath) {
        Cursor c = query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" },
                "_folder=?", new String[] { bucketID }, "_data");
        try {
            if (c == null) {
                return 0;
            }
            if (filePath == null) {
                return c.getCount();
            }
            while (c.moveToNext()) {
                if (filePath.equals(c.getString(0))) {
                    return c.getPosition();
                }
            }
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public String getItemFilePathMxList(int sortOrder, String bucketID, int position) {
        Cursor c = query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" },
                "_folder=?", new String[] { bucketID }, ListType.getOrderByMyFiles(sortOrder));
        try {
            return c != null && c.moveToPosition(position) ? c.getString(0) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public int getItemCountInPlaylist(int playlistId) {
        Cursor c = query(membersUri(playlistId), new String[] { "_id" }, null, null, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static Uri membersUri(long playlistId) {
        return MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(playlistId)).appendPath("members").build();
    }

    public int getAlbumID(int listType, Cursor cursor) {
        int index = cursor.getColumnIndex("album_id");
        return index < 0 ? -1 : cursor.getInt(index);
    }

    public String getAlbumArt(int albumId) {
        return getString(ContentUris.withAppendedId(MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumId),
                "album_art");
    }

    /** Title, artist, album and album id of a song. */
    public MusicAlbumInfo getAlbumInfo(Uri uri) {
        Cursor c = query(uri, new String[] { "title", "album", "artist", "album_id", "duration",
                "mime_type", "_data" }, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            MusicAlbumInfo info = new MusicAlbumInfo();
            info.mTitle = c.getString(0);
            info.mAlbum = c.getString(1);
            info.mArtist = c.getString(2);
            info.mAlbumID = c.getInt(3);
            info.mDuration = c.getLong(4);
            info.mMimeType = c.getString(5);
            info.mFilePath = c.getString(6);
            return info;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The list's title lines: the name of the album, artist, playlist, folder or year it shows. */
    public String[] getListTitleInfo(MpListFilter filter) {
        if (filter == null) {
            return null;
        }
        String id = String.valueOf(filterId(filter));
        switch (filter.listType) {
        case 14:
        case 28:
            return new String[] { getString(ContentUris.withAppendedId(
                    MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, filterId(filter)), "name"), id };
        case 15:
        case 19:
            return new String[] { getString(ContentUris.withAppendedId(
                    MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI, filterId(filter)), "album"), id };
        case 16:
        case 17:
        case 18:
            return new String[] { getString(ContentUris.withAppendedId(
                    MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI, filterId(filter)), "artist"), id };
        default:
            String data = filterData(filter);
            return new String[] { data != null ? new File(data).getName() : ListType.getString(mContext, filter.listType), id };
        }
    }

    // ---- playlists ----

    public boolean isExistUserList(String name) {
        return playlistId(name) >= 0;
    }

    private long playlistId(String name) {
        Cursor c = query(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                "name=?", new String[] { name }, null);
        try {
            return c != null && c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The first "Playlists N" name no playlist has yet. */
    public String getDefaultCreatePlaylistName() {
        String base = mContext.getString(R.string.playlists);
        for (int i = 1;; i++) {
            String name = base + " " + i;
            if (!isExistUserList(name)) {
                return name;
            }
        }
    }

    /** Creates a playlist; returns its id, or -1. */
    public int createUserList(String name, Uri imageUri, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("_data", imagePath);
        values.put("date_added", System.currentTimeMillis() / 1000);
        Uri uri = mContext.getContentResolver().insert(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        return uri == null ? -1 : (int) ContentUris.parseId(uri);
    }

    public boolean updateUserList(String oldName, String newName, Uri imageUri, String imagePath) {
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("_data", imagePath);
        values.put("date_modified", System.currentTimeMillis() / 1000);
        return mContext.getContentResolver().update(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values, "name=?", new String[] { oldName }) > 0;
    }

    /** Whether the song is in the quick list (the first user playlist's place for favourites). */
    public boolean isExistQuickList(int audioId) {
        Cursor c = query(SecMusic.QuickList.EXTERNAL_CONTENT_URI, new String[] { "audio_id" },
                "audio_id=?", new String[] { String.valueOf(audioId) }, null);
        try {
            return c != null && c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Adds a song to the playlist the filter names; false when it could not be added. */
    public boolean addItem(MpListFilter filter, int audioId) {
        int playlistId = filterId(filter);
        Uri members = playlistId >= 0 ? membersUri(playlistId) : storeUri(SecMusic.QuickList.EXTERNAL_CONTENT_URI);
        ContentValues values = new ContentValues();
        values.put("audio_id", audioId);
        values.put("play_order", playlistId >= 0 ? getItemCountInPlaylist(playlistId) : getQuickListCount());
        try {
            return mContext.getContentResolver().insert(members, values) != null;
        } catch (Exception e) {
            Log.w(TAG, "add failed " + e);
            return false;
        }
    }

    private int getQuickListCount() {
        Cursor c = query(SecMusic.QuickList.EXTERNAL_CONTENT_URI, new String[] { "audio_id" }, null, null, null);
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void addItems(MpListFilter filter, int count, MusicAddData[] data) {
        for (int i = 0; i < count && i < data.length; i++) {
            addItem(filter, data[i].mId);
        }
    }

    /** Removes a row from the list: a member of a playlist, else the song from the store. */
    public void removeItem(MpListFilter filter, int id) {
        int playlistId = filterId(filter);
        Uri uri = filter.listType == 14 || filter.listType == 28
                ? ContentUris.withAppendedId(membersUri(playlistId), id)
                : filter.listType == 2 || filter.listType == 27
                ? ContentUris.withAppendedId(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id)
                : ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        mContext.getContentResolver().delete(uri, null, null);
    }

    public void removeItem(MpListFilter filter, MusicAddData data) {
        removeItem(filter, data.mId);
    }

    public void removeItems(MpListFilter filter, int count, int[] ids) {
        for (int i = 0; i < count && i < ids.length; i++) {
            removeItem(filter, ids[i]);
        }
    }

    public void removeItems(MpListFilter filter, int count, MusicAddData[] data) {
        for (int i = 0; i < count && i < data.length; i++) {
            removeItem(filter, data[i]);
        }
    }
}
