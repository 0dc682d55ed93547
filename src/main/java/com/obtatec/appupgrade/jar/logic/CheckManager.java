package com.obtatec.appupgrade.jar.logic;

public class CheckManager {
    public interface CheckCallBack {
        void onResult(boolean hasNewVersion);

        void onError(int errorCode);
    }

    public static class Request {
        private final CheckCallBack mCallBack;
        private final boolean mIgnore;
        private final boolean mIncUpgrade;

        public Request(CheckCallBack callBack, boolean ignore, boolean incUpgrade) {
            mCallBack = callBack;
            mIgnore = ignore;
            mIncUpgrade = incUpgrade;
        }

        public CheckCallBack getCallBack() {
            return mCallBack;
        }

        public boolean isIgnore() {
            return mIgnore;
        }

        public boolean isIncUpgrade() {
            return mIncUpgrade;
        }

        /** Empty: the configured check address is used. */
        public String getCheckUrl() {
            return null;
        }

        public String getChannel() {
            return null;
        }
    }
}
