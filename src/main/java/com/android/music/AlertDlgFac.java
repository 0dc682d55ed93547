/*
 * Builds the app's alert dialogs on AmigoAlertDialog: mobile-traffic warnings, a carrier
 * traffic-bag offer, a scan prompt and warnings about downloading over the network. Most factories
 * return a configured but unshown dialog; createTrafficWithGprsAlertDialog and
 * createMobileConnectAlertDialog show it themselves. The traffic warning is kept in the static
 * dialog field so that dismissDialog and isDialogShowing can act on it. The custom-layout traffic
 * dialog is tracked through a weak reference, used only to stop a second copy from opening.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.lang.ref.WeakReference;

public class AlertDlgFac {
    private static final String TAG = "AlertDlgFac";
    /**
     * Set only by createTrafficAlertDlg. The other factories declare a local of the same name, so
     * they never touch this field.
     */
    private static AmigoAlertDialog dialog;
    /**
     * Weak, so a closed dialog and the activity it holds can still be collected.
     */
    private static WeakReference<AmigoAlertDialog> sMobileTrafficAlertDialogRef;
    
    /**
     * The SDK version is only logged. Every dialog built by a factory here that calls this starts
     * from this empty builder result.
     */
    public static AmigoAlertDialog createDlg(Context dlgContext) {
    	int android_version = Build.VERSION.SDK_INT;
    	LogUtil.i(TAG, "android version is :"+android_version);
        return new AmigoAlertDialog.Builder(dlgContext).create();
    }
    
    /**
     * Both buttons share one listener, which has to tell them apart by the which argument,
     * BUTTON_POSITIVE or BUTTON_NEGATIVE. Calling again replaces the static reference without
     * dismissing the earlier dialog.
     */
    public static AmigoAlertDialog createTrafficAlertDlg(Context dlgContext, DialogInterface.OnClickListener sureListener) {
    	dialog  = createDlg(dlgContext);
        dialog.setTitle(dlgContext.getString(R.string.traffic_tips));
        dialog.setMessage(dlgContext.getString(R.string.traffic_tips_popwindow_content));
        dialog.setCancelable(true);
        dialog.setInverseBackgroundForced(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dlgContext.getString(R.string.traffic_tips_positive),
                sureListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dlgContext.getString(R.string.traffic_tips_negative),
                sureListener);
        return dialog; 
    }
    
    /**
     * The field is cleared only when the dialog was showing, so a dialog that was built but never
     * shown stays referenced.
     */
    public static void dismissDialog(){
    	 if(dialog!=null&&dialog.isShowing()){
          	dialog.dismiss();	
          	dialog = null;
          }
    }
    
	
    public static AmigoAlertDialog createCuccTrafficBagAlertDlg(Context dlgContext, DialogInterface.OnClickListener listener){
    	AmigoAlertDialog dialog = createDlg(dlgContext);
        dialog.setTitle(dlgContext.getString(R.string.music_flow_title));
        dialog.setMessage(dlgContext.getString(R.string.cucc_traffic_bag_message));
        dialog.setCancelable(true);
        dialog.setInverseBackgroundForced(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dlgContext.getString(R.string.unicom_open_later),
                listener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dlgContext.getString(R.string.open_immediately),
                listener);
        return dialog;
    }
    
    /**
     * The context must be an Activity to get a layout inflater. Any other context makes the cast
     * throw; the exception is caught and logged, so nothing is shown.
     */
    public static void createTrafficWithGprsAlertDialog(final Context context) {
    	
    	if(sMobileTrafficAlertDialogRef!=null){
    		AmigoAlertDialog dlg = sMobileTrafficAlertDialogRef.get();
    		if(dlg!=null&&dlg.isShowing()){
    			return;
    		}
    	}
        try{
         // 使用自定义的Dialog布局
         final AmigoAlertDialog dialog = createDlg(context);
         LinearLayout loader = (LinearLayout) ((Activity) context)
           .getLayoutInflater().inflate(R.layout.traffic_alert_dialog, null);

 		 TextView dialog_content = (TextView) loader.findViewById(R.id.alert_dialog_content);
 		 dialog_content.setTextColor(SkinMgr.getInstance().getDialogMessageColorPrimary());
         dialog.setView(loader);
         final CheckBox checkBox = (CheckBox) loader.findViewById(R.id.alert_dialog_message);
         checkBox.setTextColor(SkinMgr.getInstance().getDialogMessageColorPrimary());
         // The layout supplies its own button instead of dialog buttons. A click dismisses the
         // dialog and saves the checkbox state as the traffic-confirm preference.
         Button choose = (Button) loader.findViewById(R.id.alert_dialog_choose);
         choose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
           dialog.dismiss();// 隐藏
           MusicPreference.setMusicTrafficConfirm(context, checkBox.isChecked());
          }
         });
         dialog.show();
         // Recorded only after show() returns, so a failed attempt does not block later calls.
         sMobileTrafficAlertDialogRef = new WeakReference<>(dialog);
        }catch(Exception e){
        	LogUtil.e(TAG,"Exception e="+e.toString());
        }
    }
    
    
    public static AmigoAlertDialog createScanAlertDlg(Context dlgContext, DialogInterface.OnClickListener sureListener) {
    	AmigoAlertDialog dialog = createDlg(dlgContext);
        dialog.setTitle(dlgContext.getString(R.string.kind_reminder));
        dialog.setMessage(dlgContext.getString(R.string.scan_alert));
        dialog.setCancelable(true);
        dialog.setInverseBackgroundForced(true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, dlgContext.getString(R.string.scan),
                sureListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, dlgContext.getString(R.string.cancel),
                sureListener);
        return dialog;
    }

	/**
	 * Reports only the dialog from createTrafficAlertDlg.
	 */
	public static boolean isDialogShowing() {
		return dialog!=null&&dialog.isShowing();
	}
	
    /**
     * Returns null when the activity is null or finishing, so callers must check. The dialog is
     * not shown here.
     */
    public static AmigoAlertDialog createDialogForDownLoadIfWlan(final Activity activity,DialogInterface.OnClickListener confirmListener){
		AmigoAlertDialog dlg = null ; 
		if(activity != null && !activity.isFinishing()){
			AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
			builder.setTitle(R.string.download_warning_title);
			builder.setMessage(R.string.download_when_only_wlan);
			builder.setPositiveButton(R.string.sure_close_download, confirmListener);
			builder.setNegativeButton(R.string.dialog_cancel, null);
			dlg = builder.create();
		}
		return dlg;
	}
	
    /**
     * Unlike the download factory above, this one shows the dialog before returning it. It
     * likewise returns null for a missing or finishing activity.
     */
    public static AmigoAlertDialog createMobileConnectAlertDialog(final Activity activity, DialogInterface.OnClickListener confirm){
    	AmigoAlertDialog dialog = null;
        if (activity != null && !activity.isFinishing()) {
            AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(activity);
            builder.setTitle(R.string.download_warning_title);
            builder.setMessage(R.string.download_by_data_online_warning_msg);
            builder.setPositiveButton(R.string.dialog_sure, confirm);
            builder.setNegativeButton(R.string.dialog_cancel, null);
            dialog = builder.create();
            dialog.show();
        }
        return dialog;
    }
}
