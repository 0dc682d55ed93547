// Stand-in for the Tencent ad SDK's host service handler (ad services are not rebuilt).
package com.tencent.adcore.view;

import android.app.Activity;
import android.content.DialogInterface;

public interface AdCoreServiceHandler {
    boolean showCustomDialog(Activity activity, String message, String positive,
            DialogInterface.OnClickListener positiveListener, String negative,
            DialogInterface.OnClickListener negativeListener, DialogInterface.OnCancelListener cancelListener);
}
