package com.android.music.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackServiceTest;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;
import com.android.music.utils.CacheDirUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {

    /** A local song without a picture starts on the lock screen, which downloads its singer's picture from the vendor's server. */
    @Test
    public void backgroundIsTheSingersPictureFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        long a = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Blue Horizon", "Aria Blue");
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
        Robolectric.buildActivity(LockScreenActivity.class).setup();
        s.open(new long[] { a }, 0);
        MediaPlaybackServiceTest.settle(s);
        File picture = new File(CacheDirUtils.getSingerPicPath("Aria Blue"));
        for (int i = 0; i < 100 && !picture.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(picture.exists());
    }
}
