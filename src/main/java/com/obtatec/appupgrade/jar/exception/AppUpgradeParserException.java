package com.obtatec.appupgrade.jar.exception;

public class AppUpgradeParserException extends AppUpgradeException {
    public AppUpgradeParserException(String message) {
        super(message);
    }

    public AppUpgradeParserException(int errorCode) {
        super(errorCode);
    }
}
