package com.android.music.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackServiceTest;
import com.android.music.R;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.common.richinfo.RichInformationMainActivity;
import com.android.music.player.activity.MusicPlayer;
import com.android.music.player.service.CorePlayerService;
import com.android.music.provider.MusicProvider;
import com.android.music.provider.MusicStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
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

    private Application mApp;
    private IMediaPlaybackService mPlayer;
    private long mAnt;

    /** Two songs in the app's store, the player services bound, the card mounted. */
    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MusicProvider.class, MusicStore.AUTHORITY);
        Robolectric.setupContentProvider(IdleScanner.class, "media");
        MediaPlaybackServiceTest.addSong(mApp, mTmp.newFile("b.mp3").getPath(), "Bee", "Bob");
        mAnt = MediaPlaybackServiceTest.addSong(mApp, mTmp.newFile("a.mp3").getPath(), "Ant", "Ann");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mPlayer = MediaPlaybackServiceTest.bindService(mApp);
        bindCoreService(mApp);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The list shown on the screen (hidden tabs' lists left out). */
    private static ListView findList(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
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

    private static ListView shownList(Activity activity) {
        return findList(activity.getWindow().getDecorView());
    }

    /** Clicks a list row as the user does and starts the screen it opens. */
    private static <T extends Activity> T open(Activity from, ListView list, int position, Class<T> screen) {
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        return start(screen, shadowOf(from).getNextStartedActivity());
    }

    private static ListView showTab(MpMainTabActivity activity, int tab) {
        activity.getTabHost().setCurrentTab(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return shownList(activity);
    }

    private static String mainText(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.ThumnailTwoLineMainText)).getText().toString();
    }

    /**
     * The main tab screen lists the store's songs; the picked song plays through the player
     * services, and the player's Details menu shows that song's details.
     */
    @Test
    public void pickedSongPlaysAndShowsItsDetails() throws Exception {
        MpMainTabActivity activity = start(MpMainTabActivity.class, null);
        ListView list = shownList(activity);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ant", mainText(list, 0));
        assertEquals("Bee", mainText(list, 1));

        MusicPlayer player = open(activity, list, 0, MusicPlayer.class);
        MediaPlaybackServiceTest.settle(mPlayer);
        assertEquals(mAnt, mPlayer.getAudioId());
        assertTrue(mPlayer.isPlaying());

        RoboMenu menu = new RoboMenu(player);
        player.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(10)).click();
        Activity details = start(RichInformationMainActivity.class, shadowOf(player).getNextStartedActivity());
        assertEquals("Ann", ((TextView) details.findViewById(R.id.RichInfo_Artist)).getText().toString());
    }

    /** An album opened from the Albums tab shows its songs below the album title (the list gets its room). */
    @Test
    public void albumShowsItsSongs() {
        MpMainTabActivity activity = start(MpMainTabActivity.class, null);
        MpListActivity album = open(activity, showTab(activity, 2), 0, MpListActivity.class);
        ListView songs = shownList(album);
        assertTrue(songs.getHeight() > 0);
        assertEquals(2, songs.getChildCount());
    }

    /**
     * The Playlists tab shows the built-in lists and offers Create while the user has none; a
     * playlist made in the player set opens on its own screen with its songs.
     */
    @Test
    public void playlistsTabShowsBuiltInAndUserLists() {
        MpMainTabActivity activity = start(MpMainTabActivity.class, null);
        assertEquals(3, showTab(activity, 1).getAdapter().getCount());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(10));

        MusicDB db = MusicDB.createInstance(mApp);
        MpListFilter members = new MpListFilter(14, 1);
        members.filter[0] = members.new MpListFilterSetting(true, db.createUserList("fav", null, null), null);
        db.addItem(members, (int) mAnt);
        activity = start(MpMainTabActivity.class, null);
        MpListActivity playlist = open(activity, showTab(activity, 1), 3, MpListActivity.class);
        assertFalse(playlist.isFinishing());
        assertEquals(1, shownList(playlist).getAdapter().getCount());
    }

    /** The check screen's first row reads "Select all"; the playlist choice's reads "Create new playlist". */
    @Test
    public void choiceRowsShowTheirText() {
        MpMainTabActivity check = start(MpMainTabActivity.class,
                new Intent(mApp, MpMainTabActivity.class).putExtra("Check", true).putExtra("PlaylistID", "1"));
        CheckBox all = shownList(check).getChildAt(0).findViewById(R.id.CheckBoxAll);
        assertEquals(mApp.getString(R.string.select_all), all.getText().toString());

        Intent choice = new Intent(mApp, MpListActivity.class).putExtra("ListType", 2)
                .putExtra("TitleText", R.string.list_menu_addtoplaylist).putExtra("Check", true)
                .putExtra("CheckListType", 1).putExtra("CheckedList", new boolean[] { false, true })
                .putExtra("Conditions", new String[] { "0", String.valueOf(mAnt), "0" }).putExtra("RootListType", 1);
        View create = shownList(start(MpListActivity.class, choice)).getChildAt(0);
        assertEquals(mApp.getString(R.string.create_new_playlist), ((TextView) create).getText().toString());
    }
}
