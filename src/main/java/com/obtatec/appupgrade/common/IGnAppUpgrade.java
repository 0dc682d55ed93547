package com.obtatec.appupgrade.common;

import android.app.Activity;
import android.content.Context;

public interface IGnAppUpgrade {
    int HAS_NEW_VERSION = 1;
    int HAS_NOT_NEW_VERSION = 2;
    int DOWNLOAD_COMPLETE = 3;

    interface CallBack {
        void onOperationStateChange(int curState, String appUpgradeClientName);

        void onDownLoading(int total, int percent, String appUpgradeClientName);

        void onError(int errorState, String clientName);
    }

    void initial(CallBack callBack, Context context, String packageName);

    Runnable checkApkVersion(boolean isIgnore, boolean isIncUpgrade);

    Runnable downLoadApk();

    Runnable installApk(Activity activity, int requestCode);

    String getNewVersionNum();

    String getReleaseNote();

    boolean isForceMode();
}
