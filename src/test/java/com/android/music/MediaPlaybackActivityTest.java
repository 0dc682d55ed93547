package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import amigo.preference.AmigoSwitchPreference;

import com.android.music.app3rd.PlayInAllMusicService;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;
import com.android.music.utils.FilePathUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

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

    /** The picture search of the now-playing screen offers the singer's picture from the vendor's server. */
    @Test
    public void pictureSearchGetsTheSingersPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        long a = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Blue Horizon", "Aria Blue");
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
        s.open(new long[] { a }, 0);
        MediaPlaybackServiceTest.settle(s);

        MediaPlaybackActivity screen = Robolectric.buildActivity(MediaPlaybackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.pic_search_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the sources' pictures are saved one a file; the vendor server's is the second
        File picture = new File(FilePathUtils.MUSIC_PATH + "/.search/pic/1");
        for (int i = 0; i < 100 && !picture.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(picture.length() > 0);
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
