package com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** "Add to" a new song list creates the playlist with the songs; the list is kept and its screen shows them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static long addSong(String path, String title) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("title", title);
        v.put("artist", "Singer");
        v.put("is_music", 1);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://gnmusic/external/audio/media"), v));
    }

    @Test
    public void newSongListIsCreatedFilledAndShown() throws Exception {
        long[] items = { addSong("/music/a.mp3", "Stone Road"), addSong("/music/b.mp3", "Iron Sky") };
        addSong("/music/c.mp3", "Soft Rain");
        GnMusicApp app = (GnMusicApp) RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(NewSelectionActivity.class,
                new Intent(app, NewSelectionActivity.class).putExtra("items", items)).setup();
        ListView lists = ShadowDialog.getLatestDialog().findViewById(R.id.list_item);
        int newList = lists.getAdapter().getCount() - 1; // the last row makes a new list
        lists.performItemClick(null, newList, newList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.rename_edittext)).setText("Road Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<MusicUtils.Selection> kept = MusicUtils.getSelectionList();
        assertEquals(1, kept.size());
        assertEquals("Road Trip", kept.get(0).playlistName);

        // the Mine screen opens a song list like this
        Intent open = new Intent(app, NativeTrackListActivity.class)
                .putExtra("playlist", String.valueOf(kept.get(0).playlistId))
                .putExtra("label", kept.get(0).playlistName).putExtra("selectionName", kept.get(0).playlistName);
        Activity list = Robolectric.buildActivity(NativeTrackListActivity.class, open).setup().get();
        String shown = LibraryScanTest.waitForTexts(list, "Stone Road", "Iron Sky");
        assertTrue(shown, shown.contains("Road Trip") && shown.contains("Stone Road") && shown.contains("Iron Sky"));
        assertTrue(shown, !shown.contains("Soft Rain"));
    }

    @Test
    public void keptSongListsSurviveSemicolonNamesAndNewLists() {
        ArrayList<MusicUtils.Selection> lists = new ArrayList<MusicUtils.Selection>();
        for (Object[] row : new Object[][] { { -2L, "Drive" }, { 7L, "Rock;Pop" } }) {
            MusicUtils.Selection s = new MusicUtils.Selection();
            s.playlistId = (Long) row[0];
            s.playlistName = (String) row[1];
            lists.add(s);
        }
        MusicUtils.saveSelectionList(lists);
        try {
            ArrayList<MusicUtils.Selection> kept = MusicUtils.getSelectionList();
            assertEquals(2, kept.size());
            assertEquals(-2L, kept.get(0).playlistId);
            assertEquals("Drive", kept.get(0).playlistName);
            assertEquals(7L, kept.get(1).playlistId);
            assertEquals("Rock;Pop", kept.get(1).playlistName);
        } finally {
            MusicUtils.saveSelectionList(new ArrayList<MusicUtils.Selection>()); // the store outlives the test
        }
    }
}
