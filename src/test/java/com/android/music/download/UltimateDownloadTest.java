package com.android.music.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.music.R;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A song downloads through the download engine into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class UltimateDownloadTest {

    @Test
    public void downloadLandsInTheDownloadFolder() throws Exception {
        localserver.LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(app.getFilesDir(), "download");
        UltimateDownloadModelImpl model = new UltimateDownloadModelImpl(app, folder.getPath(), 1);
        final CountDownLatch done = new CountDownLatch(1);
        final String[] saved = new String[1];
        final int[] status = new int[1];
        model.setDownloadListener(new DownloadListener() {
            public void onDwonloadStart(long songId, int downloadStatus, String url, String playUrl) {
            }

            public void onDownloadStatusChanged(long songId, int downloadStatus, String url, Object savePath) {
            }

            public void onDownloadProgressChanged(long songId, long total, long current, float percentage) {
            }

            public void onDownloadCompleted(long songId, int downloadStatus, String bitrate, String savePath) {
                status[0] = downloadStatus;
                saved[0] = savePath;
                done.countDown();
            }

            public void onDownloadAllCompleted(int successCount, int failCount) {
            }
        });
        TrackInfoItem song = RealServerFactory.getOnlineMusicServer().getTrackInfoFromId(1001);
        model.addDownload(song, "MP3-128K-FTD");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(200, status[0]);
        File file = new File(saved[0]);
        assertEquals(folder, file.getParentFile());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(head);
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));
    }

    /** A download event put on a log that has just torn itself down is kept for upload. */
    @Test
    public void downloadLogKeepsEventPutAfterTeardown() {
        DownloadLog log = DownloadLog.getInstance();
        log.destroySelf();
        log.putDownloadEvent(DownloadLog.STATUS_SUCCESS, new DownloadFileInfo());
        assertTrue(DownloadLog.getInstance().handler.hasMessages(1)); // its upload is pending
    }

    @Test
    public void downloadWithoutCardToldAndMarkedFailed() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MusicDownloadService service = Robolectric.buildService(MusicDownloadService.class).create().get();
        service.download(new Intent().putExtra("songid", 1002L).putExtra("name", "Red Sky")
                .putExtra("artist", "Aria Blue").putExtra("sourceType", ""));
        DownloadingList.DownloadingFileInfo info = DownloadingList.getInstance().getContainSongId(1002, "");
        for (int i = 0; i < 100 && info.miDownload != DownloadingList.MUSIC_PAUSE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(DownloadingList.MUSIC_PAUSE, info.miDownload);
        assertEquals(service.getString(R.string.sdcard_busy_title), ShadowToast.getTextOfLatestToast());
    }
}
