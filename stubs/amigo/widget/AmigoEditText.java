// Stand-in for the phone ROM's UI library (Amigo): the older package name of the EditText.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoEditText extends amigoui.widget.AmigoEditText {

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
