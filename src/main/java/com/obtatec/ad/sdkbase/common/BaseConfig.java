/*
 * Holds process-wide static settings: the app id stored by init, plus debug, joint-debug and
 * monkey-test flags read through getters. The two-argument init stores the id first, through the
 * one-argument init, and then sets the debug flag.
 */
package com.obtatec.ad.sdkbase.common;

/**
 * 存放配置信息
 */
public class BaseConfig
{

    /**
     * Empty until init runs.
     */
    public static String sAppId = "";

    private static boolean sIsDebug = false;
    //是否联调测试
    private static boolean sIsJointDebug = false;
    //是否是猴子测试
    private static boolean sIsMonkeyTest = false;

    public static void init(String appId)
    {
        BaseConfig.sAppId = appId;
    }
    
    public static void init(String appId, boolean isDebug)
    {
        init(appId);
        BaseConfig.sIsDebug = isDebug;
    }

    public static boolean isDebug()
    {
        return sIsDebug;
    }

    public static boolean isJointDebug()
    {
        return sIsJointDebug;
    }

    public static boolean isMonkeyTest()
    {
        return sIsMonkeyTest;
    }

}
