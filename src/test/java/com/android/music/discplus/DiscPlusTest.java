package com.android.music.discplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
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
import com.android.music.discplus.activity.DiscPlus;
import com.android.music.discplus.view.DiscView;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.player.service.CorePlayerService;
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
    /** The device's media provider as far as the disc screen asks it: no scan is running. */
    public static class IdleScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            return new MatrixCursor(proj);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /**
     * A list screen opens the disc screen on its list (in landscape): the disc in focus shows the
     * store's first song; its play button hands that song to the player, and back opens the player
     * screen on it.
     */
    @Test
    public void listOpensTheDiscThatHandsItsSongToThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        Robolectric.setupContentProvider(IdleScanner.class, "media");
        MediaPlaybackServiceTest.addSong(app, "/m/b.mp3", "Bee", "Bob");
        long a = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Ant", "Ann");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        IMediaPlaybackService player = MediaPlaybackServiceTest.bindService(app);
        CorePlayerService core = Robolectric.buildService(CorePlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClass(app, CorePlayerService.class),
                new ComponentName(app, CorePlayerService.class), core.onBind(new Intent()));

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MusicAppManageFilter filter = new MusicAppManageFilter();
        filter.listType = 1;
        filter.manageMode = 1;
        filter.runingState = 10;
        MusicAppManager.getInstance().launchDiscPlus(list, filter);
        DiscPlus disc = Robolectric.buildActivity(DiscPlus.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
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
        disc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        disc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(disc.isFinishing());
        Intent next = shadowOf(disc).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MusicPlayer.class, next).setup();
        MediaPlaybackServiceTest.settle(player);
        assertEquals(a, player.getAudioId());
    }
}
