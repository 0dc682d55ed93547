package com.obtatec.appupgrade.jar.exception;

public class AppUpgradeStrogeException extends AppUpgradeException {
    public AppUpgradeStrogeException(String message) {
        super(message);
    }

    public AppUpgradeStrogeException(int errorCode) {
        super(errorCode);
    }
}
