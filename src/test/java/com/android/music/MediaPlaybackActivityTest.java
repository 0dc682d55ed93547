package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import amigo.preference.AmigoSwitchPreference;

import com.android.music.app3rd.PlayInAllMusicService;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest {

    /** The now-playing screen shows the service's song and follows it to the next one. */
    @Test
    public void showsTheCurrentSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        long a = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Ant", "Ann");
        long b = MediaPlaybackServiceTest.addSong(app, "/m/b.mp3", "Bee", null);
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
        s.open(new long[] { a, b }, 0);
        MediaPlaybackServiceTest.settle(s);

        MediaPlaybackActivity screen = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = (TextView) screen.findViewById(R.id.song_name);
        TextView artist = (TextView) screen.findViewById(R.id.artist_name);
        assertEquals("Ant", title.getText().toString());
        assertEquals("Ann", artist.getText().toString());

        s.next();
        MediaPlaybackServiceTest.settle(s);
        assertEquals("Bee", title.getText().toString());
        assertEquals(app.getString(R.string.unknown_artist_name), artist.getText().toString());
    }

    /**
     * The picture search of the now-playing screen offers the singer's picture from the vendor's
     * server; the picture chosen becomes the screen's cover.
     */
    @Test
    public void pictureSearchGetsTheSingersPicture() throws Exception {
        MediaPlaybackActivity screen = screenPlaying("Blue Horizon", "Aria Blue");
        screen.findViewById(R.id.pic_search_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the sources' pictures are saved one a file; the vendor server's is the second
        File picture = new File(FilePathUtils.MUSIC_PATH + "/.search/pic/1");
        for (int i = 0; i < 100 && !picture.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(picture.length() > 0);

        chooseFirstResult(null);
        Bitmap chosen = ImageUtil.createBitmap(CacheDirUtils.getSingerPicPath("Aria Blue"), 400);
        int side = Math.min(chosen.getWidth(), chosen.getHeight());
        assertEquals(side, coverWidth(screen, side));
    }

    /** A singer's saved picture is the now-playing screen's cover, cut square. */
    @Test
    public void showsTheSingersPictureAsCover() throws Exception {
        File picture = new File(CacheDirUtils.getSingerPicPath("Ann"));
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        MediaPlaybackActivity screen = screenPlaying("Ant", "Ann");
        assertEquals(30, coverWidth(screen, 30));
    }

    /**
     * The lyric search keeps its input dialog open while the title is empty; the lyric chosen from
     * its results is shown for the song.
     */
    @Test
    public void lyricSearchNeedsATitleAndShowsTheChosenLyric() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackActivity screen = screenPlaying("Ant", "Ann");
        screen.findViewById(R.id.lrc_search_button).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.searchlrc_songname_et)).setText(" ");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.getWindow().getDecorView().isAttachedToWindow());
        assertEquals(app.getString(R.string.search_title_artist_remind), ShadowToast.getTextOfLatestToast());

        // with a title it searches; the lyric chosen is the song's
        ((EditText) input.findViewById(R.id.searchlrc_songname_et)).setText("Paper Boats");
        ((EditText) input.findViewById(R.id.searchlrc_artist_et)).setText("Aria Blue");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = (TextView) screen.findViewById(R.id.lrc_hint);
        assertEquals(app.getString(R.string.lrc_notfound), hint.getText().toString());
        chooseFirstResult(R.id.lsi_text);
        for (int i = 0; i < 100 && hint.length() > 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", hint.getText().toString());
    }

    /** Plays one song in the playback service and opens the now-playing screen on it. */
    private static MediaPlaybackActivity screenPlaying(String title, String artist) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        long a = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", title, artist);
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
        s.open(new long[] { a }, 0);
        MediaPlaybackServiceTest.settle(s);
        MediaPlaybackActivity screen = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Waits for the search's results, taps the first after "none" (or its view of that id), and OK. */
    private static void chooseFirstResult(Integer tapped) throws Exception {
        AlertDialog results = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout items = (LinearLayout) ((HorizontalScrollView) results.findViewById(R.id.sl_pic_scroll)).getChildAt(0);
        for (int i = 0; i < 100 && items.getChildCount() < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View first = items.getChildAt(2);
        (tapped == null ? first : first.findViewById(tapped)).performClick();
        results.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The width of the cover's picture, once it is the expected one or after ten seconds. */
    private static int coverWidth(MediaPlaybackActivity screen, int expected) throws Exception {
        ImageView cover = (ImageView) screen.findViewById(R.id.clear_cover);
        int width = -1;
        for (int i = 0; i < 100 && width != expected; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            width = cover.getDrawable() instanceof BitmapDrawable
                    ? ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() : -1;
        }
        return width;
    }

    /** Keep screen on, switched on in the settings, keeps the screen on while this screen shows. */
    @Test
    public void keepScreenOnSettingKeepsTheScreenOn() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        MediaPlaybackActivity screen = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        assertFalse((screen.getWindow().getAttributes().flags & keepOn) != 0);

        SettingPrefsFragment prefs = (SettingPrefsFragment) Robolectric.buildActivity(SettingActivity.class)
                .setup().get().getFragmentManager().findFragmentById(R.id.setting_prefs_fragment);
        ((AmigoSwitchPreference) prefs.findPreference("screenon")).performClick(prefs.getPreferenceScreen());
        screen = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        assertTrue((screen.getWindow().getAttributes().flags & keepOn) != 0);
    }

    /** Another app's play request, with the app not open, opens this screen playing the file. */
    @Test
    public void anotherAppsPlayRequestPlaysTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Ant", "Ann");
        MediaPlaybackServiceTest.addSong(app, "/m/b.mp3", "Bee", "Bob");
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
        MusicUtils.sService = null; // no screen of the app is bound to the player

        Intent request = new Intent(PlayInAllMusicService.SEND_NO_CONFIRM_INTENT_ACTION, Uri.parse("file:///m/b.mp3"));
        Robolectric.buildService(PlayInAllMusicService.class, request).create().startCommand(0, 1);
        Robolectric.buildActivity(MediaPlaybackActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        MediaPlaybackServiceTest.settle(s);

        assertTrue(s.isPlaying());
        assertEquals("Bee", s.getTrackName());
    }
}
