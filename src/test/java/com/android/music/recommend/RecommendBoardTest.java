package com.android.music.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.identifysong.ClickUtils;
import com.android.music.utils.Loginer;
import com.obtatec.account.sdk.GioneeAccount;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The recommendation board lists the server's recommendations, plays them and counts the listen; a praise from the
 * board lists it under "my praised"; the recommenders' ranking follows the period.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendBoardTest {

    /** Robolectric's clock starts anew each test: an earlier test's tap must not count as a repeat tap here. */
    @Before
    public void forgetEarlierTaps() throws Exception {
        Field last = ClickUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    private static Activity board(String... extras) throws Exception {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(RecommendBoardActivity.class, intent).setup().get();
    }

    /** The board's rows once they show (or after 10 s). */
    private static List<View> rows(Activity board) throws Exception {
        ListView list = board.findViewById(R.id.recommend_board_list);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                if (list.getAdapter().getItem(j) instanceof RecommendItemBean) {
                    rows.add(list.getAdapter().getView(j, null, list));
                }
            }
        }
        return rows;
    }

    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(R.id.user_name)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.song_name)).getText());
        }
        return texts;
    }

    @Test
    public void boardListsTheRecommendationsNewestFirst() throws Exception {
        assertEquals(List.of("Lin / Rain on the Pier", "Marco / Quiet Rain", "Lin / Aurora", "Marco / Rainy Day",
                "Yuki / Night Train"), texts(rows(board())));
        assertEquals(List.of("Marco / Quiet Rain", "Marco / Rainy Day"),
                texts(rows(board("from", "MyRcommend", "UserID", "u1002"))));
    }

    @Test
    public void recommendersRankByTheListensOfThePeriod() throws Exception {
        Activity more = Robolectric.buildActivity(RecommendMoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View talent = null;
        for (android.app.Fragment each : more.getFragmentManager().getFragments()) {
            talent = each instanceof RecommendSongsGotTalentFragment ? each.getView() : talent;
        }
        talent.findViewById(R.id.rb_recommend_sort_all).performClick();
        ListView list = talent.findViewById(R.id.recommend_board_list);
        List<String> ranks = new ArrayList<String>();
        for (int i = 0; i < 100 && ranks.size() < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ranks.clear();
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                if (list.getAdapter().getItem(j) instanceof RecommendSongsGotTalentItemBean) {
                    View row = list.getAdapter().getView(j, null, list);
                    ranks.add(((TextView) row.findViewById(R.id.rank_user_name)).getText().toString());
                }
            }
        }
        // All time: Marco's two recommendations were listened to 41 times, Yuki's one 40, Lin's two 10 (the last day: only Lin's).
        assertEquals(List.of("Marco", "Yuki", "Lin"), ranks);
    }

    /** The shown list's first song once it has one (or, asked to wait for none, once it has none); else after 10 s. */
    private static String firstSong(ListView list, boolean waitForNone) throws Exception {
        String shown;
        int i = 0;
        do {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            shown = "";
            for (int j = list.getAdapter().getCount() - 1; j >= 0; j--) {
                Object item = list.getAdapter().getItem(j);
                shown = item instanceof RecommendItemBean ? ((RecommendItemBean) item).getTargetName() : shown;
            }
        } while (++i < 100 && (shown.isEmpty() != waitForNone || !list.isShown()));
        return shown;
    }

    /** A ranking with nothing in its period keeps the tabs on screen, so another period can be chosen. */
    @Test
    public void emptyRankingKeepsItsTabs() throws Exception {
        Intent open = new Intent().putExtra("from", "MyRcommend").putExtra("UserID", "u1003");
        Activity more = Robolectric.buildActivity(RecommendMoreActivity.class, open).setup().get();
        View songs = null;
        for (android.app.Fragment each : more.getFragmentManager().getFragments()) {
            songs = each instanceof RecommendSongsFragment ? each.getView() : songs;
        }
        ListView list = songs.findViewById(R.id.recommend_board_list);
        assertEquals("Night Train", firstSong(list, false));
        // Yuki's one recommendation is weeks old: the last day's most played has nothing.
        songs.findViewById(R.id.rb_recommend_listen).performClick();
        assertEquals("", firstSong(list, true));
        songs.findViewById(R.id.rb_recommend_sort_all).performClick();
        assertEquals("Night Train", firstSong(list, false));
    }

    @Test
    public void rowClickPlaysTheBoardsSongsAndCountsTheListen() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        rows(board()).get(1).findViewById(R.id.name).performClick();
        String listens = "";
        for (int i = 0; i < 10 && !listens.equals("17"); i++) {
            listens = ((TextView) rows(board()).get(1).findViewById(R.id.listening_text)).getText().toString();
        }
        assertEquals("Quiet Rain", PlayQueue.getInstance().getCurSong());
        assertEquals("17", listens);
    }

    private static void signIn() throws Exception {
        GioneeAccount.getInstance(RuntimeEnvironment.getApplication()).onLogined("13900000000");
        Loginer.getInstance().loginIn(null);
        for (int i = 0; i < 100 && !Loginer.getInstance().isAccountLogin(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void praiseFromTheBoardListsItUnderMyPraised() throws Exception {
        signIn();
        rows(board()).get(2).findViewById(R.id.like).performClick();
        List<String> praised = new ArrayList<String>();
        for (int i = 0; i < 5 && praised.isEmpty(); i++) {
            praised = texts(rows(board("from", "MyPraised")));
        }
        assertEquals(List.of("Lin / Aurora"), praised);
    }

    @Test
    public void praiseCountsOnAnotherUsersList() throws Exception {
        signIn();
        // Praise Marco's Quiet Rain from his list, then take it back for the other cases.
        View row = rows(board("from", "MyRcommend", "UserID", "u1002")).get(0);
        List<String> shown = new ArrayList<String>();
        for (String want : List.of("3", "2")) {
            row.findViewById(R.id.like).performClick();
            String count = "";
            for (int i = 0; i < 10 && !count.equals(want); i++) {
                count = ((TextView) rows(board("from", "MyRcommend", "UserID", "u1002")).get(0)
                        .findViewById(R.id.like_text)).getText().toString();
            }
            shown.add(count);
        }
        assertEquals(List.of("3", "2"), shown);
    }

    @Test
    public void recommendationTextOpensTheUsersWhoPraisedIt() throws Exception {
        signIn();
        // The oldest recommendation (Yuki's Night Train), praised by Lin and Marco.
        rows(board()).get(4).findViewById(R.id.commend_bg).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity praisers = Robolectric.buildActivity(RecommendLikeNameActiviry.class, next).setup().get();
        ListView list = (ListView) ((ViewGroup) praisers.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("Lin", "Marco"), List.of(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        assertEquals(2, list.getAdapter().getCount());
    }
}
