package com.android.music.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicProviderTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private long addSong(String path, String title, String artist) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        return ContentUris.parseId(mResolver.insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** A song inserted with names only gets its artist and album rows, and shows in a playlist. */
    @Test
    public void songsFillArtistsAndPlaylistMembers() {
        long a = addSong("/music/x/a.mp3", "A", "Singer");
        addSong("/music/x/b.mp3", "B", "Singer");
        Cursor artists = mResolver.query(MusicStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] { "artist", "number_of_tracks" }, null, null, null);
        artists.moveToFirst();
        assertEquals("Singer", artists.getString(0));
        assertEquals(2, artists.getInt(1));

        ContentValues pl = new ContentValues();
        pl.put("name", "fav");
        long list = ContentUris.parseId(mResolver.insert(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, pl));
        ContentValues m = new ContentValues();
        m.put("audio_id", a);
        m.put("play_order", 0);
        Uri members = Uri.parse(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + list + "/members");
        mResolver.insert(members, m);
        Cursor c = mResolver.query(members, new String[] { "audio_id", "title" }, "audio_id=?",
                new String[] { String.valueOf(a) }, null);
        c.moveToFirst();
        assertEquals("A", c.getString(1));
        assertEquals(1, c.getCount());
    }

    /**
     * A rescan of a known song keeps its row: its play count and playlist membership stay; a
     * move to a new path keeps its title and artist.
     */
    @Test
    public void rescanAndMoveKeepTheSong() {
        long a = addSong("/music/x/a.mp3", "Rain", "Singer");
        ContentValues count = new ContentValues();
        count.put("_play_count", 5);
        Uri song = ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, a);
        mResolver.update(song, count, null, null);
        ContentValues pl = new ContentValues();
        pl.put("name", "fav");
        long list = ContentUris.parseId(mResolver.insert(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI, pl));
        ContentValues m = new ContentValues();
        m.put("audio_id", a);
        Uri members = Uri.parse(MusicStore.Audio.Playlists.EXTERNAL_CONTENT_URI + "/" + list + "/members");
        mResolver.insert(members, m);

        assertEquals(a, addSong("/music/x/a.mp3", "Rain", "Singer"));
        assertEquals(1, mResolver.query(members, null, null, null, null).getCount());
        ContentValues moved = new ContentValues();
        moved.put("_data", "/music/y/a.mp3");
        mResolver.update(song, moved, null, null);
        Cursor c = mResolver.query(song, new String[] { "title", "artist", "_play_count" }, null, null, null);
        c.moveToFirst();
        assertEquals("Rain", c.getString(0));
        assertEquals("Singer", c.getString(1));
        assertEquals(5, c.getInt(2));
    }

    /** The folder screens close the wrapped selection to group the songs by folder. */
    @Test
    public void folderSelectionGroupsByFolder() {
        addSong("/music/x/a.mp3", "A", "S");
        addSong("/music/x/b.mp3", "B", "S");
        addSong("/music/y/c.mp3", "C", "S");
        Cursor c = mResolver.query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "count(_folder) as _total", "_folder" },
                "_folder is not null and is_music =1) group by (_folder", null, "_folder");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("/music/x", c.getString(2));
        assertEquals(2, c.getInt(1));
    }
}
