package com.android.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SleepTimeTest {

    /** Lets the timer's one-second tick (a real thread) reach the main looper. */
    private static void tick() throws Exception {
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The sleep time chosen on the sleep timer screen pauses the playing song when it runs out. */
    @Test
    public void chosenSleepTimePausesPlayback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        ContentValues v = new ContentValues();
        v.put("_data", "/m/a.mp3");
        v.put("title", "Ant");
        long id = ContentUris.parseId(app.getContentResolver()
                .insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClass(app, MediaPlaybackService.class),
                new ComponentName(app, MediaPlaybackService.class), binder);
        IMediaPlaybackService s = IMediaPlaybackService.Stub.asInterface(binder);
        s.open(new long[] { id }, 0);
        MediaPlaybackServiceTest.settle(s);
        MusicUtils.bindToService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isPlaying());

        Robolectric.buildActivity(SleepTime.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1); // 10 minutes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        tick();
        assertTrue(s.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        tick();
        assertFalse(s.isPlaying());
    }
}
