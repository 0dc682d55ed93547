package com.obtatec.gsp.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GnCommplatformImplTest {
    /** Without the platform app a token request reports its error instead of leaving the caller waiting. */
    @Test
    public void tokenRequestWithoutPlatformAppReportsError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Exception> errors = new ArrayList<>();
        GnCommplatformImpl.getInstance(activity).getAmigoToken(activity, new AmigoTokenListener() {
            public void onComplete(String token) {
            }

            public void onError(Exception e) {
                errors.add(e);
            }
        });
        assertEquals(1, errors.size());
    }
}
