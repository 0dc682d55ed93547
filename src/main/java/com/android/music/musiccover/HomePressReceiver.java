package com.android.music.musiccover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.music.utils.LogUtil;

/**
 * Hears the system dialogs closing (ACTION_CLOSE_SYSTEM_DIALOGS); its reason "homekey" means the
 * user pressed Home.
 */
public class HomePressReceiver extends BroadcastReceiver {
    private static final String TAG = "HomePressReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            LogUtil.i(TAG, "home key pressed");
        }
    }
}
