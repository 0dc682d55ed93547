package com.android.music.list.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MpSearchResultActivityTest {
    private static void addSong(String path, String title, String album) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", "Singer");
        v.put("album", album);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** A search lists the matching artist with its album and song counts, then matching songs. */
    @Test
    public void searchFindsArtistsAndSongs() {
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        addSong("/m/a.mp3", "Sing along", "One");
        addSong("/m/b.mp3", "Bee", "Two");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpSearchResultActivity.class)
                .putExtra("SearchManagerQuery", "sing");
        MpSearchResultActivity activity = Robolectric.buildActivity(MpSearchResultActivity.class, intent)
                .setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        Cursor rows = (Cursor) list.getAdapter().getItem(0);
        assertEquals("artist", rows.getString(rows.getColumnIndex("mime_type")));
        assertEquals(2, rows.getInt(rows.getColumnIndex("data2")));
        rows = (Cursor) list.getAdapter().getItem(1);
        assertEquals("Sing along", rows.getString(rows.getColumnIndex("title")));
    }
}
