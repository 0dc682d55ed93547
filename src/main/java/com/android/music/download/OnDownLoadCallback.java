/*
 * Decides what happens to a download request given the network state. On an unmetered network the
 * stored action runs at once. On mobile data it runs only after the user confirms a traffic
 * warning dialog. When mobile data is forbidden, a close-only-WLAN dialog is shown; with no
 * network, a toast. A null action is allowed and simply never runs.
 */
package com.android.music.download;

import android.content.DialogInterface;

import com.android.music.utils.ToastUtils;
import com.obtatec.music.alert.CloseOnlyWlanHelper;
import com.obtatec.music.alert.MobileTrafficWarningHelper;
import com.obtatec.music.network.NetworkActionCallback;

public class OnDownLoadCallback implements NetworkActionCallback {
    /**
     * Action run once the network allows it; may be null, which every call site checks.
     */
    private Runnable mRunable;

    public OnDownLoadCallback(Runnable run) {
        this.mRunable = run;
    }
    @Override
    public void onUnmeteredNetworkEnabled() {
        if (mRunable != null) {
            mRunable.run();
        }
    }

    @Override
    public void onMobileNetworkEnabled() {
        // Only the positive button starts the download; the negative button and any other button
        // just let the dialog close.
        MobileTrafficWarningHelper.popDownloadWarningDialogOnTopActivity(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if ( mRunable != null) {
                        mRunable.run();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                }
            }
        });
    }
    @Override
    public void onMobileNetworkForbidden() {
        CloseOnlyWlanHelper.popCloseOnlyWlanDialogOnTopActivity();
    }

    @Override
    public void onNetworkDisabled() {
        ToastUtils.showNoNetworkToast();
    }
}
