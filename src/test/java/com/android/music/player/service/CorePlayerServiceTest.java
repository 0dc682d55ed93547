package com.android.music.player.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;

import com.android.music.IMediaPlaybackService;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CorePlayerServiceTest {
    /** The app's player as the service sees it through IMediaPlaybackService: a queue and a place. */
    static class Player extends IMediaPlaybackService.Default {
        long[] queue = new long[0];
        int pos = -1;
        boolean playing;
        int repeat = 2;

        @Override public void open(long[] list, int position) { queue = list; pos = position; playing = true; }
        @Override public long[] getQueue() { return queue; }
        @Override public int getQueuePosition() { return pos; }
        @Override public void setQueuePosition(int index) { pos = index; playing = true; }
        @Override public long getAudioId() { return pos < 0 ? -1 : queue[pos]; }
        @Override public void pause() { playing = false; }
        @Override public int getRepeatMode() { return repeat; }
        @Override public void setRepeatMode(int mode) { repeat = mode; }
    }

    private long addSong(String path, String title) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** A list screen's list becomes the player's queue at the tapped song and moves through it. */
    @Test
    public void listBecomesThePlayersQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        long c = addSong("/m/c.mp3", "Cat");
        long a = addSong("/m/a.mp3", "Ant");
        long b = addSong("/m/b.mp3", "Bee");
        Player player = new Player();
        Binder binder = new Binder();
        binder.attachInterface(player, "com.android.music.IMediaPlaybackService");
        ComponentName name = new ComponentName(app, CorePlayerService.PLAYER);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, binder);

        CorePlayerService service = Robolectric.buildService(CorePlayerService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        ICorePlayerService core = ICorePlayerService.Stub.asInterface(service.onBind(new Intent()));

        core.setPlayIterator((int) b, 1, -1, null, -1, null);
        core.openCurrent(false);
        assertArrayEquals(new long[] { a, b, c }, player.queue);
        assertEquals(1, player.pos);
        assertEquals(false, player.playing);

        Uri next = core.getNext(false);
        assertEquals(c, ContentUris.parseId(next));
        core.playIt(next, true);
        assertEquals(2, player.pos);
        assertEquals(a, ContentUris.parseId(core.getNext(true)));
        assertEquals((int) c, core.getCurrent_ID());

        // The screens' repeat modes (0 all, 1 one, 2 off) are the player's all, current and none.
        assertEquals(0, core.getRepeatMode());
        core.setRepeatMode(2);
        assertEquals(0, player.repeat);
        assertEquals(null, core.getNext(false));
    }
}
