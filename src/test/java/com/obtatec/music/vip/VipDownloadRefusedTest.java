package com.obtatec.music.vip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.android.music.R;
import com.android.music.download.MusicDownloadManager;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A song only members may download is not downloaded for a user without VIP; the open-VIP prompt shows instead. */
@RunWith(RobolectricTestRunner.class)
public class VipDownloadRefusedTest {

    @Test
    public void vipSongIsRefusedWithoutMembership() throws Exception {
        localserver.LocalServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        TrackInfoItem song = RealServerFactory.getOnlineMusicServer().getTrackInfoFromId(1009);
        assertTrue(SongQualityUtil.isVipDownlaod(song.getChargeType(), 0));
        MusicDownloadManager manager = MusicDownloadManager.getInstance();

        manager.startDownload(activity, song);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog qualities = ShadowDialog.getLatestDialog();
        ListView list = (ListView) qualities.findViewById(R.id.vip_quality_list);
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(MusicVipDialogHelper.mPopWindow.isShowing());
        for (int i = 0; i < 300 && manager.getDownloadingInfos() == null; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(manager.getDownloadingInfos());
        assertFalse(manager.hasSongBeenDownloading());
    }
}
