/*
 * Static helpers for AmigoAlertDialog: one tells whether a weakly held dialog is currently on
 * screen, the other builds and shows a two-button dialog from four string resource ids.
 */
package com.obtatec.music.alert;

import amigo.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public class AlertUtils {

    /**
     * Returns false when the reference is null or its dialog has already been garbage-collected.
     */
    public static boolean isAlertDialogShowing(WeakReference<AmigoAlertDialog> alertDialogRef) {
        boolean showing = false;
        if (alertDialogRef != null) {
            AmigoAlertDialog dlg = alertDialogRef.get();
            if (dlg != null) {
                showing = dlg.isShowing();
            }
        }

        return showing;
    }

    public static AmigoAlertDialog showAlertDialog(Activity attachedActivity,
            int[] resIds, DialogInterface.OnClickListener listener) {
        AmigoAlertDialog dialog = null;
        // The ids are read in the order title, message, positive, negative. Both buttons share one
        // listener, so it must switch on `which`. With a null activity or fewer than four ids,
        // nothing is shown and null is returned.
        if (attachedActivity != null && resIds != null && resIds.length >= 4 ) {
            AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(attachedActivity);
            builder.setTitle(resIds[0])
            .setMessage(resIds[1])
            .setPositiveButton(resIds[2], listener)
            .setNegativeButton(resIds[3], listener);

            dialog = builder.create();
            dialog.show();
        }

        return dialog;
    }
}
