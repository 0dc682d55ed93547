package com.obtatec.appupgrade.jar.exception;

public class AppUpgradeException extends Exception {
    private int mErrorCode;

    public AppUpgradeException(String message) {
        super(message);
    }

    public AppUpgradeException(int errorCode) {
        super("error " + errorCode);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
