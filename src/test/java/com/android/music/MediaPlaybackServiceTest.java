package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.music.player.receiver.BluetoothIntentReceiver;
import com.android.music.player.service.CorePlayerService;
import com.android.music.provider.MediaScannerService;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;
import com.android.music.utils.MusicPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** A silent 8 kHz mono WAV of the given size; its tags as the device's extractor reads them. */
    private static void wav(File dir, String name, int bytes, String title, String artist) throws Exception {
        File f = new File(dir, name);
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(bytes - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(bytes - 44);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(h.array());
            out.write(new byte[bytes - 44]);
        }
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
    }

    /** Puts a song row into the app's media store; returns its id. */
    public static long addSong(Application app, String path, String title, String artist) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        return ContentUris.parseId(app.getContentResolver()
                .insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** Creates the playback service and lets bindService calls for it reach it, as MusicUtils binds. */
    public static IMediaPlaybackService bindService(Application app) {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClass(app, MediaPlaybackService.class),
                new ComponentName(app, MediaPlaybackService.class), binder);
        return IMediaPlaybackService.Stub.asInterface(binder);
    }

    /** Waits for the service's worker to open the song and the player to prepare it. */
    public static void settle(IMediaPlaybackService s) throws Exception {
        for (int i = 0; i < 3000 && s.getPlayerState() == MediaPlaybackService.PLAYER_STATE_PREPARING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays to the end of the current song. */
    private static void finish(IMediaPlaybackService s) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle(s);
    }

    private static String lastTrackChange() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (MediaPlaybackService.META_CHANGED.equals(sent.get(i).getAction())) {
                return sent.get(i).getStringExtra("track");
            }
        }
        return null;
    }

    /**
     * The scan puts the storage's songs with their tags into the store (not a clip under the size
     * limit, nor a .nomedia folder); the list plays through the service: moves, repeat and
     * shuffle modes, the track broadcast.
     */
    @Test
    public void scannedSongsPlayThroughTheService() throws Exception {
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageDirectory(mTmp.getRoot().toPath());
        File music = mTmp.newFolder("Music");
        File hidden = mTmp.newFolder("Music", "rec");
        new File(hidden, ".nomedia").createNewFile();
        wav(music, "b.wav", 210 * 1024, "Bee", "Bob");
        wav(music, "a.wav", 210 * 1024, "Ant", "Ann");
        wav(music, "c.wav", 210 * 1024, "Cat", "Cid");
        wav(music, "clip.wav", 4 * 1024, "Clip", "Cid");
        wav(hidden, "memo.wav", 210 * 1024, "Memo", "Me");
        MediaScannerService scanner = Robolectric.buildService(MediaScannerService.class,
                new Intent().putExtra("volume", "external")).create().startCommand(0, 1).get();
        for (int i = 0; i < 3000 && !shadowOf(scanner).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_data" }, null, null, "title");
        long[] ids = new long[c.getCount()];
        while (c.moveToNext()) {
            ids[c.getPosition()] = c.getLong(0);
        }
        assertEquals(3, ids.length);
        c.moveToFirst();
        assertTrue(c.getString(1).endsWith("Music/a.wav"));

        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        IMediaPlaybackService s = IMediaPlaybackService.Stub.asInterface(service.onBind(new Intent()));
        s.open(ids, 1);
        settle(s);
        assertEquals("Bee", s.getTrackName());
        assertEquals("Bob", s.getArtistName());
        assertEquals(MediaPlaybackService.PLAYER_STATE_STARTED, s.getPlayerState());
        s.next();
        settle(s);
        assertEquals(2, s.getQueuePosition());
        assertEquals("Cat", lastTrackChange());
        s.next();
        settle(s);
        assertEquals(0, s.getQueuePosition());
        s.prev();
        settle(s);
        assertEquals(2, s.getQueuePosition());

        s.setRepeatMode(MediaPlaybackService.REPEAT_CURRENT);
        assertEquals(1, service.getSharedPreferences("Music", 0).getInt("repeatmode", -1));
        finish(s);
        assertEquals(2, s.getQueuePosition());
        assertTrue(s.isPlaying());
        s.setRepeatMode(MediaPlaybackService.REPEAT_NONE);
        finish(s);
        assertFalse(s.isPlaying());
        s.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        s.play();
        finish(s);
        assertEquals(0, s.getQueuePosition());
        assertEquals("Ant", lastTrackChange());
        PlayQueue.getInstance().updateSonginfoById(ids[0], "Antelope", "Ann");
        service.sendBroadcast(new Intent(AppConsts.REFRESH_SONGINFO_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Antelope", lastTrackChange());

        s.setShuffleMode(MediaPlaybackService.SHUFFLE_NORMAL);
        Set<Integer> visited = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            s.next();
            settle(s);
            visited.add(s.getQueuePosition());
        }
        assertEquals(3, visited.size());
    }

    /** A click of the headset's button, through the media button receiver and the list set's player to the player. */
    private static void clickHeadsetButton(Application app, MediaPlaybackService player) {
        for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
            new BluetoothIntentReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (CorePlayerService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(CorePlayerService.class, i).create().startCommand(0, 1);
            } else {
                player.onStartCommand(i, 0, 1);
            }
        }
    }

    /** The headset's button starts the song while headset control is on, and does nothing while it is off. */
    @Test
    public void headsetButtonObeysHeadsetControl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        long a = addSong(app, "/m/a.mp3", "Ant", "Ann");
        MediaPlaybackService player = Robolectric.buildService(MediaPlaybackService.class).create().get();
        IMediaPlaybackService s = IMediaPlaybackService.Stub.asInterface(player.onBind(new Intent()));
        s.open(new long[] { a }, 0);
        settle(s);
        s.pause();

        MusicPreference.setHeadsetControlFlag(app, false);
        clickHeadsetButton(app, player);
        assertFalse(s.isPlaying());
        MusicPreference.setHeadsetControlFlag(app, true);
        clickHeadsetButton(app, player);
        assertTrue(s.isPlaying());
    }
}
