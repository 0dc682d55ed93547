/*
 * Shows the "close WLAN-only" dialog, keeping at most one on screen through a static weak
 * reference that is set when a dialog is shown and checked before showing another. The
 * top-activity variants take the Activity from the application and fall back to the default
 * listener when none is given. closeDialog dismisses the tracked dialog if it is still showing.
 */
package com.obtatec.music.alert;

import amigo.app.AmigoAlertDialog;

import android.app.Activity;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * The helper for warning that close only WLAN.
 */
public class CloseOnlyWlanHelper {

    private static final String TAG = "CloseOnlyWlanHelper";
    /**
     * One shared instance is enough because the base listener holds no state; it only updates the
     * preference and reports the click.
     */
    private static final CloseOnlyWlanDialogClickListener sDefaultOnClickListener = new CloseOnlyWlanDialogClickListener();
    /**
     * Weak, so this static field does not keep a closed dialog, and the Activity it was built on,
     * from being collected. Null until the first dialog is shown.
     */
    private static WeakReference<AmigoAlertDialog> sCloseOnlyWlanDialogRef = null;

    private static boolean isAlertDialogShowing(WeakReference<AmigoAlertDialog> alertDialogRef) {
        boolean showing = false;
        if (alertDialogRef != null) {
            AmigoAlertDialog dlg = alertDialogRef.get();
            if (dlg != null) {
                showing = dlg.isShowing();
            }
        }

        return showing;
    }

    public static void popCloseOnlyWlanDialog(Activity attachedActivity,
            CloseOnlyWlanDialogClickListener onClickListener) {
        // A second request while one dialog is displayed is dropped, and its listener is never
        // attached or called.
        if (isAlertDialogShowing(sCloseOnlyWlanDialogRef)) {
            LogUtil.d(TAG, "CloseOnlyWlanDialog showing");
        } else {
            AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(
                    attachedActivity);
            builder.setTitle(R.string.traffic_alert_close_only_wlan_title);
            builder.setMessage(R.string.traffic_alert_close_only_wlan_content);
            builder.setPositiveButton(R.string.traffic_alert_close_only_wlan_ok, onClickListener);
            builder.setNegativeButton(R.string.traffic_alert_close_only_wlan_cancel, onClickListener);
            builder.setCancelable(true);
            final AmigoAlertDialog dlg = builder.create();
            dlg.show();
            // Recorded after show so the check at the top of this method sees the new dialog on
            // the next call.
            sCloseOnlyWlanDialogRef = new WeakReference<AmigoAlertDialog>(dlg);
        }
    }

    public static void closeDialog() {
        if (isAlertDialogShowing(sCloseOnlyWlanDialogRef)) {
            // isAlertDialogShowing does not hand back the dialog, so it is fetched again and
            // null-checked in case it was collected in between.
            AmigoAlertDialog amigoAlertDialog = sCloseOnlyWlanDialogRef.get();
            if (amigoAlertDialog != null) {
                amigoAlertDialog.dismiss();
            }
        }
    }

    public static void popCloseOnlyWlanDialog(Activity attachedActivity) {
        popCloseOnlyWlanDialog(attachedActivity, sDefaultOnClickListener);
    }

    public static void popCloseOnlyWlanDialogOnTopActivity(CloseOnlyWlanDialogClickListener onClickListener) {
        Activity foregroundActivity = GnMusicApp.getInstance().getTopActivity();
        // With no top Activity nothing is shown and the listener is never called, so the caller's
        // action does not continue.
        if (foregroundActivity != null) {
            popCloseOnlyWlanDialog(foregroundActivity,
                    (onClickListener != null) ? onClickListener : sDefaultOnClickListener);
        } else {
            LogUtil.e(TAG, "no top Activity");
        }
    }

    public static void popCloseOnlyWlanDialogOnTopActivity() {
        popCloseOnlyWlanDialogOnTopActivity(null);
    }
}
