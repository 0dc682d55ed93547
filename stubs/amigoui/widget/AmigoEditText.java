// Stand-in for the phone ROM's UI library (Amigo): the ROM's EditText, here the platform's.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoEditText extends android.widget.EditText {

    public AmigoEditText(Context context) {
        super(context);
    }

    public AmigoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
