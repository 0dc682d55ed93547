/*
 * Callback used before streaming music. An unmetered network runs the action at once, and mobile
 * data goes through the music-link warning, which runs it only on a positive answer or immediately
 * once the warning has been accepted. A WLAN-only block shows the close-WLAN-only dialog without
 * retrying, and no network shows a toast.
 */
package com.obtatec.music.alert;

import android.content.DialogInterface;

import com.android.music.utils.ToastUtils;
import com.obtatec.music.network.NetworkActionCallback;

public class OnPlayMusicNoWlanCallback implements NetworkActionCallback {
    private Runnable mRunable;

    public OnPlayMusicNoWlanCallback(Runnable run) {
        mRunable = run;
    }

    @Override
    public void onUnmeteredNetworkEnabled() {
        if (mRunable != null) {
            mRunable.run();
        }
    }

    @Override
    public void onMobileNetworkEnabled() {
        MobileTrafficWarningHelper.popMusicLinkWarningDialogOnTopActivity(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        // Negative and any other button drop the action; nothing is retried.
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            if (mRunable != null) {
                                mRunable.run();
                            }
                            break;

                        default:
                            break;
                        }
                    }
                });
    }

    @Override
    public void onMobileNetworkForbidden() {
        // Uses the default listener, so turning off WLAN-only here does not start playback; the
        // user has to request it again.
        CloseOnlyWlanHelper.popCloseOnlyWlanDialogOnTopActivity();
    }

    @Override
    public void onNetworkDisabled() {
        ToastUtils.showNoNetworkToast();
    }
}
