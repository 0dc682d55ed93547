package com.obtatec.ad.sdkbase.common.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExceptionHandlerTest {

    /** An SDK crash is passed on to the earlier handler only once its report upload has ended. */
    @Test
    public void crashIsPassedOnAfterTheUploadEnds() {
        UIUtils.init(RuntimeEnvironment.getApplication());
        ShadowLog.setLoggable("AmigoGioneeAd", Log.VERBOSE);
        AdLogUtils.initLoggable();
        UIUtils.getSp().edit().putInt(ExceptionHandler.IS_REPORT_CRASH_LOG_SWITH, 10).commit();
        final boolean[] uploadEnded = {false};
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gionee_ad")) {
                    uploadEnded[0] |= item.msg.startsWith("上传崩溃日志") && !item.msg.startsWith("上传崩溃日志开关");
                }
            }
        });
        try {
            ExceptionHandler.initExceptionHandler();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("crash in com.obtatec.ad"));
        } finally {
            // Saves the original handler again, so later tests see the handler as before.
            ExceptionHandler.initExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertTrue(uploadEnded[0]);
    }
}
