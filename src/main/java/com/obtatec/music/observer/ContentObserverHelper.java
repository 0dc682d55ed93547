/*
 * Tracks the global amigo_powermode setting and answers whether it is in ultra power saving mode.
 * init registers a content observer for that setting and schedules a first read on the background
 * thread pool; each change notification schedules another read. The shared volatile value is
 * written by those background tasks and read by isUltraPowerSavingMode, which falls back to a
 * synchronous read while the value is still unset.
 */
package com.obtatec.music.observer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.android.music.GnMusicApp;
import com.android.music.utils.LogUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

public class ContentObserverHelper {
    private static final String TAG = "ContentObserverHelper";
    private static final Uri sAmigoPowerModeUri = Settings.Global.getUriFor("amigo_powermode"); 
    private static final int AMIGO_POWER_MODE_ULTRA_SAVE = 2;
    private static final int NOT_INIT_INT_VALUE = -12344321;
    /**
     * Holds NOT_INIT_INT_VALUE until the first read completes, which isUltraPowerSavingMode uses
     * to detect that no value has been read yet.
     */
    private static volatile int sAmigoPowerModeValue = NOT_INIT_INT_VALUE;
    /**
     * Built with no Handler, so onChange is not posted to any looper; it only schedules the read
     * rather than doing it itself.
     */
    private static final ContentObserver sBackgroundObserver = new ContentObserver((Handler) null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtil.d(TAG, "ContentObserverHelper sBackgroundObserver selfChange=" + selfChange);
            LogUtil.d(TAG, "ContentObserverHelper sBackgroundObserver uri=" + uri);
            if (sAmigoPowerModeUri.equals(uri)) {
                queryAmigoPowerMode();
            } 
        }
    };
    
    private static void queryAmigoPowerMode() {
        ThreadPoolManager.getInstance().executeBackgroundTask(new Task() {

            @Override
            public Object executeTask() {
                sAmigoPowerModeValue = readAmigoPowerMode();
                LogUtil.d(TAG, "queryAmigoPowerMode value=" + sAmigoPowerModeValue);
                return null;
            }
            
        });
    }
    
    private static int readAmigoPowerMode() {
        // A missing setting reads as 0, which is not ultra save, so isUltraPowerSavingMode then
        // returns false.
        return Settings.Global.getInt(GnMusicApp.getInstance().getContentResolver(), "amigo_powermode", 0);
    }
    
    private static void registerBackgroundObserver(Uri uri, boolean notifyForDescendants) {
        GnMusicApp.getInstance().getContentResolver().registerContentObserver(uri, notifyForDescendants, sBackgroundObserver);
    }
    
    public static void init() {
        // Registering before the first query means a change made during the initial read still
        // triggers a later re-read.
        registerBackgroundObserver(sAmigoPowerModeUri, false);
        queryAmigoPowerMode();
    }

    public static boolean isUltraPowerSavingMode() {
        if (sAmigoPowerModeValue == NOT_INIT_INT_VALUE) {
            LogUtil.d(TAG, "try to resolve this issue: UI thread do I/O");
            sAmigoPowerModeValue = readAmigoPowerMode();
        }
        // For example, a stored value of 2 gives true, while 0 or 1 gives false.
        return sAmigoPowerModeValue == AMIGO_POWER_MODE_ULTRA_SAVE;
    }
}
