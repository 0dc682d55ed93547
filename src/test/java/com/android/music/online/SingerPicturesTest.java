package com.android.music.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.onlineartist.ImageViewPagerActivity;
import com.android.music.onlineartist.OnlineArtistAlbumInfoActivity;
import com.android.music.onlineartist.OnlineArtistMainActivity;
import com.android.music.onlineartist.OnlineArtistWholeFileActivity;
import com.android.music.utils.JumpItentUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The singer page's profile and pictures: the viewer pages on through the singer's pictures on the server. */
@RunWith(RobolectricTestRunner.class)
public class SingerPicturesTest {

    static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens Aria Blue's page as the singer lists do (a local singer's by name only: id null), clicks the button and returns the intent it starts. */
    static Intent clickOnSingerPage(int button, String id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity singer = Robolectric.buildActivity(OnlineArtistMainActivity.class,
                JumpItentUtil.getJumpToOnlineArtistMainActivityIntent(app, "Aria Blue", id, false, null, null)).setup().get();
        singer.findViewById(button).performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(1);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void profileShowsTheSingersIntroductionAndPicture() throws Exception {
        Intent next = clickOnSingerPage(R.id.singer_profile, "1");
        assertTrue(next.getStringExtra("singerPictureUrl").contains("/image/artist/1-"));
        Activity profile = Robolectric.buildActivity(OnlineArtistWholeFileActivity.class, next).setup().get();
        assertEquals("Singer and songwriter from the coast.",
                ((TextView) profile.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void pageOpenedByNameShowsTheServersSingerOfThatName() throws Exception {
        // SingerActivity opens a local singer's page by name: the server's singer of that name is shown.
        Intent next = clickOnSingerPage(R.id.singer_profile, null);
        assertEquals("Singer and songwriter from the coast.", next.getStringExtra("singerDescription"));
    }

    @Test
    public void viewerShowsTheSingersPictures() throws Exception {
        Intent next = clickOnSingerPage(R.id.singer_pictures, "1");
        ImageViewPagerActivity viewer = Robolectric.buildActivity(ImageViewPagerActivity.class, next).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        idle(1);
        assertTrue(pager.getHeight() > 0);
        // The first page: 12 of the singer's 14 pictures; the first one is downloaded to its cache path.
        assertEquals(12, pager.getAdapter().getCount());
        for (int i = 0; i < 50 && !new File(next.getStringArrayListExtra("locallist").get(0)).exists(); i++) {
            idle(1);
        }
        assertTrue(new File(next.getStringArrayListExtra("locallist").get(0)).exists());
        pager.setCurrentItem(11);
        for (int i = 0; i < 50 && pager.getAdapter().getCount() == 12; i++) {
            idle(1);
        }
        assertEquals(14, pager.getAdapter().getCount());
    }

    @Test
    public void albumPageShowsTheAlbumsDetails() throws Exception {
        // Opened as the singer page's albums open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineArtistAlbumInfoActivity.class)
                .putExtra("albumid", 105L).putExtra("albumtitle", "Quiet Rain").putExtra("artistname", "Chen Wei");
        Activity album = Robolectric.buildActivity(OnlineArtistAlbumInfoActivity.class, intent).setup().get();
        TextView style = album.findViewById(R.id.stylecontent);
        for (int i = 0; i < 50 && style.getText().length() == 0; i++) {
            idle(1);
        }
        assertEquals("Ballad", style.getText().toString());
        assertTrue(((TextView) album.findViewById(R.id.company)).getText().toString().endsWith("River Sound"));
        assertTrue(((TextView) album.findViewById(R.id.language)).getText().toString().endsWith("Mandarin"));
    }
}
