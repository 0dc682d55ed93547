package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.music.BoardHelper;
import com.android.music.BoardItem;
import com.android.music.MusicCenterActivity;
import com.android.music.R;
import com.android.music.RefreshHelper;
import com.android.music.SongListActivity;
import com.android.music.adapters.OnlineAdapter;
import com.android.music.identifysong.IdentifyCallBack;
import com.android.music.identifysong.IdentifySongManager;
import com.android.music.network.request.RequestApi;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.NetMusicOperater;
import com.android.music.wxapi.WXEntryActivity;
import com.doreso.sdk.utils.DoresoMusicTrack;
import com.obtatec.music.search.MusicSearchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The online jobs against the loopback servers and the catalogue in stubs/localserver. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

    @BeforeClass
    public static void startServers() throws Exception {
        localserver.LocalServer.start();
        // An earlier test of this JVM may have built the HTTP client before the server's
        // certificate was trusted; the next request builds it again.
        java.lang.reflect.Field client = RequestApi.class.getDeclaredField("sInstance");
        client.setAccessible(true);
        client.set(null, null);
    }

    private static List<String> titles(List<TrackInfoItem> items) {
        List<String> titles = new ArrayList<String>();
        for (TrackInfoItem each : items) {
            titles.add(each.getTitle());
        }
        return titles;
    }

    @Test
    public void searchPagesThroughTheMatches() {
        OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
        MusicSearchResult first = server.searchMusic("rain", 1, 2);
        assertEquals(List.of("Rain on the Pier", "Quiet Rain"), titles(first.getMusicList()));
        assertEquals("Quiet Rain", first.getAlbumList().get(0).getAlbumTitle());
        assertEquals(List.of("Old Letters", "Moon over the River"), titles(server.searchMusic("rain", 2, 2).getMusicList()));
        assertEquals("Aria Blue", server.searchMusic("aria", 1, 10).getArtistList().get(0).getArtist());
    }

    @Test
    public void boardListsItsSongs() {
        List<BoardItem> boards = BoardHelper.getAllTopListFromServer();
        assertEquals("Rock Chart", boards.get(2).getBoardTitle());
        // The board's songs from the music server (source 1); the single-charge song (Highway North) is left out.
        List<TrackInfoItem> songs = BoardHelper.getAllSongByTopListId(1, boards.get(2).getBoardId(), 1, 30);
        assertEquals(List.of("Aurora", "Northern Roads", "Fire in the Snow", "Sunrise Road", "Midnight Sun"),
                titles(songs));
        assertEquals("Aurora", songs.get(0).getAlbumTitle());
    }

    @Test
    public void savedBoardsKeepTheirOwnSongsAfterABoardWithout() {
        List<BoardItem> boards = BoardHelper.getAllTopListFromServer();
        for (int i = 0; i < boards.size(); i++) {
            List<TrackInfoItem> songs = new ArrayList<TrackInfoItem>();
            if (i > 0) {
                TrackInfoItem song = new TrackInfoItem();
                song.setArtist("Artist " + i);
                song.setTitle("Song " + i);
                songs.add(song);
            }
            boards.get(i).setMusicList(songs);
        }
        BoardHelper.saveTopListDataToLocal(boards);
        List<BoardItem> loaded = BoardHelper.loadTopListDataFromLocal();
        assertEquals("Song 2", loaded.get(2).getMusicList().get(0).getTitle());
    }

    @Test
    public void moreSongBoardsLoadIntoAnEmptyList() throws Exception {
        // The music centre's "more" row with no song board shown and none cached.
        Activity center = Robolectric.buildActivity(MusicCenterActivity.class).setup().get();
        BoardHelper.clearCachedSongBoardList();
        OnlineAdapter adapter = new OnlineAdapter(center, new ArrayList<BoardItem>(), new ArrayList<BoardItem>());
        adapter.loadMoreSongBoard();
        for (int i = 0; i < 100 && adapter.getSongBoardList().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sunny Pop", adapter.getSongBoardList().get(0).getBoardTitle());
    }

    private static List<String> shownBillBoardTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.billBoardTitle, R.id.billBoardTitle2}) {
                TextView title = list.getChildAt(i).findViewById(id);
                if (title != null && title.getAlpha() == 1f) {
                    titles.add(title.getText().toString());
                }
            }
        }
        return titles;
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void billBoardsShowTheirOwnTitlesAfterTheyTurned() throws Exception {
        // The music centre shows the saved charts' first half (two rows); the timer turns them to
        // the second half (one chart), and a refresh brings the first half back.
        BoardHelper.saveTopListDataToLocal(BoardHelper.getAllTopListFromServer());
        Activity center = Robolectric.buildActivity(MusicCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.boardListView);
        OnlineAdapter adapter = (OnlineAdapter) list.getAdapter();
        center.sendBroadcast(new Intent("com.android.music.refresh_timingly"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RefreshHelper.getInstance().refreshOnlineZoneDirectly();
        for (int i = 0; i < 100 && adapter.getBillBoardList().size() != 2; i++) {
            SingerPicturesTest.idle(1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("New Songs", "Hot Songs"), shownBillBoardTitles(list));
    }

    @Test
    public void pullMovesTheListAgainAfterARefreshWithoutNetwork() throws Exception {
        // The refresh zone is 16 px: a 46 px pull is released past its refresh point, which
        // without a network closes after a second; a 36 px pull then moves the list down 4 px.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity center = Robolectric.buildActivity(MusicCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.boardListView);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 146, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 146, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 136, 0));
        assertEquals(4, list.getChildAt(0).getPaddingTop());
    }

    @Test
    public void songListOpensWithoutItsData() {
        Activity songList = Robolectric.buildActivity(SongListActivity.class).setup().get();
        assertEquals("Collect", ((TextView) songList.findViewById(com.android.music.R.id.collect_text)).getText().toString());
    }

    @Test
    public void songBoardsAndCategoriesComeWithTheirPictures() throws Exception {
        // The music centre shows each song board on its large picture, as it asks the server for them.
        com.android.music.RequestSongBoardParam param = new com.android.music.RequestSongBoardParam();
        param.setRequestBoardCount(10);
        List<BoardItem> boards = BoardHelper.getNewestSongBoardList(org.robolectric.RuntimeEnvironment.getApplication(), param);
        assertEquals("Sunny Pop", boards.get(0).getBoardTitle());
        File picture = File.createTempFile("board", ".jpg");
        assertTrue(com.android.music.utils.OnlineUtil.downloadSingleFile(boards.get(0).getBackgroundUrl(), picture.getPath()));
        // The categories page shows each category beside its picture.
        List<com.android.music.boardsort.BoardSortItem> categories = BoardHelper.getSongListCategoryInfoForAllPage();
        assertEquals("Genre", categories.get(0).getBoardParentTag());
        assertTrue(com.android.music.utils.OnlineUtil.downloadSingleFile(categories.get(0).getPicUrl(), picture.getPath()));
    }

    @Test
    public void singerShowsAlbumsAndSongPlaysFromItsLink() throws Exception {
        OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
        List<String> albums = new ArrayList<String>();
        for (TrackInfoItem each : server.getAlbumsByArtistId(2, 1, 10)) {
            albums.add(each.getAlbumTitle());
        }
        assertEquals(List.of("Northern Roads", "Aurora"), albums);
        String link = server.requestMusicPlayLinkById(1010, "MP3-128K-FTD");
        byte[] audio = new URL(link).openStream().readAllBytes();
        assertEquals("RIFF", new String(audio, 0, 4, "US-ASCII"));
    }

    @Test
    public void lyricAndPictureSearchAsksTheXiamiServer() throws Exception {
        // The lyrics and pictures search dialog asks the Xiami server in the older servers' form.
        OnlineMusicServer xiami = RealServerFactory.getOnlineMusicServer(4);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(1, xiami.getLrcFileList(context, "Aria Blue", "Blue Horizon").size());
        File picture = new File(context.getCacheDir(), "singer.jpg");
        assertTrue(xiami.downloadArtistPicToFilePath(context, "Aria Blue", picture.getPath(), null));
        assertTrue(picture.length() > 0);
    }

    @Test
    public void identificationFindsTheRecordedSong() throws Exception {
        // One second of song 1007's tone (450 Hz), 8 kHz 16-bit mono, as a recording saved to a file.
        byte[] pcm = new byte[16000];
        for (int i = 0; i < 8000; i++) {
            short sample = (short) (9000 * Math.sin(2 * Math.PI * 450 * i / 8000.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        File file = File.createTempFile("record", ".pcm");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pcm);
        }
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> found = new ArrayList<String>();
        new IdentifySongManager(new IdentifyCallBack() {
            public void onRecognizeSuccess(DoresoMusicTrack[] tracks) {
                found.add(tracks[0].getName() + " / " + tracks[0].getArtist());
                done.countDown();
            }

            public void onRecognizeFail(int error, String errorInfo) {
                done.countDown();
            }

            public void onSaveSuccess() {
            }

            public void onRecordError(int error, String errorInfo) {
            }

            public void onRecordEnd() {
            }

            public void onRecordingVolume(double amplitude) {
            }

            public void onNoNetWork(boolean recording) {
            }
        }).startRecognizePcm(file.getPath());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("Northern Roads / The Northern Lights"), found);
    }

    @Test
    public void missingRecordingReportsAFailure() throws Exception {
        final CountDownLatch failed = new CountDownLatch(1);
        IdentifyCallBack callBack = (IdentifyCallBack) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IdentifyCallBack.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRecognizeFail")) {
                        failed.countDown();
                    }
                    return null;
                });
        new IdentifySongManager(callBack).startRecognizePcm(new File("missing.pcm").getAbsolutePath());
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void sharedSongKeepsItsId() throws Exception {
        TrackInfoItem song = RealServerFactory.getOnlineMusicServer().getTrackInfoFromId(1010);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        new NetMusicOperater().operate(activity, song, "");
        ShadowDialog.getLatestDialog().findViewById(com.android.music.R.id.share).performClick();
        Intent share = null;
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());

        // With a Weibo app on the phone, its share text ends with the song's id.
        ResolveInfo weibo = new ResolveInfo();
        weibo.activityInfo = new android.content.pm.ActivityInfo();
        weibo.activityInfo.packageName = "com.sina.weibo";
        weibo.activityInfo.name = "com.sina.weibo.Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), weibo);
        Activity screen = Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
        screen.findViewById(com.android.music.R.id.sina).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT), text.getStringExtra(Intent.EXTRA_TEXT).endsWith("1010"));
    }
}
