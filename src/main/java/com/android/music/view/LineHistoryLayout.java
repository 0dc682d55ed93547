/*
 * Lays out search history entries as wrapped rows of chips and sizes itself by the number of rows
 * used. Each child is first measured at its natural size. onLayout then places the children from
 * left to right and starts a new row when the first-row limit is reached or the next child would
 * pass the layout's width. Only the first three rows are positioned, and the layout's own height
 * is set to a minimum, middle or full dimension for one, two or three or more rows.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.DisplayUtils;

public class LineHistoryLayout extends ViewGroup {
    private static final String TAG = "LineHistoryLayout";

    public LineHistoryLayout(Context context) {
        super(context);
    }

    public LineHistoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final View child = getChildAt(index);
            // A 0 spec is UNSPECIFIED with size 0, so each child takes its natural size; layout
            // relies on these measured values.
            child.measure(0, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int arg1, int arg2, int arg3,
            int arg4) {
        // lengthX is the right edge and lengthY the bottom edge of the current child; each is
        // placed ending at that point.
        int lengthY = 0;
        int lengthX = 0;
        int marginDip = 12;
        int margin_top = DisplayUtils.dip2px(getContext(), marginDip);
        int margin_left = DisplayUtils.dip2px(getContext(), marginDip + 8);
        int index = 0;
        int count = getChildCount();
        lengthX = 0;
        Log.d(TAG, "arg1 = " + arg1 + ",arg2=" + arg2 + ",arg3=" + arg3 + ",arg4=" + arg4);
        int size = 0;
        // At most three entries go on the first row, or two once a first-row text is 8 or more
        // characters long (length/2 >= 4). size keeps its last value when a child is not a
        // TextView.
        int line1count = 3;
        int row = 0;

        for (; index < count; index++) {
            final View child = getChildAt(index);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            Log.d(TAG, "index = " + index + ",width=" + width + ",height=" + height);
            if (row == 0) {
                if (child instanceof TextView) {
                    TextView textview = (TextView) child;
                    String text = textview.getText().toString();
                    size = text.length();
                }
                if (size / 2 >= 4) {
                    line1count = 2;
                }
                Log.d(TAG, "index = " + index + ",size=" + size + ",line1count=" + line1count);
                if (index + 1 > line1count) {
                    lengthX = width + margin_left;
                    row++;
                    // Row r's bottom is (r+1)*(height+margin_top), e.g. height 30 and margin 36
                    // give 132 for row 1.
                    lengthY = height * row + margin_top * row + margin_top + height;
                } else {
                    lengthX += width + margin_left;
                    lengthY = height * row + margin_top * row + margin_top + height;
                }
            } else {
                lengthX += width + margin_left;
                lengthY = height * row + margin_top * row + margin_top + height;
            }

            // Overflow past the layout's width moves the child to the start of the next row.
            if (lengthX > arg3 - arg1) {
                lengthX = width + margin_left;
                row++;
                lengthY = height * row + margin_top * row + margin_top + height;
            }
            Log.d(TAG, "index = " + index + ",lengthX=" + lengthX + ",lengthY=" + lengthY);
            // Children in row 3 or later are never given a position.
            if (row < 3) {
                child.layout(lengthX - width, lengthY - height, lengthX, lengthY);
            }
        }
        ViewGroup.LayoutParams param = getLayoutParams();
        int historyHeight = getResources().getDimensionPixelSize(R.dimen.search_history_height);
        int historyMinHeight = getResources().getDimensionPixelSize(R.dimen.search_history_min_height);
        int historyMidHeight = getResources().getDimensionPixelSize(R.dimen.search_history_mid_height);
        Log.d(TAG, "row = " + row);
        // Rows are zero-based, so row 0 means one line of entries.
        if (row == 0) {
            param.height = historyMinHeight;
        } else if (row == 1) {
            param.height = historyMidHeight;
        } else if (row >= 2) {
            param.height = historyHeight;
        }
        setLayoutParams(param);
    }

}
