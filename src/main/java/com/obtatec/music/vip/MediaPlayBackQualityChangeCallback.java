/*
 * Decides, from the network state reported through NetworkActionCallback, whether and when the
 * stored Runnable runs. On an unmetered network it runs at once. On mobile data it runs after a
 * positive answer to the traffic warning. When mobile data is forbidden, the close-only-WLAN
 * dialog must be confirmed first and then the same traffic warning. With no network only a toast
 * is shown, and a null Runnable leaves just the dialogs.
 */
package com.obtatec.music.vip;

import android.app.Activity;
import android.content.DialogInterface;

import com.android.music.utils.ToastUtils;
import com.obtatec.music.alert.CloseOnlyWlanDialogClickListener;
import com.obtatec.music.alert.CloseOnlyWlanHelper;
import com.obtatec.music.alert.MobileTrafficWarningHelper;
import com.obtatec.music.network.NetworkActionCallback;

public class MediaPlayBackQualityChangeCallback implements NetworkActionCallback {

    private Runnable mRunable;
    private Activity mActivity;
    
    public MediaPlayBackQualityChangeCallback(Activity activity, Runnable mRunable) {
        this.mRunable = mRunable;
        mActivity = activity;
    }
    
    @Override
    public void onUnmeteredNetworkEnabled() {
        if (mRunable != null) {
            mRunable.run();
        }
    }

    @Override
    public void onMobileNetworkEnabled() {
        MobileTrafficWarningHelper.popMusicLinkWarningDialog(mActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button runs the action; any other button value leaves it
                // unrun.
                if(which == DialogInterface.BUTTON_POSITIVE && (mRunable != null)){
                    mRunable.run();
                }
            }
        });
    }

    @Override
    public void onMobileNetworkForbidden() {
        // This dialog is shown on the top activity, while the follow-up traffic warning uses
        // mActivity.
        CloseOnlyWlanHelper.popCloseOnlyWlanDialogOnTopActivity(new CloseOnlyWlanDialogClickListener() {
            @Override
            protected void onPositiveButtonClicked() {
                // Keeps the base listener's positive-click handling before chaining the traffic
                // warning, so two confirmations are needed.
                super.onPositiveButtonClicked();
                MobileTrafficWarningHelper.popMusicLinkWarningDialog(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE && (mRunable != null)){
                            mRunable.run();
                        }
                    }
                });
                
            }
        });
    }

    @Override
    public void onNetworkDisabled() {
        // No action runs and the Runnable is kept only by this object.
        ToastUtils.showNoNetworkToast();
    }
}
