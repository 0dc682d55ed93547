// Stand-in for the game service platform SDK's GnDownloadDialogLayout (the platform app is not on this phone).
package com.obtatec.gsp.ui.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.io.InputStream;

public class GnDownloadDialogLayout {
    /** An image the SDK ships beside its classes, or null when it is not there. */
    public static Drawable get(Context context, Class<?> clazz, String path) {
        InputStream in = clazz.getClassLoader().getResourceAsStream(path);
        return in == null ? null : Drawable.createFromResourceStream(context.getResources(), null, in, path);
    }

    public static void setPressedBg(Context context, Class<?> clazz, View view, Drawable normal, Drawable pressed,
            Drawable focused) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] {android.R.attr.state_pressed}, pressed);
        bg.addState(new int[] {android.R.attr.state_focused}, focused);
        bg.addState(new int[] {}, normal);
        view.setBackground(bg);
    }
}
