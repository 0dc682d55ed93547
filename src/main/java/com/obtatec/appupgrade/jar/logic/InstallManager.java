package com.obtatec.appupgrade.jar.logic;

import android.app.Activity;

public class InstallManager {
    public interface InstallCallBack {
        void onResult(boolean installed);

        void onError(int errorCode);
    }

    public static class Request {
        private final InstallCallBack mCallBack;
        private final Activity mActivity;
        private final int mRequestCode;

        public Request(InstallCallBack callBack, Activity activity, int requestCode) {
            mCallBack = callBack;
            mActivity = activity;
            mRequestCode = requestCode;
        }

        public InstallCallBack getCallBack() {
            return mCallBack;
        }

        public Activity getActivity() {
            return mActivity;
        }

        public int getRequestCode() {
            return mRequestCode;
        }

        /** The app cannot install silently; the system installer is asked. */
        public boolean isInstallShield() {
            return false;
        }

        /** Empty: the downloaded file is installed. */
        public String getApkPath() {
            return null;
        }

        public String getFileProviderAuthority() {
            return mActivity == null ? null : mActivity.getPackageName() + ".fileprovider";
        }
    }
}
