package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing in the local search lists the songs whose title holds the text, or links to the online search. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalTest {

    private static void addSong(String path, String title, String artist) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        v.put("is_music", 1);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://gnmusic/external/audio/media"), v);
    }

    @Test
    public void typingFindsSongsByTitle() throws Exception {
        addSong("/music/a.mp3", "Stone Road", "Rock Band");
        addSong("/music/b.mp3", "Soft Rain", "Calm Duo");
        Activity search = Robolectric.buildActivity(SearchLocalActivity.class).setup().get();

        ((TextView) search.findViewById(R.id.search_text)).setText("stone");
        String shown = LibraryScanTest.waitForTexts(search, "Stone Road");
        assertTrue(shown, shown.contains("Stone Road"));
        assertFalse(shown, shown.contains("Soft Rain"));
    }

    /** A text that no local song holds shows the link to the online search, which searches it there. */
    @Test
    public void noLocalSongLinksToTheOnlineSearch() throws Exception {
        addSong("/music/a.mp3", "Stone Road", "Rock Band");
        Activity search = Robolectric.buildActivity(SearchLocalActivity.class).setup().get();

        ((TextView) search.findViewById(R.id.search_text)).setText("jazz");
        String link = search.getString(R.string.search_online_music);
        String shown = LibraryScanTest.waitForTexts(search.findViewById(R.id.no_searchdata), link);
        assertTrue(shown, shown.contains(link));
        search.findViewById(R.id.goto_online_search).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jazz", next.getStringExtra("searchStr"));
    }
}
