// Stand-in for the phone ROM's UI library (Amigo): the ROM's TextView, here the platform's.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoTextView extends android.widget.TextView {

    public AmigoTextView(Context context) {
        super(context);
    }

    public AmigoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
