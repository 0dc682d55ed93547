package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.music.DownloadService;
import com.android.music.R;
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

    private static View shownNotification(Application app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0).contentView.apply(app, new FrameLayout(app));
    }

    /** After a configuration change the download's notification keeps its progress and its cancel button. */
    @Test
    public void configurationChangeKeepsTheProgressAndTheCancelButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        localserver.LocalServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Intent intent = new Intent(app, DownloadService.class)
                .putExtra("title", "Paper Boats").putExtra("songid", 1002).putExtra("source", "recommend");
        DownloadService service = Robolectric.buildService(DownloadService.class, intent)
                .create().startCommand(0, 1).get();
        File file = new File(OnlineUtil.MUSIC_PATH, "1002$$Paper Boats.mp3");
        for (int i = 0; i < 600 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        int progress = 0;
        for (int i = 0; i < 1000 && progress < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress = ((ProgressBar) shownNotification(app).findViewById(R.id.online_notificationProgress)).getProgress();
        }

        service.onConfigurationChanged(app.getResources().getConfiguration());
        View shown = shownNotification(app);
        assertEquals(progress, ((ProgressBar) shown.findViewById(R.id.online_notificationProgress)).getProgress());
        shadowOf(app).clearStartedServices();
        shown.findViewById(R.id.online_canle_download).performClick();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(manager.getActiveNotifications()[0].getId(),
                shadowOf(app).getNextStartedService().getIntExtra("downtaskid", -1));
    }
}
