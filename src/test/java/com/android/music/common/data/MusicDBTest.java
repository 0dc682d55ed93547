package com.android.music.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicDBTest {
    private MusicDB mDB;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        mDB = MusicDB.createInstance(RuntimeEnvironment.getApplication());
    }

    private int addSong(String path, String title, String album) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", "Singer");
        v.put("album", album);
        return (int) ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    private static MpListFilter filter(int listType, int id) {
        MpListFilter f = new MpListFilter(listType, 1);
        f.filter[0] = f.new MpListFilterSetting(true, id, null);
        return f;
    }

    /** The all-songs, album and artist lists and an album's track list read the app's store, by the list's columns and order. */
    @Test
    public void listsReadTheAppStore() {
        addSong("/m/b.mp3", "Bee", "One");
        int a = addSong("/m/a.mp3", "Ant", "Two");
        Cursor all = mDB.getMusicListCursor(1, null, null, null);
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("Ant", all.getString(all.getColumnIndex("title")));
        assertEquals("/m/a.mp3", mDB.getAudioFilePath(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, a)));

        Cursor albums = mDB.getMusicListCursor(3, null, null, null);
        assertEquals(2, albums.getCount());
        albums.moveToFirst();
        assertEquals("One", albums.getString(albums.getColumnIndex("album")));
        Cursor tracks = mDB.getMusicListCursor(15, filter(15, albums.getInt(0)), null, null);
        assertEquals(1, tracks.getCount());
        assertEquals(1, mDB.getMusicListCursor(4, null, null, null).getCount());
    }

    /** A playlist made through MusicDB holds the songs added to it; its member rows lead to the songs. */
    @Test
    public void playlistsHoldAddedSongs() {
        int a = addSong("/m/a.mp3", "Ant", "One");
        int b = addSong("/m/b.mp3", "Bee", "One");
        int list = mDB.createUserList("fav", null, null);
        assertTrue(mDB.isExistUserList("fav"));
        MpListFilter members = filter(14, list);
        assertTrue(mDB.addItem(members, b));
        assertTrue(mDB.addItem(members, a));
        assertEquals(2, mDB.getItemCountInPlaylist(list));
        int row = mDB.get_ID(members, a, -1);
        assertEquals(a, mDB.getAudioID(members, row));
        mDB.removeItem(members, row);
        assertEquals(1, mDB.getItemCountInPlaylist(list));
    }

    /** A song whose details cannot be read stays unread on a second try, not shown with the last song's details. */
    @Test
    public void failedParseIsNotTakenForTheLastSong() {
        int a = addSong("/m/a.mp3", "Ant", "One");
        MediaMetadata meta = new MediaMetadata(mDB);
        assertTrue(meta.parse(ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, a)));
        assertEquals("Ant", meta.title);
        assertFalse(meta.parse(ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, a + 1)));
        assertFalse(meta.parse(ContentUris.withAppendedId(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, a + 1)));
    }
}
