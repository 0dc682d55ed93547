package com.obtatec.appupgrade.jar.config;

/** Addresses of the upgrade server; the system property "appupgrade.host" names another host. */
public class NetConfig {
    private static String getHost() {
        return System.getProperty("appupgrade.host", "http://music-service.example");
    }

    public static String getCheckUrl() {
        return getHost() + "/appupgrade/check";
    }

    public static String getLogUrl() {
        return getHost() + "/appupgrade/log";
    }
}
