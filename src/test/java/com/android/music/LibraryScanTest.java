package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.music.identifysong.ClickUtils;
import com.android.music.provider.MediaScannerService;
import com.android.music.seekbar.RangeSeekBar;
import com.android.music.view.SingerFragment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** A scan from the scan screen fills the library: all songs, singers, an album and the folders list it; the scan settings filter what it takes. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    static File song(String dir, String name, String title, String artist, String album)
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
        return f;
    }

    /** Runs the scan service the app started last, as the system starts it. */
    static void runScanService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        while (service.getComponent() == null
                || !MediaScannerService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(MediaScannerService.class, service).create().startCommand(0, 1);
    }

    /** The scan screen as the all-songs screen's scan button opens it. */
    private static MusicScanActivity scanScreen() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MusicScanActivity.class)
                .putExtra("isFromWhere", "NativeSongActivity");
        MusicScanActivity scan = Robolectric.buildActivity(MusicScanActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return scan;
    }

    /** Taps the scan screen's button and waits for the scan's end; returns the button. */
    private static View scan(MusicScanActivity scan) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View button = scan.findViewById(R.id.standard_button);
        button.performClick();
        runScanService();
        for (int i = 0; i < 600 && !"SCANEND".equals(String.valueOf(button.getTag())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("SCANEND", String.valueOf(button.getTag()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return button;
    }

    /** The scan screen's settings button opens the scan settings. */
    private static ScanSettingFragment scanSettings(MusicScanActivity scan) {
        scan.findViewById(R.id.modify).performClick();
        Intent next = shadowOf(scan).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(ScanSettingActivity.class, next).setup().get();
        return (ScanSettingFragment) settings.getFragmentManager().findFragmentById(R.id.scan_setting_fragment);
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

    /** Robolectric's clock starts anew each test: an earlier test's tap must not count as a repeat tap here. */
    @Before
    public void forgetEarlierTaps() throws Exception {
        Field last = ClickUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void scannedFilesShowUnderSongsSingersAlbumsAndFolders() throws Exception {
        song("Music/rock", "a.mp3", "Stone Road", "Rock Band", "Hard Album");
        song("Music/rock", "b.mp3", "Iron Sky", "Rock Band", "Hard Album");
        song("Music/calm", "c.mp3", "Soft Rain", "Calm Duo", "Quiet Album");
        song("Music/calm", "d.mp3", "Dew", null, null); // untagged: the singers tab names its singer unknown
        GnMusicApp app = (GnMusicApp) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        View button = scan(scanScreen());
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

    /** The folders screen, back in front after its songs left the library, shows no folder. */
    @Test
    public void foldersScreenEmptiesOnResume() throws Exception {
        song("Music/rock", "a.mp3", "Stone Road", "Rock Band", "Hard Album");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        scan(scanScreen());
        org.robolectric.android.controller.ActivityController<MusicFolderActivity> controller =
                Robolectric.buildActivity(MusicFolderActivity.class).setup();
        waitForTexts(controller.get(), "rock");
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(android.net.Uri.parse("content://gnmusic/external/audio/media"), null, null);
        controller.pause().resume();
        String shown = waitForTexts(controller.get(), "no such text");
        assertFalse(shown, shown.contains("rock"));
    }

    /** Opened from the all-songs shortcut while no scan runs, the scan screen goes straight on to all songs. */
    @Test
    public void shortcutWithNoScanRunningOpensAllSongs() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MusicScanActivity.class)
                .putExtra(MusicScanActivity.FROM_WHERE, MusicScanActivity.FROM_ALL_SONG_ICON);
        MusicScanActivity scan = Robolectric.buildActivity(MusicScanActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(NativeSongActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(scan.isFinishing());
    }

    /** The size filter's dialog sets the smallest file size that the next scan takes. */
    @Test
    public void sizeFilterLeavesSmallFilesOutOfTheNextScan() throws Exception {
        song("Music/rock", "a.wav", "Stone Road", "Rock Band", "Hard Album");
        try (RandomAccessFile r = new RandomAccessFile(song("Music/rock", "b.wav", "Iron Sky", null, null), "rw")) {
            r.setLength(12 * 1024 * 1024);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicScanActivity scan = scanScreen();
        ScanSettingFragment settings = scanSettings(scan);
        settings.findPreference("filter").performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RangeSeekBar bar = (RangeSeekBar) dialog.findViewById(R.id.sBar);

        // Robolectric lays the dialog out but does not draw it; the bar places its thumbs as it draws
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // the user drags the minimum's thumb (24 px, at 200K of 15M: the bar's left end) to the middle (7.5M)
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String shown = waitForTexts(scan(scan).getRootView(), "Scan finished: 1 songs found");
        assertTrue(shown, shown.contains("Scan finished: 1 songs found"));
    }

    /** A folder ticked in the folder filter leaves the library on the next scan. */
    @Test
    public void filteredFolderLeavesTheLibraryOnRescan() throws Exception {
        song("Music/rock", "a.wav", "Stone Road", "Rock Band", "Hard Album");
        song("Music/calm", "c.wav", "Soft Rain", "Calm Duo", "Quiet Album");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        scan(scanScreen());
        ScanSettingFragment settings = scanSettings(scanScreen());
        settings.findPreference("filter_folder").performClick(settings.getPreferenceScreen());
        Intent next = shadowOf(settings.getActivity()).getNextStartedActivity();
        Activity folders = Robolectric.buildActivity(MusicFolderFilterActivity.class, next).setup().get();
        waitForTexts(folders, "calm");
        ListView list = (ListView) folders.findViewById(R.id.folder_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("calm".equals(((TextView) row.findViewById(R.id.folder_title)).getText().toString())) {
                row.findViewById(R.id.folder_filter_cb).performClick();
            }
        }
        folders.findViewById(R.id.ok).performClick();

        scan(scanScreen());
        Activity songs = Robolectric.buildActivity(NativeSongActivity.class).setup().get();
        String shown = waitForTexts(songs, "Stone Road");
        assertTrue(shown, shown.contains("Stone Road"));
        assertFalse(shown, shown.contains("Soft Rain"));
    }
}
