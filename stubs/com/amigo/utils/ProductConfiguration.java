// Stand-in for the phone ROM's UI library (Amigo): the ROM's product user-agent string, made from the
// platform's build fields.
package com.amigo.utils;

import android.os.Build;

public class ProductConfiguration {

    public static String getUAString() {
        return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.BRAND + "-"
                + Build.MODEL + " Build/" + Build.ID + ")";
    }
}
