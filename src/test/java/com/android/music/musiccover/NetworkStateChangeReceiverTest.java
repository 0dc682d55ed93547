package com.android.music.musiccover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.music.onlineserver.TrackInfoItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateChangeReceiverTest {

    /** On a Wi-Fi connection the receiver fetches the server's covers and saves them sorted to the cover file. */
    @Test
    public void wifiConnectionSavesTheCovers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkStateChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int i = 0; i < 3000 && MusicCoverUtils.sSortedMusicCoverList.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        MusicCoverUtils.sSortedMusicCoverList.clear();
        List<TrackInfoItem> saved = MusicCoverUtils.getSortedMusicCoverListFromFile(app);
        assertEquals(9, saved.size());
        assertEquals("First Light", saved.get(0).getTitle());
        assertEquals("New Songs", saved.get(0).getMusicCoverTitle());
    }

    /** A cover whose title holds a comma is read back from the cover file, and so are the covers after it. */
    @Test
    public void coverWithACommaInItsTitleIsReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        MusicCoverUtils.sSortedMusicCoverList.clear();
        for (String title : new String[] {"Hello, World", "Next"}) {
            TrackInfoItem cover = new TrackInfoItem(MusicCoverUtils.sSortedMusicCoverList.size() + 1, true);
            cover.setTitle(title);
            cover.setArtist("Artist");
            MusicCoverUtils.sSortedMusicCoverList.add(cover);
        }
        MusicCoverUtils.saveSortedMusicCoverListToFile(app);
        MusicCoverUtils.sSortedMusicCoverList.clear();
        List<TrackInfoItem> saved = new ArrayList<TrackInfoItem>(MusicCoverUtils.getSortedMusicCoverListFromFile(app));
        MusicCoverUtils.sSortedMusicCoverList.clear();
        assertEquals(2, saved.size());
        assertEquals("Next", saved.get(1).getTitle());
    }
}
