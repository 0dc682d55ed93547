package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.obtatec.music.facade.HomePageActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The launcher's splash hands over to the screen GnMusicApp picks (scanning first when needed), or back on a hot launch; an entry link opens its target. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void splashOpensTheScreenTheAppPicks() {
        GnMusicApp app = (GnMusicApp) RuntimeEnvironment.getApplication();
        MusicScanResultActivity splash = Robolectric.buildActivity(MusicScanResultActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(app.initIntentForEnterWhichActivity(app).getComponent(), next.getComponent());
        assertTrue(splash.isFinishing());
    }

    /** A first start with songs on storage scans them, and the home's local card shows them once the scan ends. */
    @Test
    public void firstStartScansAndTheHomeCardShowsTheSongs() throws Exception {
        LibraryScanTest.song("Music/rock", "a.wav", "Stone Road", "Rock Band", "Hard Album");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MusicScanResultActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
        View card = home.findViewById(R.id.home_page_local_music_card);

        LibraryScanTest.runScanService();
        String shown = LibraryScanTest.waitForTexts(card, "Stone Road");
        assertTrue(shown, shown.contains("Stone Road"));
    }

    @Test
    public void hotLaunchReturnsToTheScreenBelow() {
        GnMusicApp app = (GnMusicApp) RuntimeEnvironment.getApplication();
        Intent hot = new Intent(app, MusicScanResultActivity.class).putExtra("hot_launch", true);
        MusicScanResultActivity splash = Robolectric.buildActivity(MusicScanResultActivity.class, hot).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void entryLinkOpensItsTargetOverHome() {
        GnMusicApp app = (GnMusicApp) RuntimeEnvironment.getApplication();
        Intent link = new Intent("com.obtatec.music.entry",
                Uri.parse("http://music.vendor.example:80?bundle_extra_type=searchresult&searchStr=rain"));
        Robolectric.buildActivity(MusicScanResultActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("rain", target.getStringExtra("searchStr"));
        assertEquals(app.initIntentForEnterWhichActivity(app).getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** A song list link of the app's own (an operation item's, as OperationEventHandler makes it) opens that song list. */
    @Test
    public void songListLinkOpensTheSongList() {
        Intent link = new Intent("com.obtatec.music.entry",
                Uri.parse("http://music.vendor.example:80?bundle_extra_type=songlist&id=301"));
        Robolectric.buildActivity(MusicScanResultActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("301", target.getBundleExtra("data").getString("id"));
    }

    /** A play link (a push's, or the notification's when the app is not running) queues the song and opens the player. */
    @Test
    public void playLinkOpensThePlayer() throws Exception {
        GnMusicApp app = (GnMusicApp) RuntimeEnvironment.getApplication();
        Intent link = new Intent("com.obtatec.music.entry",
                Uri.parse("http://music.vendor.example:80?bundle_extra_type=play&id=1010"));
        Robolectric.buildActivity(MusicScanResultActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(app.initIntentForEnterWhichActivity(app).getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        Intent player = null;
        for (int i = 0; i < 100 && player == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            player = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MediaPlaybackActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("play_online", player.getStringExtra("enter_reason"));
    }
}
