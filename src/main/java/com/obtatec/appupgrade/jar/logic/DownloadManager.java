package com.obtatec.appupgrade.jar.logic;

import android.content.Context;

import com.obtatec.appupgrade.jar.net.HttpUtils;

public class DownloadManager {
    public enum EventType {
        DOWNLOADING, DOWNLOAD_PAUSED, DOWNLOAD_INTERRUPT, DOWNLOAD_COMPLETE
    }

    public interface DownloadCallBack {
        void onEvent(EventType type);

        void onDownloading(int total, int current);

        void onError(int errorCode);
    }

    public static class Request {
        private final DownloadCallBack mCallBack;
        private final String mLocalDirectory;

        public Request(DownloadCallBack callBack, String localDirectory) {
            mCallBack = callBack;
            mLocalDirectory = localDirectory;
        }

        public DownloadCallBack getCallBack() {
            return mCallBack;
        }

        public String getLocalDirectory() {
            return mLocalDirectory;
        }

        public boolean isDeleFileOnVerifyError() {
            return true;
        }
    }

    /** Downloads go over any connected network. */
    public static boolean isSupportNetType(Context context, Request request) {
        return HttpUtils.isNetworkAvailable(context);
    }
}
