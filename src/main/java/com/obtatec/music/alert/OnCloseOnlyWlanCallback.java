/*
 * Network-check callback that runs a stored Runnable when the network may be used. When the
 * WLAN-only setting blocks mobile data, it shows the close-WLAN-only dialog and reruns the action
 * only if isKeepOnReq is set and the user agrees. With no network at all, it either shows a toast
 * or still runs the action, as isNetworkDisabledToast selects.
 */
package com.obtatec.music.alert;

import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.ToastUtils;
import com.obtatec.music.network.NetworkActionCallback;

public class OnCloseOnlyWlanCallback  implements NetworkActionCallback{

    private Runnable mRunable;
    private boolean isKeepOnReq;
    private boolean isNetworkDisabledToast;
    
    public OnCloseOnlyWlanCallback(boolean isNetworkDisabledToast,boolean isKeepOnReq,Runnable run) {
        mRunable = run;
        this.isKeepOnReq = isKeepOnReq;
        this.isNetworkDisabledToast = isNetworkDisabledToast;
    }

    @Override
    public void onUnmeteredNetworkEnabled() {
        if(mRunable != null){
            mRunable.run();
        }
    }

    @Override
    public void onMobileNetworkEnabled() {
        if(mRunable != null){
            mRunable.run();
        }
    }

    @Override
    public void onMobileNetworkForbidden() {
        CloseOnlyWlanHelper.popCloseOnlyWlanDialogOnTopActivity(new CloseOnlyWlanDialogClickListener(){
            
            // The base onClick has already cleared the WLAN-only preference before this hook runs,
            // so the rerun request may use mobile data.
            protected void onPositiveButtonClicked(){
                super.onPositiveButtonClicked();
                if(isKeepOnReq && mRunable != null){
                    mRunable.run();
                }
            }
        });
        // Reported even when no dialog appears, because there is no top Activity or one is already
        // showing.
        YouJuUtils.reportOnlyWlanPopShow("show_onlyWifiDialog", "");
    }

    @Override
    public void onNetworkDisabled() {
        // When the toast is not wanted, the action runs anyway with no network, so it must cope
        // with being offline.
        if(isNetworkDisabledToast){
            ToastUtils.showNoNetworkToast();
        }else{
            if(mRunable != null){
                mRunable.run();
            }
        }
    }

}
