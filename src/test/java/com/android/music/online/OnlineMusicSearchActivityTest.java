package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.music.OnlineMusicSearchActivity;
import com.android.music.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older search screen lists the songs the music server finds for a keyword. */
@RunWith(RobolectricTestRunner.class)
public class OnlineMusicSearchActivityTest {

    @Test
    public void searchListsTheMatchingSongs() throws Exception {
        localserver.LocalServer.start();
        OnlineMusicSearchActivity activity = Robolectric.buildActivity(OnlineMusicSearchActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.online_search_text)).setText("rain");
        activity.findViewById(R.id.online_search_button).performClick();

        ExpandableListView list = activity.findViewById(R.id.online_track_search);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < 600 && adapter.getGroupCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View row = adapter.getGroupView(i, false, null, list);
            rows.add(((TextView) row.findViewById(R.id.online_line2)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.online_line3)).getText());
        }
        assertEquals(List.of("Rain on the Pier / Aria Blue", "Quiet Rain / Chen Wei", "Old Letters / Chen Wei",
                "Moon over the River / Chen Wei", "Night Train / Miles Stone", "Blue Note Cafe / Miles Stone",
                "Rain Dance / Luna Park"), rows);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aSearchAfterALastPageStillQueries() throws Exception {
        localserver.LocalServer.start();
        OnlineMusicSearchActivity activity = Robolectric.buildActivity(OnlineMusicSearchActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.online_track_search);
        for (String keyword : new String[] {"rain", "night train"}) {
            ((TextView) activity.findViewById(R.id.online_search_text)).setText(keyword);
            activity.findViewById(R.id.online_search_button).performClick();
            for (int i = 0; i < 600 && list.getExpandableListAdapter().getGroupCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Night Train", ((TextView) row.findViewById(R.id.online_line2)).getText().toString());
    }
}
