package com.obtatec.ad.sspsdk.normalAd;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import com.obtatec.ad.sspsdk.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InsertAdTest {

    /** The display check gives up after its 3000 ms limit on a view that stays attached but hidden. */
    @Test
    public void displayCheckEndsForAnAttachedHiddenView() throws Exception {
        AdManager.init(RuntimeEnvironment.getApplication(), "app-id", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final InsertAd ad = new InsertAd(activity, "insert-slot") {
            {
                mIsAdShowing = true;
            }
        };
        activity.setContentView(ad.getAdView());
        Thread check = new Thread(new Runnable() {
            @Override
            public void run() {
                ad.checkViewShowed();
            }
        });
        check.setDaemon(true);
        check.start();
        check.join(6000);
        assertFalse(check.isAlive());
    }
}
