package com.android.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrabtAuditionTest {

    /** A new preview started while the previous one is paused plays the new one. */
    @Test
    public void newPathAfterPausePlays() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        CrabtAudition audition = CrabtAudition.getSingleCrabtAudition(RuntimeEnvironment.getApplication());
        audition.start("http://crbt.example/one.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        audition.pause();
        audition.start("http://crbt.example/two.mp3");
        shadowOf(Looper.getMainLooper()).idle();
        boolean playing = audition.isPlaying();
        audition.stopPlayback(true);
        assertTrue(playing);
    }

    /** A preview whose file cannot be opened is reported as an error, so the screen stops waiting. */
    @Test
    public void sourceThatCannotBeOpenedReportsError() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://crbt.example/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(url)), new IOException("not found"));
        CrabtAudition audition = CrabtAudition.getSingleCrabtAudition(app);
        final int[] state = {0};
        audition.setNotifyPlayState(s -> state[0] = s);
        audition.start(url);
        shadowOf(Looper.getMainLooper()).idle();
        audition.stopPlayback(true);
        assertEquals(CrabtAudition.PLAY_STATE_ERROR, state[0]);
    }
}
