package com.obtatec.appupgrade.jar.exception;

public class AppUpgradeDownloadException extends AppUpgradeException {
    public AppUpgradeDownloadException(String message) {
        super(message);
    }

    public AppUpgradeDownloadException(int errorCode) {
        super(errorCode);
    }
}
