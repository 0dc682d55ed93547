package com.obtatec.appupgrade.jar.exception;

public class AppUpgradeNetException extends AppUpgradeException {
    public AppUpgradeNetException(String message) {
        super(message);
    }

    public AppUpgradeNetException(int errorCode) {
        super(errorCode);
    }
}
