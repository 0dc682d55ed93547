package com.obtatec.ad.sdkbase.core.adproxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.downloadapp.listener.BaseDownloadStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CartDialogViewTest {

    /** On the mobile network, refresh hides "reserve wifi download" once the game is installed. */
    @Test
    public void refreshHidesTheWifiReserveOnceTheGameIsInstalled() {
        UIUtils.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbsAd.Ad ad = new AbsAd.Ad();
        ad.mGameStoreExtra = new AbsAd.Ad.GameStoreExtra();
        ad.mGameStoreExtra.bundle = "com.example.game";
        CartDialogView view = new CartDialogView(activity, ad, new BaseDownloadStateListener());
        activity.setContentView(view);
        View reserve = view.getChildAt(4);
        assertEquals(View.VISIBLE, reserve.getVisibility());

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        view.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, reserve.getVisibility());
    }
}
