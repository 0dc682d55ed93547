/*
 * Sets an activity's status bar color and, when the color is light, switches to the light status
 * bar style. Lightness is judged by a weighted grey value compared with a threshold.
 */
package com.obtatec.ad.sdkbase.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class StatusBarUtil {
    private static final int LIGHT_THEME_GREY_THRESHOLD = 204;
    public static void setStatusBarColor(Context context, int StatusBarColor) {
        if(context instanceof Activity){
            Window window = ((Activity)context).getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {
                // The method is found by reflection, so a window class without setStatusBarColor
                // only prints the exception, and the lightness check below still runs.
                Method setColorMethod = window.getClass().getMethod("setStatusBarColor", int.class);
                if(setColorMethod != null){
                    setColorMethod.invoke(window,StatusBarColor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(isLightTheme(StatusBarColor)){
                // Replaces the visibility flags set above with this single flag.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
    private static int toGrey (int color){
        int blue = (color & 0xFF);
        int green = (color & 0xFF00) >> 8;
        int red = (color & 0xFF0000) >> 16;
        // The weights 38, 75 and 15 add up to 128, so >> 7 divides by that sum, and alpha is
        // masked off. White gives 255, which is above 204 and counts as light, while 0xCCCCCC
        // gives exactly 204 and does not.
        color = (red * 38 + green * 75 + blue * 15) >> 7;
        return color;
    }

    private static boolean isLightTheme (int color){
        return toGrey(color) > LIGHT_THEME_GREY_THRESHOLD;
    }

}
