// Stand-in for the phone ROM's UI library (Amigo): the ROM's theme-colour service. This device has no
// ROM colour theme, so apps keep their own colours.
package amigo.changecolors;

import android.content.Context;
import android.graphics.Color;

public class ChameleonColorManager {
    private static final ChameleonColorManager sInstance = new ChameleonColorManager();

    public static ChameleonColorManager getInstance() {
        return sInstance;
    }

    /** Registers the app for colour changes; no ROM theme is applied here. */
    public void register(Context context) {
    }

    public static boolean isNeedChangeColor() {
        return false;
    }

    public static int getContentColorPrimaryOnBackgroud_C1() {
        return Color.BLACK;
    }
}
