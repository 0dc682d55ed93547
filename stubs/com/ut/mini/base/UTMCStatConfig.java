// Stand-in for the UT analytics SDK's UTMCStatConfig (the SDK is not served by any registry).
package com.ut.mini.base;

import android.app.ActivityThread;
import android.content.Context;

public class UTMCStatConfig {
    private static final UTMCStatConfig sInstance = new UTMCStatConfig();

    public static UTMCStatConfig getInstance() {
        return sInstance;
    }

    /** The running application. */
    public Context getContext() {
        return ActivityThread.currentApplication();
    }
}
