package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import amigo.preference.AmigoSwitchPreference;

import com.android.music.feedback.ConversationActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.MusicPreference;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** A settings switch changes what the player does; the about entries open their screens; "contact us" shows the numbers the server's configuration gives. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingPrefsFragment openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        return (SettingPrefsFragment) settings.getFragmentManager().findFragmentById(R.id.setting_prefs_fragment);
    }

    /** With the shake switch on a shake plays the next song; switched off again, a shake does nothing. */
    @Test
    public void shakeSwitchMakesAShakePlayTheNextSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        long a = MediaPlaybackServiceTest.addSong(app, "/m/a.mp3", "Ant", "Ann");
        long b = MediaPlaybackServiceTest.addSong(app, "/m/b.mp3", "Bee", "Bob");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
        s.open(new long[] { a, b }, 0);
        MediaPlaybackServiceTest.settle(s);
        SettingPrefsFragment prefs = openSettings();
        AmigoSwitchPreference shake = (AmigoSwitchPreference) prefs.findPreference("song_change");
        float[] hardShake = { 30f, 5f, 9.8f };

        shake.performClick(prefs.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(hardShake).build());
        MediaPlaybackServiceTest.settle(s);
        assertEquals("Bee", s.getTrackName());

        shake.performClick(prefs.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(hardShake).build());
        MediaPlaybackServiceTest.settle(s);
        assertEquals("Bee", s.getTrackName());
    }

    /** WLAN only, switched on while an online song still buffers over mobile data, stops the song. */
    @Test
    public void wlanOnlyStopsAnOnlineSongBufferingOverMobileData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        IMediaPlaybackService s = MediaPlaybackServiceTest.bindService(app);
        TrackInfoItem song = new TrackInfoItem(1001, true);
        song.setTitle("Blue Horizon");
        song.setFileLink("http://music.example/1001.mp3");
        PlayQueue.getInstance().loadTrackList(List.of(song), 0, true);
        s.setQueuePosition(0);
        MediaPlaybackServiceTest.settle(s);
        assertTrue(s.isPlaying());
        SettingPrefsFragment prefs = openSettings();

        prefs.findPreference("connect_wlan").performClick(prefs.getPreferenceScreen());

        assertFalse(s.isPlaying());
    }

    /** Help and feedback opens the feedback conversation. */
    @Test
    public void helpAndFeedbackOpensTheFeedbackScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SettingPrefsFragment prefs = openSettings();

        prefs.findPreference("userfeedback").performClick(prefs.getPreferenceScreen());

        assertEquals(ConversationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactUsShowsAndCopiesTheServersNumbers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app asks the server for its configuration at start.
        for (int i = 0; i < 100 && MusicPreference.getContactToUs(app).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingPrefsFragment prefs = (SettingPrefsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.setting_prefs_fragment);
        prefs.findPreference("contact_us").performClick(prefs.getPreferenceScreen());
        Intent contact = shadowOf(app).getNextStartedActivity();
        MusicContact screen = Robolectric.buildActivity(MusicContact.class, contact).setup().get();
        assertEquals("204816384", ((TextView) screen.findViewById(R.id.qq_number)).getText().toString());
        screen.findViewById(R.id.weixin_number).performClick();
        screen.findViewById(R.id.weixin_copy).performClick();
        assertEquals("music_player_help", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
    }
}
