// Stand-in for the phone ROM's UI library (Amigo): the ROM's RadioButton, here the platform's.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoRadioButton extends android.widget.RadioButton {

    public AmigoRadioButton(Context context) {
        super(context);
    }

    public AmigoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
