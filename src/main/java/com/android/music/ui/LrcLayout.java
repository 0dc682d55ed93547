/*
 * Shows two lines of lyrics in a panel that can be dragged around the screen. After inflation, it
 * finds two LrcView children and aligns the first to the start and the second to the end. Each
 * setLrc call passes a string and a progress fraction to one of those children. When the panel is
 * touched, it moves the window that holds mParent so the touched point follows the finger, calling
 * WindowManager.updateViewLayout. Both setWmLayoutParams and setParent must be called before the
 * first drag, because updatePosition uses both.
 */
package com.android.music.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.music.R;

public class LrcLayout extends LinearLayout{
	
	private final String TAG = "LrcLayout";
	
	private LrcView mLrcView0;
	private LrcView mLrcView1;
	
	private float startX;
	private float startY;
	private float x;
	private float y;
	
	private View mParent;
	
	WindowManager wm;
	
	/**
	 * This field is static, so every LrcLayout shares one params object, and updatePosition
	 * changes its x and y in place.
	 */
	public static WindowManager.LayoutParams WmLayoutParams;
	
	public LrcLayout(Context context) {
		super(context);
		wm = (WindowManager)context.getSystemService("window");
	}
	
	public LrcLayout(Context context,AttributeSet set) {
		super(context,set);
		wm = (WindowManager)context.getSystemService("window");
	}
	
	public LrcLayout(Context context,AttributeSet set,int defStyle) {
		super(context,set,defStyle);
		wm = (WindowManager)context.getSystemService("window");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mLrcView0 = (LrcView)findViewById(R.id.lrc_line0);
		mLrcView1 = (LrcView)findViewById(R.id.lrc_line1);
		
		// 0: aligned to the start, 1: aligned to the end
		mLrcView0.setLrcGravity(0);
		mLrcView1.setLrcGravity(1);
	}
	
	/**
	 * The offset is a 0..1 progress fraction, which LrcView clamps into range before redrawing.
	 */
	public void setLrc0(String lrc,float offsetpos) {
		mLrcView0.setLRC(lrc);
		mLrcView0.updateColorPosition(offsetpos);
	}
	
	public void setLrc1(String lrc,float offsetpos) {
		mLrcView1.setLRC(lrc);
		mLrcView1.updateColorPosition(offsetpos);
	}

	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		y = event.getRawY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// getX/getY are relative to this view, so the start point is the finger's offset
			// inside the panel, not a screen position.
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A value of -1 is the marker set on ACTION_UP; a MOVE that arrives with no DOWN since
			// then captures the offset here instead.
			if(startX == -1 || startY == -1) {
				startX = event.getX();
				startY = event.getY();
			}
			updatePosition();
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			startX = -1;
			break;
		}
		// Consuming every event, including DOWN, keeps MOVE and UP coming to this view.
		return true;
	}
	
	public void setWmLayoutParams(WindowManager.LayoutParams layoutparams){
		WmLayoutParams = layoutparams;
	}
	
	public WindowManager.LayoutParams getWmLayoutParams() {
		return WmLayoutParams;
	}
	
	public void setParent(View parent) {
		mParent = parent;
	}
	
	private void updatePosition(){
		
		// Raw coordinates minus the inner offset: for example, raw x 500 with startX 40 sets the
		// window x to 460.
		WmLayoutParams.x = (int)(x - startX);
		WmLayoutParams.y = (int)(y - startY);
		wm.updateViewLayout(mParent, WmLayoutParams);
	}
}
