// Stand-in for the phone ROM's UI library (Amigo): a column of section letters beside a list; touching
// a letter moves the list to that section.
package amigo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class AmigoAlphabetIndexView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbsListView mList;
    private SectionIndexer mIndexer;
    private int mEnableColor = 0xff000000;
    private int mDisableColor = 0xff999999;

    public AmigoAlphabetIndexView(Context context) {
        this(context, null);
    }

    public AmigoAlphabetIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setList(AbsListView list) {
        setList(list, null);
    }

    public void setList(AbsListView list, final AbsListView.OnScrollListener listener) {
        mList = list;
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                invalidate();
                if (listener != null) {
                    listener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    public void updateIndexer(SectionIndexer indexer) {
        mIndexer = indexer;
        invalidate();
    }

    public void setEnableLetterColor(int color) {
        mEnableColor = color;
    }

    public void setDisableLetterColor(int color) {
        mDisableColor = color;
    }

    public void invalidateShowingLetterIndex() {
        invalidate();
    }

    private Object[] sections() {
        Object[] s = mIndexer == null ? null : mIndexer.getSections();
        return s == null ? new Object[0] : s;
    }

    /** The list position the touched section starts at, or -1. */
    int positionAt(float y) {
        Object[] s = sections();
        if (s.length == 0 || getHeight() == 0) {
            return -1;
        }
        int section = Math.max(0, Math.min(s.length - 1, (int) (y * s.length / getHeight())));
        int position = mIndexer.getPositionForSection(section);
        if (mList instanceof ListView) {
            position += ((ListView) mList).getHeaderViewsCount();
        }
        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int position = positionAt(event.getY());
            if (position >= 0 && mList != null) {
                mList.setSelection(position);
            }
            return true;
        }
        return action == MotionEvent.ACTION_UP || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Object[] s = sections();
        if (s.length == 0) {
            return;
        }
        float step = (float) getHeight() / s.length;
        mPaint.setTextSize(Math.min(step * 0.8f, getWidth() * 0.8f));
        int current = -1;
        if (mList != null && mIndexer != null) {
            current = mIndexer.getSectionForPosition(Math.max(0, mList.getFirstVisiblePosition()));
        }
        for (int i = 0; i < s.length; i++) {
            mPaint.setColor(i == current ? mEnableColor : mDisableColor);
            canvas.drawText(String.valueOf(s[i]), getWidth() / 2f, step * (i + 0.8f), mPaint);
        }
    }
}
