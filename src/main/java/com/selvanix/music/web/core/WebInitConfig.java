/*
 * Holds the settings for initialising the web layer. The constructor takes the identifiers,
 * version and environment. The public flags and domain patterns start with defaults that callers
 * can overwrite after construction.
 */
package com.selvanix.music.web.core;

public class WebInitConfig {
    public boolean needLog = true;
    public boolean needPackageApp = false;
    public boolean needDebug = true;
    public boolean needMonitor = false;
    public String ttid = null;
    public String deviceId = null;
    public String appKey = null;
    public String appTag = null;
    public String appVersion = null;
    public String defaultDomainPatternTrusted = null;
    public String defaultDomainPatternThirdParty = null;
    /**
     * Set only through the constructor and given no default, so passing null leaves it null.
     */
    public EnvironmentMode environmentMode;

    public WebInitConfig(String ttid, String deviceId, String appKey, String appTag, String appVersion, EnvironmentMode environmentMode){
        this.ttid = ttid;
        this.deviceId = deviceId;
        this.appKey = appKey;
        this.appTag = appTag;
        this.appVersion = appVersion;
        this.environmentMode = environmentMode;
    }

    public enum EnvironmentMode{
        DAILY,//日常份
        PRE,//预发布
        ONLINE//正式份
    }
}
