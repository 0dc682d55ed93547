// Stand-in for the game service platform SDK's GnCommonConfig (the platform app is not on this phone).
package com.obtatec.gsp.common;

import com.obtatec.gsp.GnEFloatingBoxPositionModel;
import com.obtatec.gsp.GnEType;

public class GnCommonConfig {
    public static String sAppId = "";
    public static boolean sGioneeAccountIsLogin;
    public static GnEType sGnEType = GnEType.COMMON;
    public static GnEFloatingBoxPositionModel sOriginPositionModel = GnEFloatingBoxPositionModel.LEFT_TOP;
    public static String sAccountLogoutNotifyAction = "com.obtatec.gsp.action.ACCOUNT_LOGOUT";
}
