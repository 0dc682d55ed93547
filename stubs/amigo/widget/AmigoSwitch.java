// Stand-in for the phone ROM's UI library (Amigo): the older package name of the Switch.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoSwitch extends amigoui.widget.AmigoSwitch {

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
