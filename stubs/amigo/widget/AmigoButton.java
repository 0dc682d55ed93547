// Stand-in for the phone ROM's UI library (Amigo): the older package name of the Button.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoButton extends amigoui.widget.AmigoButton {

    public AmigoButton(Context context) {
        super(context);
    }

    public AmigoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
