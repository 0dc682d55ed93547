/*
 * A FrameLayout that hides part of itself by clipping the canvas in onDraw. The clip is still in
 * force when the children are drawn, so a progress value in pixels trims them from the top edge or
 * from the bottom edge.
 */
package com.android.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class Tracklistchild extends FrameLayout
{
    float mProgress;
    boolean mbBottom;
    public Tracklistchild(Context context,AttributeSet attrset)
    {
        super(context,attrset);
        Log.i("trackchild", "Tracklistchild");
        mbBottom = true;
        // Has no background of its own, so drawing must be asked for or onDraw is skipped.
        setWillNotDraw(false);
    }
    /**
     * This constructor leaves mbBottom false, so the view trims from the bottom edge until
     * setAnimMode(true) is called.
     */
    public Tracklistchild(Context context)
    {
        super(context);
        setWillNotDraw(false);
    }
    /**
     * The value is only stored. It shows at the next draw, which this method does not request.
     */
    public void setShowProgress(float pro)
    {
        mProgress=pro;
    }
    @Override
    protected void onFinishInflate() {
        Log.i("trackchild", "onFinishInflate");
        super.onFinishInflate();
    }
    public void setAnimMode(boolean mode)
    {
        mbBottom = mode;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Rect rrc;
        // For a height of 400 and a progress of 100, bottom mode keeps rows 100 to 400 and the
        // other mode keeps rows 0 to 300.
        if(mbBottom)
        {
            rrc=new Rect(0, (int)mProgress, canvas.getWidth(), canvas.getHeight());
        }
        else
        {
            rrc=new Rect(0, 0, canvas.getWidth(), (int)(canvas.getHeight()-mProgress));
        }
        canvas.clipRect(rrc);
    }
}
