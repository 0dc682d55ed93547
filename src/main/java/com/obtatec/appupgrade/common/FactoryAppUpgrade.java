package com.obtatec.appupgrade.common;

import android.app.Activity;
import android.content.Context;

import com.obtatec.appupgrade.jar.logic.AppUpgrade;
import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.DownloadManager;
import com.obtatec.appupgrade.jar.logic.InstallManager;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.net.CheckVersionJob;
import com.obtatec.appupgrade.jar.net.DownloadJob;
import com.obtatec.appupgrade.jar.net.InstallJob;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;

/** Hands out the one upgrade client of the app; its jobs report through IGnAppUpgrade.CallBack. */
public class FactoryAppUpgrade {
    private static GnAppUpgrade sAppUpgrade;

    public static synchronized IGnAppUpgrade getGnAppUpgrade() {
        if (sAppUpgrade == null) {
            sAppUpgrade = new GnAppUpgrade();
        }
        return sAppUpgrade;
    }

    public static synchronized void destoryGnAppUpgrade() {
        if (sAppUpgrade != null && sAppUpgrade.mPackageName != null) {
            AppUpgrade.remove(sAppUpgrade.mPackageName);
        }
        sAppUpgrade = null;
    }

    private static class GnAppUpgrade implements IGnAppUpgrade {
        private CallBack mCallBack;
        private Context mContext;
        private String mPackageName;

        @Override
        public void initial(CallBack callBack, Context context, String packageName) {
            mCallBack = callBack;
            mContext = context;
            mPackageName = packageName;
        }

        private NewVersion getNewVersion() {
            return new NewVersionPrefs(mContext, mPackageName).getNewVersion();
        }

        @Override
        public Runnable checkApkVersion(boolean isIgnore, boolean isIncUpgrade) {
            return new CheckVersionJob(mContext, mPackageName, new CheckManager.Request(new CheckManager.CheckCallBack() {
                @Override
                public void onResult(boolean hasNewVersion) {
                    mCallBack.onOperationStateChange(hasNewVersion ? HAS_NEW_VERSION : HAS_NOT_NEW_VERSION, mPackageName);
                }

                @Override
                public void onError(int errorCode) {
                    mCallBack.onError(errorCode, mPackageName);
                }
            }, isIgnore, isIncUpgrade));
        }

        @Override
        public Runnable downLoadApk() {
            return new DownloadJob(mContext, mPackageName, new DownloadManager.Request(new DownloadManager.DownloadCallBack() {
                @Override
                public void onEvent(DownloadManager.EventType type) {
                    if (type == DownloadManager.EventType.DOWNLOAD_COMPLETE) {
                        mCallBack.onOperationStateChange(DOWNLOAD_COMPLETE, mPackageName);
                    }
                }

                @Override
                public void onDownloading(int total, int current) {
                    mCallBack.onDownLoading(total, current, mPackageName);
                }

                @Override
                public void onError(int errorCode) {
                    mCallBack.onError(errorCode, mPackageName);
                }
            }, mContext.getExternalFilesDir("upgrade").getAbsolutePath()));
        }

        @Override
        public Runnable installApk(Activity activity, int requestCode) {
            return new InstallJob(mContext, mPackageName, new InstallManager.Request(new InstallManager.InstallCallBack() {
                @Override
                public void onResult(boolean installed) {
                }

                @Override
                public void onError(int errorCode) {
                    mCallBack.onError(errorCode, mPackageName);
                }
            }, activity, requestCode));
        }

        @Override
        public String getNewVersionNum() {
            return getNewVersion().getDisplayVersion();
        }

        @Override
        public String getReleaseNote() {
            return getNewVersion().getReleaseNote();
        }

        @Override
        public boolean isForceMode() {
            return getNewVersion().isForceMode();
        }
    }
}
