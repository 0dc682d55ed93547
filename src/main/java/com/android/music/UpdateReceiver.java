/*
 * Records whether an upgrade is available, from a broadcast's boolean result extra, on the
 * application object, but only when upgrades are enabled.
 */
package com.android.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateReceiver extends BroadcastReceiver{
    private static final String TAG = "UpdateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as no upgrade.
        boolean haveVersion = intent.getBooleanExtra("result", false);
        Log.d(TAG, "onReceive() haveVersion = " + haveVersion);
        if (GnMusicApp.isEnableUpgrade()) {
            GnMusicApp app = (GnMusicApp) context.getApplicationContext();
            app.setHaveUpgradeInfo(haveVersion);
        }
    }
}
