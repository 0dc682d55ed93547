package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.music.MusicCenterActivity;
import com.android.music.R;
import com.obtatec.music.facade.HomePageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home's operation links (the music centre's text chain) and the search card's hot words, from the server. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinksTest {

    @Test
    public void textChainShowsTheServersLinkAndATapOpensItsSongList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The text chain is asked for on WLAN only.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Home opens the music centre (its online card).
        Robolectric.buildActivity(HomePageActivity.class).setup();
        Activity center = Robolectric.buildActivity(MusicCenterActivity.class).setup().get();
        TextSwitcher chain = center.findViewById(R.id.auto_rolling_text);
        for (int i = 0; i < 100 && ((TextView) chain.getCurrentView()).getText().length() == 0; i++) {
            SingerPicturesTest.idle(1);
        }
        assertEquals("New song list: Sunny Pop, bright songs for a good day",
                ((TextView) chain.getCurrentView()).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        chain.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.music.SongListActivity", next.getComponent().getClassName());
        assertEquals("301", next.getBundleExtra("data").getString("id"));
    }

    @Test
    public void searchCardShowsAHotWordOfTheServer() throws Exception {
        Activity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TextView word = home.findViewById(R.id.search_tv);
        String hint = word.getText().toString();
        for (int i = 0; i < 100 && word.getText().toString().equals(hint); i++) {
            SingerPicturesTest.idle(1);
        }
        List<String> titles = new ArrayList<String>();
        for (JSONObject song : localserver.Catalogue.get().list("songs")) {
            titles.add(song.optString("title"));
        }
        assertTrue(word.getText() + "", titles.contains(word.getText().toString()));
    }
}
