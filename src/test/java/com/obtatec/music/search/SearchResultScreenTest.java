package com.obtatec.music.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.music.MediaPlaybackService;
import com.android.music.R;
import com.android.music.SearchResultActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search result screen, opened as the search screen opens it, lists the catalogue's matches. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultScreenTest {

    @Test
    public void searchShowsTheMatchingSongs() throws Exception {
        localserver.LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackService player = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), player.onBind(new Intent()));
        Intent intent = new Intent(app, SearchResultActivity.class).putExtra("searchStr", "quiet")
                .putExtra(SearchResultActivity.SEARCH_YOUJU_SOURCE, "0");
        SearchResultActivity screen = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.song_search_result_listview);
        List<String> shown = new ArrayList<String>();
        String fromNetwork = app.getString(R.string.from_network);
        // The search runs on a worker thread and hands its page to the screen.
        for (int wait = 0; wait < 100 && shown.isEmpty(); wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView title = (TextView) row.findViewById(R.id.search_song_title);
                TextView singer = (TextView) row.findViewById(R.id.search_song_singer);
                if (title != null && title.getText().length() > 0
                        && !fromNetwork.contentEquals(singer.getText())) {
                    shown.add(title.getText() + " / " + singer.getText());
                }
            }
        }
        // "quiet" is the title of one song and the album of two more; no other song holds it.
        assertEquals(Arrays.asList("Quiet Rain / Chen Wei", "Old Letters / Chen Wei",
                "Moon over the River / Chen Wei"), shown);
    }
}
