/*
 * Handles the answer to the dialog that turns off the WLAN-only setting. Positive clears the
 * connect-only-over-WLAN preference and then calls a hook; negative calls the other hook. Every
 * outcome is reported to statistics with result "0", "1" or "2". Subclasses override the empty
 * hooks to act on the answer.
 */
package com.obtatec.music.alert;

import android.content.DialogInterface;

import com.android.music.GnMusicApp;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;

/**
 * Click listener for the dialog that turns off the WLAN-only setting.
 */
public class CloseOnlyWlanDialogClickListener implements DialogInterface.OnClickListener {

    protected void onPositiveButtonClicked() {

    }

    protected void onNegativeButtonClicked() {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // The preference is cleared before the hook runs, so a hook that retries a network
            // action runs with WLAN-only already off.
            MusicPreference.setConnectNetOnlyWlan(GnMusicApp.getInstance(), false);
            onPositiveButtonClicked();
            YouJuUtils.reportOnlyWlanPopClick("onlyWifiDialog", "", "result", "0");
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            onNegativeButtonClicked();
            YouJuUtils.reportOnlyWlanPopClick("onlyWifiDialog", "", "result", "1");
            break;
        // Any other `which` value, for example a neutral button, is logged and reported as result
        // "2", and neither hook is called.
        default:
            LogUtil.w("CloseOnlyWlanDialogClickListener", "handleMessage unknown type:" + which);
            YouJuUtils.reportOnlyWlanPopClick("onlyWifiDialog", "", "result", "2");
            break;
        }
    }
}
