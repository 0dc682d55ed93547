package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.music.MusicScanResultActivity;
import com.android.music.SongListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A song list link of the app's own (an operation item's, as OperationEventHandler makes it) opens that song list. */
@RunWith(RobolectricTestRunner.class)
public class EntryLinkTest {

    @Test
    public void songListLinkOpensTheSongList() {
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent("com.obtatec.music.entry",
                Uri.parse("http://music.vendor.example:80?bundle_extra_type=songlist&id=301"));
        Robolectric.buildActivity(MusicScanResultActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("301", target.getBundleExtra("data").getString("id"));
    }
}
