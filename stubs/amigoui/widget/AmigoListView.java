// Stand-in for the phone ROM's UI library (Amigo): the ROM's ListView, here the platform's.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoListView extends android.widget.ListView {
    public static final int SCROLL_STATE_IDLE = OnScrollListener.SCROLL_STATE_IDLE;

    public AmigoListView(Context context) {
        super(context);
    }

    public AmigoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The ROM list stretches when pulled past its ends; the platform list has no such effect. */
    public void setStretchEnable(boolean enable) {
    }
}
