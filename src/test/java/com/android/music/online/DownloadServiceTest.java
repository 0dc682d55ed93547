package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.android.music.DownloadService;
import com.android.music.provider.MusicStore;
import com.android.music.utils.OnlineUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The older download service puts an online song into the download folder and the library. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static List<String> libraryRow(File file) {
        List<String> row = new ArrayList<String>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"title", "artist"}, "_data=?",
                new String[] {file.getPath()}, null)) {
            if (cursor.moveToFirst()) {
                row.add(cursor.getString(0));
                row.add(cursor.getString(1));
            }
        }
        return row;
    }

    @Test
    public void downloadLandsInTheFolderAndTheLibrary() throws Exception {
        localserver.LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
                .putExtra("title", "Blue Horizon").putExtra("songid", 1001).putExtra("source", "recommend");
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);

        File file = new File(OnlineUtil.MUSIC_PATH, "1001$$Blue Horizon.mp3");
        for (int i = 0; i < 600 && libraryRow(file).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("Blue Horizon", "Aria Blue"), libraryRow(file));
        assertTrue(file.length() > 0);
    }
}
