// Stand-in for the phone ROM's UI library (Amigo): the ROM's CheckBox, here the platform's.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoCheckBox extends android.widget.CheckBox {

    public AmigoCheckBox(Context context) {
        super(context);
    }

    public AmigoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
