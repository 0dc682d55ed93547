package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DeleteItemsTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** Deleting the playing song removes its row and file, and the player goes on with the next song. */
    @Test
    public void deletingThePlayingSongMovesThePlayerOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        File ant = mTmp.newFile("a.mp3");
        long a = MediaPlaybackServiceTest.addSong(app, ant.getPath(), "Ant", "Ann");
        long b = MediaPlaybackServiceTest.addSong(app, mTmp.newFile("b.mp3").getPath(), "Bee", "Bob");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        IMediaPlaybackService player = MediaPlaybackServiceTest.bindService(app);
        MusicUtils.sService = player;
        player.open(new long[] { a, b }, 0);
        MediaPlaybackServiceTest.settle(player);
        assertEquals("Ant", player.getTrackName());

        Robolectric.buildActivity(DeleteItems.class,
                new Intent().putExtra("items", new long[] { a }).putExtra("description", "Ant")).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlaybackServiceTest.settle(player);

        assertFalse(ant.exists());
        assertEquals(1, app.getContentResolver().query(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());
        assertEquals("Bee", player.getTrackName());
        assertEquals(1, player.getQueue().length);
    }
}
