package com.android.music.alphabetindexer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.music.AsyncQueryForSectionHandler;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The track lists query their songs by title and get the fast-scroll sections with them: one
 * section per first letter (pinyin for Chinese titles), "#" for the rest, last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicSectionIndexerTest {
    private Cursor mCursor;
    private MusicSectionIndexer mIndexer;

    private static void addSong(String title) {
        ContentValues v = new ContentValues();
        v.put("_data", "/music/" + title + ".mp3");
        v.put("title", title);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void titleQueryComesBackWithLetterSections() throws Exception {
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        addSong("apple");
        addSong("Avocado");
        addSong("Banana");
        addSong("\u5317\u4eac");
        addSong("7 Years");
        AsyncQueryForSectionHandler handler = new AsyncQueryForSectionHandler(
                RuntimeEnvironment.getApplication().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor,
                    MusicSectionIndexer indexer) {
                mCursor = cursor;
                mIndexer = indexer;
            }
        };
        handler.initHandler();
        handler.startQuery(0, null, Uri.parse("content://gnmusic/external/audio/media"),
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE }, null, null,
                "title COLLATE NOCASE");
        for (int i = 0; i < 500 && mIndexer == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(5, mCursor.getCount());
        assertArrayEquals(new Object[] { "A", "B", "#" }, mIndexer.getSections());
    }

    @Test
    public void fastScrollMatchesSectionsWhenDigitTitlesComeFirst() {
        MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.Media.TITLE });
        c.addRow(new Object[] { "7 Years" });
        c.addRow(new Object[] { "apple" });
        c.addRow(new Object[] { "Banana" });
        MusicSectionIndexer indexer = new MusicSectionIndexer(c);
        assertArrayEquals(new Object[] { "A", "B", "#" }, indexer.getSections());
        assertEquals(1, indexer.getPositionForSection(0));
        assertEquals(0, indexer.getPositionForSection(2));
        assertEquals(2, indexer.getSectionForPosition(0));
        assertEquals(1, indexer.getSectionForPosition(2));
    }
}
