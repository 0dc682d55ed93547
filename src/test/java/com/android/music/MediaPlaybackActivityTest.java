package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackActivityTest {

    private static long addSong(Application app, String path, String title, String artist) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", artist);
        return ContentUris.parseId(app.getContentResolver()
                .insert(MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** The now-playing screen shows the service's song and follows it to the next one. */
    @Test
    public void showsTheCurrentSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        long a = addSong(app, "/m/a.mp3", "Ant", "Ann");
        long b = addSong(app, "/m/b.mp3", "Bee", "<unknown>");
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        IBinder binder = service.onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClass(app, MediaPlaybackService.class),
                new ComponentName(app, MediaPlaybackService.class), binder);
        IMediaPlaybackService s = IMediaPlaybackService.Stub.asInterface(binder);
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
}
