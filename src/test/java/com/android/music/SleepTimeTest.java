package com.android.music;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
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
        long id = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Ant", "Ann");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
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
