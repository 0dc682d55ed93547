/*
 * Shows a download prompt dialog for a DownloadItem on the UI thread, through a lazily created
 * singleton that keeps at most one dialog in mAlertDialog. alertFlowDialog posts the work, closes
 * any earlier dialog and builds a FlowTipDialogView. It then wires the view's two buttons to
 * DownLoadManager, and either button closes the dialog after acting.
 */
package com.obtatec.ad.sdkbase.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.obtatec.ad.sdkbase.core.adproxy.FlowTipDialogView;
import com.obtatec.ad.sdkbase.core.downloadapp.DownLoadManager;
import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;

public class FlowTipDialogUtil {
    private static FlowTipDialogUtil sInstance = null;
    private AlertDialog mAlertDialog;
    private FlowTipDialogUtil(){

    }

    public static synchronized FlowTipDialogUtil getInstance(){
        if(sInstance == null){
            sInstance = new FlowTipDialogUtil();
        }
        return sInstance;
    }

    public void alertFlowDialog(final DownloadItem item, final Context context){
        UIUtils.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    initDialog();
                    // context must be an Activity. A failed cast, like any other exception in this
                    // block, is swallowed and no dialog appears.
                    final FlowTipDialogView dialogView = new FlowTipDialogView((Activity)context);
                    mAlertDialog = UIUtils.createDialog((Activity)context);
                    // A null dialog from createDialog, or one already showing, ends the attempt
                    // before any listener is attached.
                    if(mAlertDialog == null || mAlertDialog.isShowing()) {
                        return;
                    }
                    mAlertDialog.show();

                    UIUtils.setContentViewToDialog(dialogView, mAlertDialog, context, 80, 0, 210);
                    View negativeView = dialogView.getNegativeView();
                    negativeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The negative button marks the item with start type 2 and goes
                            // through downloadWithShow, while the positive button calls
                            // startDownload directly.
                            item.setStartDownloadType(2);
                            DownLoadManager.obtain().downloadWithShow(item);
                            initDialog();
                        }
                    });
                    View positiveView = dialogView.getPositiveView();
                    positiveView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DownLoadManager.obtain().startDownload(item);
                            initDialog();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    private void initDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }
}
