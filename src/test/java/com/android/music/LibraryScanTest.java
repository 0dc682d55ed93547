package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.music.provider.MediaScannerService;
import com.android.music.view.SingerFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** A scan from the scan screen fills the library: all songs, singers, an album and the folders list it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    private static void song(String dir, String name, String title, String artist, String album)
            throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File f = new File(folder, name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(300 * 1024);
        }
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The screen's texts once all the words show (or after 5 s). */
    static String waitForTexts(Activity a, String... words) throws Exception {
        return waitForTexts(a.getWindow().getDecorView(), words);
    }

    static String waitForTexts(View root, String... words) throws Exception {
        String shown = "";
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            StringBuilder out = new StringBuilder();
            texts(root, out);
            shown = out.toString();
            boolean all = true;
            for (String w : words) {
                all &= shown.contains(w);
            }
            if (all) {
                break;
            }
            Thread.sleep(50);
        }
        return shown;
    }

    @Test
    public void scannedFilesShowUnderSongsSingersAlbumsAndFolders() throws Exception {
        song("Music/rock", "a.mp3", "Stone Road", "Rock Band", "Hard Album");
        song("Music/rock", "b.mp3", "Iron Sky", "Rock Band", "Hard Album");
        song("Music/calm", "c.mp3", "Soft Rain", "Calm Duo", "Quiet Album");
        song("Music/calm", "d.mp3", "Dew", null, null); // untagged: the singers tab names its singer unknown
        GnMusicApp app = (GnMusicApp) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // the all-songs screen's scan button opens the scan screen like this
        Intent open = new Intent(app, MusicScanActivity.class).putExtra("isFromWhere", "NativeSongActivity");
        MusicScanActivity scan = Robolectric.buildActivity(MusicScanActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = scan.findViewById(R.id.standard_button);
        button.performClick();
        Intent service = shadowOf(app).getNextStartedService();
        while (!MediaScannerService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(MediaScannerService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 600 && !"SCANEND".equals(String.valueOf(button.getTag())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("SCANEND", String.valueOf(button.getTag()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NativeSongActivity.class.getName(), next.getComponent().getClassName());

        Activity songs = Robolectric.buildActivity(NativeSongActivity.class, next).setup().get();
        String shown = waitForTexts(songs, "Stone Road", "Iron Sky", "Soft Rain");
        assertTrue(shown, shown.contains("Stone Road") && shown.contains("Iron Sky") && shown.contains("Soft Rain"));
        View singers = null; // the singers tab of the same screen
        for (Fragment f : songs.getFragmentManager().getFragments()) {
            singers = f instanceof SingerFragment ? f.getView() : singers;
        }
        String unknown = app.getString(R.string.unknown_artist_name);
        shown = waitForTexts(singers, "Rock Band", "Calm Duo", unknown);
        assertTrue(shown, shown.contains("Rock Band") && shown.contains("Calm Duo") && shown.contains(unknown));

        Activity album = Robolectric.buildActivity(NativeTrackListActivity.class,
                new Intent(app, NativeTrackListActivity.class).putExtra("album", "Hard Album")).setup().get();
        shown = waitForTexts(album, "Stone Road", "Iron Sky");
        assertTrue(shown, shown.contains("Stone Road") && shown.contains("Iron Sky"));
        assertFalse(shown, shown.contains("Soft Rain"));

        Activity folders = Robolectric.buildActivity(MusicFolderActivity.class).setup().get();
        shown = waitForTexts(folders, "rock", "calm");
        assertTrue(shown, shown.contains("rock") && shown.contains("calm"));
    }
}
