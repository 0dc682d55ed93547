package com.android.music.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackServiceTest;
import com.android.music.R;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.player.service.CorePlayerService;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MpMainTabActivityTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** The device's media provider as far as the list screens ask it: no scan is running. */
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

    /** Lets the list and disc screens' bindService calls reach the player set's CorePlayerService. */
    public static void bindCoreService(Application app) {
        CorePlayerService core = Robolectric.buildService(CorePlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClass(app, CorePlayerService.class),
                new ComponentName(app, CorePlayerService.class), core.onBind(new Intent()));
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main tab screen lists the store's songs; the picked song plays through the player services. */
    @Test
    public void pickedSongPlays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        Robolectric.setupContentProvider(IdleScanner.class, "media");
        MediaPlaybackServiceTest.addSong(app, mTmp.newFile("b.mp3").getPath(), "Bee", "Bob");
        long a = MediaPlaybackServiceTest.addSong(app, mTmp.newFile("a.mp3").getPath(), "Ant", "Ann");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        IMediaPlaybackService player = MediaPlaybackServiceTest.bindService(app);
        bindCoreService(app);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        MpMainTabActivity activity = Robolectric.buildActivity(MpMainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = findList(activity.findViewById(android.R.id.tabcontent));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Ant", ((TextView) row.findViewById(R.id.ThumnailTwoLineMainText)).getText().toString());
        assertEquals("Bee", ((TextView) list.getChildAt(1).findViewById(R.id.ThumnailTwoLineMainText)).getText().toString());

        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(MusicPlayer.class, started).setup();
        MediaPlaybackServiceTest.settle(player);
        assertEquals(a, player.getAudioId());
        assertTrue(player.isPlaying());
    }
}
