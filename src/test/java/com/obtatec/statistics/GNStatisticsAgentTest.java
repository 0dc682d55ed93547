package com.obtatec.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.obtatec.statistics.database.MyContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GNStatisticsAgentTest {
    @Test
    public void eventIsStoredInStatisticsDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        GNStatisticsAgent.onEvent(app, "share_song", "weixin");
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = app.getContentResolver().query(MyContentProvider.CONTENT_URI_APP_EVENT, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("share_song", cursor.getString(cursor.getColumnIndex("event_id")));
        assertEquals("weixin", cursor.getString(cursor.getColumnIndex("event_label")));
        cursor.close();
    }
}
