package com.obtatec.music.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online home shows its cards; its local-music card lists the newest songs of the library. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    private static void addSong(String path, String title, String artist) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://gnmusic/external/audio/media"), v);
    }

    @Test
    public void homeShowsCardsAndTheNewestLocalSongs() throws Exception {
        addSong("/music/a.mp3", "Morning Song", "Singer A");
        addSong("/music/b.mp3", "Evening Song", "Singer B");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();

        assertNotNull(home.findViewById(R.id.search_card_view));
        assertNotNull(home.findViewById(R.id.online_card_view));
        View card = home.findViewById(R.id.home_page_local_music_card);
        TextView first = (TextView) card.findViewById(R.id.local_music_card_song1)
                .findViewById(R.id.homepage_card_song_name);
        TextView second = (TextView) card.findViewById(R.id.local_music_card_song2)
                .findViewById(R.id.homepage_card_song_name);
        for (int i = 0; i < 600 && first.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Evening Song", first.getText().toString());
        assertEquals("Morning Song", second.getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.localmusic_card_songs).getVisibility());
    }

    /** The hidden back-to-top button stays hidden when its drawable state refreshes. */
    @Test
    public void hiddenBackToTopButtonStaysHiddenOnStateRefresh() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        View returnTop = home.findViewById(R.id.home_page_return_top);
        returnTop.refreshDrawableState();
        assertEquals(0f, returnTop.getAlpha(), 0f);
    }
}
