package com.obtatec.ad.sspsdk.normalAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sspsdk.AdManager;
import com.obtatec.ad.sspsdk.listener.AdListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashAdTest {

    public static class Home extends Activity {
    }

    @Test
    public void splashGoesOnToItsTargetWhenThereIsNoAd() {
        AdManager.init(RuntimeEnvironment.getApplication(), "app-id", false);
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] errorCode = {0};
        AdManager.showSplashAd(splash, new SplashAd(splash, Home.class, "splash-slot"), new AdListener() {
            @Override
            public void onAdError(String msg, int code) {
                errorCode[0] = code;
            }

            @Override
            public void onDisplayAd() {
            }

            @Override
            public void onCloseAd(int closeType) {
            }

            @Override
            public void onClickAd(int clickType) {
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(AbsAd.NO_AD, errorCode[0]);
    }
}
