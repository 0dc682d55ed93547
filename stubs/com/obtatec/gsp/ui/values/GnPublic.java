// Stand-in for the game service platform SDK's GnPublic (the platform app is not on this phone).
package com.obtatec.gsp.ui.values;

import android.view.View;

public class GnPublic {
    public static class id {
        public static final int individual_center_button = View.generateViewId();
        public static final int rapid_recharge_button = View.generateViewId();
    }
}
