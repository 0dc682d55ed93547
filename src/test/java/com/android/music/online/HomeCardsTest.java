package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.music.PlayQueue;
import com.android.music.R;
import com.obtatec.music.facade.DailyRecommendCardRelativeLayout;
import com.obtatec.music.facade.HomePageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The home page's online section shows the music server's operation cards; a card opens and plays its list. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest {

    @Test
    public void homeShowsTheServersCardsThatOpenAndPlayTheirLists() throws Exception {
        OnlineJobsTest.startServers();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewGroup container = home.findViewById(R.id.home_page_card_container);
        List<View> cards = new ArrayList<View>();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < 100 && cards.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            cards.clear();
            shown.clear();
            for (int c = 0; c < container.getChildCount(); c++) {
                View card = container.getChildAt(c);
                if (card instanceof DailyRecommendCardRelativeLayout) {
                    cards.add(card);
                    shown.add(((TextView) card.findViewById(R.id.title)).getText() + ": "
                            + ((TextView) card.findViewById(R.id.daily_recommend_card_song1_no)).getText()
                            + ((TextView) card.findViewById(R.id.daily_recommend_card_song1)).getText());
                }
            }
        }
        assertEquals(List.of("Wake Up: 1.Good Morning Sun\u20145 Seconds East", "Hot Songs: 1.Blue Horizon\u2014Aria Blue",
                "Late Night Jazz: 1.Night Train\u2014Miles Stone"), shown);

        cards.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent topList = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.music.TopListActivity", topList.getComponent().getClassName());
        assertEquals("402", topList.getBundleExtra("data").getString("id"));
        cards.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent songList = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.music.SongListActivity", songList.getComponent().getClassName());
        assertEquals("306", songList.getBundleExtra("data").getString("id"));

        // On the mobile network the player asks first.
        cards.get(0).findViewById(R.id.daily_recommend_card_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && PlayQueue.getInstance().getQueueSize() != 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, PlayQueue.getInstance().getQueueSize());
        assertEquals("Good Morning Sun", PlayQueue.getInstance().getCurSong());
    }
}
