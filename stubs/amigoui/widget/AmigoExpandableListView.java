// Stand-in for the phone ROM's UI library (Amigo): an expandable list whose group clicks name it.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AmigoExpandableListView extends android.widget.ExpandableListView {

    public AmigoExpandableListView(Context context) {
        super(context);
    }

    public AmigoExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnGroupClickListener {
        boolean onGroupClick(AmigoExpandableListView parent, android.view.View v, int groupPosition, long id);
    }

    public void setOnGroupClickListener(final OnGroupClickListener listener) {
        super.setOnGroupClickListener(new android.widget.ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(android.widget.ExpandableListView parent, android.view.View v,
                    int groupPosition, long id) {
                return listener.onGroupClick(AmigoExpandableListView.this, v, groupPosition, id);
            }
        });
    }

    /** The ROM list stretches when pulled past its ends; the platform list has no such effect. */
    public void setStretchEnable(boolean enable) {
    }
}
