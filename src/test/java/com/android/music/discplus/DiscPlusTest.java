package com.android.music.discplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackServiceTest;
import com.android.music.R;
import com.android.music.common.manager.MusicAppManageFilter;
import com.android.music.common.manager.MusicAppManager;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.discplus.activity.DiscPlus;
import com.android.music.discplus.view.DiscView;
import com.android.music.list.activity.MpMainTabActivityTest;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = ShadowRomResources.class)
public class DiscPlusTest {
    /** A list screen (all songs) opens the disc screen. */
    private static DiscPlus openFromList() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MusicAppManageFilter filter = new MusicAppManageFilter();
        filter.listType = 1;
        filter.manageMode = 1;
        filter.runingState = 10;
        MusicAppManager.getInstance().launchDiscPlus(list, filter);
        return Robolectric.buildActivity(DiscPlus.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
    }

    /**
     * A list screen opens the disc screen on its list (in landscape): the disc in focus shows the
     * store's first song, its play button plays that song, and back hands over to the player screen.
     */
    @Test
    public void listOpensTheDiscThatPlaysItsSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        Robolectric.setupContentProvider(MpMainTabActivityTest.IdleScanner.class, "media");
        MediaPlaybackServiceTest.addSong(app, "/m/b.mp3", "Bee", "Bob");
        long a = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Ant", "Ann");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        IMediaPlaybackService player = MediaPlaybackServiceTest.bindService(app);
        MpMainTabActivityTest.bindCoreService(app);

        DiscPlus disc = openFromList();
        // The window system tells the disc view that its GL surface exists.
        GLSurfaceView surface = ((DiscView) disc.findViewById(R.id.discview)).getSurfaceView();
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            if (c != surface) {
                c.surfaceCreated(surface.getHolder());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ant", ((TextView) disc.findViewById(R.id.discplusview_item_title)).getText().toString());
        assertEquals("Ann", ((TextView) disc.findViewById(R.id.discplusview_artist_name)).getText().toString());

        disc.findViewById(R.id.discplusview_disc_playbtn).performClick();
        MediaPlaybackServiceTest.settle(player);
        assertEquals(a, player.getAudioId());
        assertTrue(player.isPlaying());
        disc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        disc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(disc.isFinishing());
        assertEquals(MusicPlayer.class.getName(),
                shadowOf(disc).getNextStartedActivity().getComponent().getClassName());
    }

    /** The top view's play button tapped before the player service is bound does nothing yet. */
    @Test
    public void playTappedBeforeServiceIsBound() {
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        Robolectric.setupContentProvider(MpMainTabActivityTest.IdleScanner.class, "media");
        DiscPlus disc = openFromList();
        MusicPlayerUtil.sService = null;
        disc.findViewById(R.id.topview_btn_play).performClick();
    }
}
