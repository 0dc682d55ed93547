package com.android.music.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.music.AppConsts;

import java.io.File;

/**
 * The "gnmusic" content provider behind {@link MusicStore}: the songs that MediaScannerService
 * finds, the playlists and their members, and the artists and albums derived from the songs.
 * Like the platform's media store it fills artist_id, album_id, the sort keys and the folder of a
 * song from what is inserted, and wraps the caller's selection in parentheses.
 */
public class MusicProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int PLAYLISTS = 3;
    private static final int PLAYLISTS_ID = 4;
    private static final int MEMBERS = 5;
    private static final int MEMBERS_ID = 6;
    private static final int ARTISTS = 7;
    private static final int ARTISTS_ID = 8;
    private static final int ALBUMS = 9;
    private static final int ALBUMS_ID = 10;
    private static final int ALBUMART = 11;
    private static final int ALBUMART_ID = 12;
    private static final int FILES = 13;
    private static final int FILES_ID = 14;

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = MusicStore.AUTHORITY;
        sMatcher.addURI(a, "external/audio/media", AUDIO);
        sMatcher.addURI(a, "external/audio/media/#", AUDIO_ID);
        sMatcher.addURI(a, "external/audio/playlists", PLAYLISTS);
        sMatcher.addURI(a, "external/audio/playlists/#", PLAYLISTS_ID);
        sMatcher.addURI(a, "external/audio/playlists/#/members", MEMBERS);
        sMatcher.addURI(a, "external/audio/playlists/#/members/#", MEMBERS_ID);
        sMatcher.addURI(a, "external/audio/artists", ARTISTS);
        sMatcher.addURI(a, "external/audio/artists/#", ARTISTS_ID);
        sMatcher.addURI(a, "external/audio/albums", ALBUMS);
        sMatcher.addURI(a, "external/audio/albums/#", ALBUMS_ID);
        sMatcher.addURI(a, "external/audio/albumart", ALBUMART);
        sMatcher.addURI(a, "external/audio/albumart/#", ALBUMART_ID);
        sMatcher.addURI(a, "external/file", FILES);
        sMatcher.addURI(a, "external/file/#", FILES_ID);
    }

    private static final String AUDIO_COLUMNS = "_data TEXT UNIQUE, _display_name TEXT, title TEXT,"
            + " title_key TEXT, artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT,"
            + " album_id INTEGER, album_key TEXT, duration INTEGER, mime_type TEXT, _size INTEGER,"
            + " date_added INTEGER, date_modified INTEGER, track INTEGER, year INTEGER,"
            + " bit_rate INTEGER, _play_count INTEGER DEFAULT 0, song_id INTEGER,"
            + " song_small_picture TEXT, song_big_picture TEXT, song_lrc_link TEXT,"
            + " bitrate_string TEXT, song_chargeType INTEGER, bitrate_list_string TEXT,"
            + " is_music INTEGER DEFAULT 1, _folder TEXT, is_drm INTEGER DEFAULT 0,"
            + " is_podcast INTEGER DEFAULT 0, bookmark INTEGER";

    /** The members of a playlist with the columns of their songs; _id is the member row. */
    private static final String MEMBERS_VIEW = "SELECT m._id AS _id, m.audio_id AS audio_id,"
            + " m.playlist_id AS playlist_id, m.play_order AS play_order, a._data AS _data,"
            + " a._display_name AS _display_name, a.title AS title, a.title_key AS title_key,"
            + " a.artist AS artist, a.artist_id AS artist_id, a.artist_key AS artist_key,"
            + " a.album AS album, a.album_id AS album_id, a.album_key AS album_key,"
            + " a.duration AS duration, a.mime_type AS mime_type, a._size AS _size,"
            + " a.date_added AS date_added, a.bit_rate AS bit_rate, a._play_count AS _play_count,"
            + " a.song_id AS song_id, a.song_small_picture AS song_small_picture,"
            + " a.song_big_picture AS song_big_picture, a.song_lrc_link AS song_lrc_link,"
            + " a.bitrate_string AS bitrate_string, a.song_chargeType AS song_chargeType,"
            + " a.bitrate_list_string AS bitrate_list_string, a.is_music AS is_music,"
            + " a._folder AS _folder, a.track AS track"
            + " FROM audio_playlists_map m JOIN audio a ON a._id = m.audio_id";

    private static final String ARTISTS_VIEW = "SELECT ar._id AS _id, ar.artist AS artist,"
            + " ar.artist_key AS artist_key, count(DISTINCT a.album_id) AS number_of_albums,"
            + " count(a._id) AS number_of_tracks FROM artists ar JOIN audio a"
            + " ON a.artist_id = ar._id WHERE a.is_music = 1 GROUP BY ar._id";

    private static final String ALBUMS_VIEW = "SELECT al._id AS _id, al.album AS album,"
            + " al.album_key AS album_key, al.artist AS artist, al.album_art AS album_art,"
            + " count(a._id) AS numsongs, min(a.year) AS minyear, max(a.year) AS maxyear"
            + " FROM albums al JOIN audio a ON a.album_id = al._id WHERE a.is_music = 1"
            + " GROUP BY al._id";

    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "gnmusic.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + AUDIO_COLUMNS + ")");
            db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " artist TEXT UNIQUE, artist_key TEXT)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " album TEXT UNIQUE, album_key TEXT, artist TEXT, album_art TEXT)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL,"
                    + " play_order INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " _data TEXT UNIQUE, _size INTEGER, date_modified INTEGER)");
            db.execSQL("CREATE VIEW audio_playlists_members AS " + MEMBERS_VIEW);
            db.execSQL("CREATE VIEW artist_info AS " + ARTISTS_VIEW);
            db.execSQL("CREATE VIEW album_info AS " + ALBUMS_VIEW);
            db.execSQL("CREATE TRIGGER audio_cleanup DELETE ON audio BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END");
            db.execSQL("CREATE TRIGGER playlists_cleanup DELETE ON playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sMatcher.match(uri)) {
        case AUDIO_ID:
        case MEMBERS_ID:
            return "vnd.android.cursor.item/audio";
        case AUDIO:
        case MEMBERS:
            return "vnd.android.cursor.dir/audio";
        case PLAYLISTS:
            return "vnd.android.cursor.dir/playlist";
        default:
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sMatcher.match(uri);
        switch (match) {
        case AUDIO_ID:
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        case AUDIO:
            qb.setTables("audio");
            break;
        case PLAYLISTS_ID:
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        case PLAYLISTS:
            qb.setTables("playlists");
            break;
        case MEMBERS_ID:
            qb.appendWhere("_id=" + Long.parseLong(uri.getLastPathSegment()) + " AND ");
        case MEMBERS:
            qb.setTables("audio_playlists_members");
            qb.appendWhere("playlist_id=" + Long.parseLong(uri.getPathSegments().get(3)));
            break;
        case ARTISTS_ID:
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        case ARTISTS:
            qb.setTables("artist_info");
            break;
        case ALBUMS_ID:
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        case ALBUMS:
            qb.setTables("album_info");
            break;
        case ALBUMART_ID:
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        case ALBUMART:
            qb.setTables("albums");
            break;
        case FILES_ID:
            qb.appendWhere("_id=" + ContentUris.parseId(uri));
        case FILES:
            qb.setTables("files");
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String filter = uri.getQueryParameter("filter");
        if (!TextUtils.isEmpty(filter) && (match == ARTISTS || match == AUDIO)) {
            if (match == AUDIO) {
                selection = concat(selection, "title LIKE ? OR artist LIKE ? OR album LIKE ?");
                selectionArgs = append(selectionArgs, "%" + filter + "%", "%" + filter + "%",
                        "%" + filter + "%");
            } else {
                selection = concat(selection, "artist LIKE ?");
                selectionArgs = append(selectionArgs, "%" + filter + "%");
            }
        }
        Cursor c = qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    private static String concat(String selection, String more) {
        return TextUtils.isEmpty(selection) ? more : "(" + selection + ") AND (" + more + ")";
    }

    private static String[] append(String[] args, String... more) {
        int n = args == null ? 0 : args.length;
        String[] res = new String[n + more.length];
        if (args != null) {
            System.arraycopy(args, 0, res, 0, n);
        }
        System.arraycopy(more, 0, res, n, more.length);
        return res;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        ContentValues values = new ContentValues(initialValues);
        long now = System.currentTimeMillis() / 1000;
        long id;
        switch (sMatcher.match(uri)) {
        case AUDIO:
            fillAudio(db, values);
            id = -1;
            String data = values.getAsString("_data");
            if (data != null) {
                Cursor c = db.query("audio", new String[] { "_id" }, "_data=?",
                        new String[] { data }, null, null, null);
                try {
                    if (c.moveToFirst()) {
                        id = c.getLong(0);
                    }
                } finally {
                    c.close();
                }
            }
            if (id >= 0) {
                db.update("audio", values, "_id=?", new String[] { String.valueOf(id) });
                break;
            }
            if (!values.containsKey("date_added")) {
                values.put("date_added", now);
            }
            id = db.insertWithOnConflict("audio", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            break;
        case PLAYLISTS:
            values.put("date_added", now);
            values.put("date_modified", now);
            id = db.insert("playlists", null, values);
            break;
        case MEMBERS:
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
            if (!values.containsKey("play_order")) {
                values.put("play_order", 0);
            }
            id = db.insert("audio_playlists_map", null, values);
            break;
        case ALBUMART:
            id = values.getAsLong("album_id");
            ContentValues art = new ContentValues();
            art.put("album_art", values.getAsString("_data"));
            db.update("albums", art, "_id=?", new String[] { String.valueOf(id) });
            break;
        case FILES:
            id = db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            break;
        default:
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int n = 0;
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (v != null && insert(uri, v) != null) {
                    n++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return n;
    }

    /** Derives the artist, album, keys and folder of a song from its title, names and path. */
    private void fillAudio(SQLiteDatabase db, ContentValues values) {
        String path = values.getAsString("_data");
        if (path != null) {
            File file = new File(path);
            if (!values.containsKey("_display_name")) {
                values.put("_display_name", file.getName());
            }
            if (values.getAsString("title") == null) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                values.put("title", dot > 0 ? name.substring(0, dot) : name);
            }
            values.put("_folder", file.getParent());
        }
        if (values.containsKey("title")) {
            values.put("title_key", MediaStore.Audio.keyFor(values.getAsString("title")));
        }
        if (values.containsKey("artist") || !values.containsKey("artist_id")) {
            String artist = values.getAsString("artist");
            if (TextUtils.isEmpty(artist)) {
                artist = AppConsts.UNKNOWN_ARTIST_TAG;
                values.put("artist", artist);
            }
            values.put("artist_key", MediaStore.Audio.keyFor(artist));
            values.put("artist_id", idFor(db, "artists", "artist", artist, null));
        }
        if (values.containsKey("album") || !values.containsKey("album_id")) {
            String album = values.getAsString("album");
            if (TextUtils.isEmpty(album)) {
                album = AppConsts.UNKNOWN_ARTIST_TAG;
                values.put("album", album);
            }
            values.put("album_key", MediaStore.Audio.keyFor(album));
            values.put("album_id", idFor(db, "albums", "album", album, values.getAsString("artist")));
        }
    }

    private long idFor(SQLiteDatabase db, String table, String column, String name, String artist) {
        Cursor c = db.query(table, new String[] { "_id" }, column + "=?", new String[] { name },
                null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put(column, name);
        v.put(column + "_key", MediaStore.Audio.keyFor(name));
        if (artist != null) {
            v.put("artist", artist);
        }
        return db.insert(table, null, v);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = tableFor(uri);
        String where = whereFor(uri, selection);
        int n = mHelper.getWritableDatabase().delete(table, where, selectionArgs);
        notifyChange();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String table = tableFor(uri);
        if ("audio".equals(table) && (values.containsKey("artist") || values.containsKey("album")
                || values.containsKey("title") || values.containsKey("_data"))) {
            ContentValues given = values;
            values = new ContentValues(values);
            fillAudio(db, values);
            if (!given.containsKey("title")) {
                values.remove("title");
                values.remove("title_key");
            }
            if (!given.containsKey("artist") && !given.containsKey("artist_id")) {
                values.remove("artist");
                values.remove("artist_key");
                values.remove("artist_id");
            }
            if (!given.containsKey("album") && !given.containsKey("album_id")) {
                values.remove("album");
                values.remove("album_key");
                values.remove("album_id");
            }
        }
        int n = db.update(table, values, whereFor(uri, selection), selectionArgs);
        notifyChange();
        return n;
    }

    private static String tableFor(Uri uri) {
        switch (sMatcher.match(uri)) {
        case AUDIO:
        case AUDIO_ID:
            return "audio";
        case PLAYLISTS:
        case PLAYLISTS_ID:
            return "playlists";
        case MEMBERS:
        case MEMBERS_ID:
            return "audio_playlists_map";
        case ALBUMS:
        case ALBUMS_ID:
        case ALBUMART:
        case ALBUMART_ID:
            return "albums";
        case ARTISTS:
        case ARTISTS_ID:
            return "artists";
        case FILES:
        case FILES_ID:
            return "files";
        default:
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
    }

    private static String whereFor(Uri uri, String selection) {
        String where;
        switch (sMatcher.match(uri)) {
        case AUDIO_ID:
        case PLAYLISTS_ID:
        case ALBUMS_ID:
        case ALBUMART_ID:
        case ARTISTS_ID:
        case FILES_ID:
        case MEMBERS_ID:
            where = "_id=" + Long.parseLong(uri.getLastPathSegment());
            break;
        case MEMBERS:
            where = "playlist_id=" + Long.parseLong(uri.getPathSegments().get(3));
            break;
        default:
            return selection;
        }
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + MusicStore.AUTHORITY), null);
    }
}
