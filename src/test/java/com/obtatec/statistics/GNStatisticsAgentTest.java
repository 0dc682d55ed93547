package com.obtatec.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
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

    @Test
    public void deleteByIdWithOrSelectionDeletesOnlyThatRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("event_id", "play");
        values.put("event_label", "");
        values.put("session_id", "");
        values.put("para_map", "");
        Uri first = resolver.insert(MyContentProvider.CONTENT_URI_APP_EVENT, values);
        resolver.insert(MyContentProvider.CONTENT_URI_APP_EVENT, values);

        resolver.delete(first, "event_label=? OR event_id=?", new String[] {"", "play"});

        Cursor cursor = resolver.query(MyContentProvider.CONTENT_URI_APP_EVENT, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }
}
