package com.android.music.list.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;
import com.android.music.list.view.MpListSearchResultView;
import com.android.music.provider.MusicStore;

/**
 * The result of a music search (extra "SearchManagerQuery"): the artists, albums and songs whose
 * name holds the words, as rows of the search list (type 29) — an artist row with its album and
 * song counts in data1 and data2, an album row with its artist, a song row with its MIME type.
 */
public class MpSearchResultActivity extends Activity {
    private static final int LIST_TYPE = 29;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String query = getIntent().getStringExtra("SearchManagerQuery");
        setContentView(new MpListSearchResultView(this, search(query == null ? "" : query)));
    }

    private Cursor search(String query) {
        MusicDB db = MusicDB.createInstance(this);
        String[] like = new String[] { "%" + query + "%" };
        // columns: _id, mime_type, artist, album, title, data1, data2
        MatrixCursor result = new MatrixCursor(ListType.getColumns(LIST_TYPE));
        Cursor c = db.query(MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { "_id",
                "artist", "number_of_albums", "number_of_tracks" }, "artist LIKE ?", like, "artist");
        while (c != null && c.moveToNext()) {
            result.addRow(new Object[] { c.getLong(0), "artist", c.getString(1), null, null,
                    c.getInt(2), c.getInt(3) });
        }
        close(c);
        c = db.query(MusicStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "_id", "album",
                "artist" }, "album LIKE ?", like, "album");
        while (c != null && c.moveToNext()) {
            result.addRow(new Object[] { c.getLong(0), "album", c.getString(2), c.getString(1),
                    null, null, null });
        }
        close(c);
        c = db.query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "mime_type",
                "artist", "album", "title" }, MusicDB.defaultAudioWhereClause() + " AND title LIKE ?",
                like, "title");
        while (c != null && c.moveToNext()) {
            result.addRow(new Object[] { c.getLong(0), c.getString(1), c.getString(2),
                    c.getString(3), c.getString(4), null, null });
        }
        close(c);
        return result;
    }

    private static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}
