// Stand-in for the phone ROM's UI library (Amigo): the ROM's ProgressBar, here the platform's.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoProgressBar extends android.widget.ProgressBar {

    public AmigoProgressBar(Context context) {
        super(context);
    }

    public AmigoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
