// Stand-in for the phone ROM's UI library (Amigo): the ROM's Button, here the platform's.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoButton extends android.widget.Button {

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
