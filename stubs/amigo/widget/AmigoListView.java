// Stand-in for the phone ROM's UI library (Amigo): the older package name of the ListView.
package amigo.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoListView extends amigoui.widget.AmigoListView {

    public AmigoListView(Context context) {
        super(context);
    }

    public AmigoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
