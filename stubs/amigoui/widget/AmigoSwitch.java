// Stand-in for the phone ROM's UI library (Amigo): the ROM's Switch, here the platform's.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoSwitch extends android.widget.Switch {

    public AmigoSwitch(Context context) {
        super(context);
    }

    public AmigoSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
