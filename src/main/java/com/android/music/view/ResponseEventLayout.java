/*
 * A relative layout that, while response is enabled (the default), intercepts every touch event so
 * its children get none; enableResponse(false) lets touches reach the children.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ResponseEventLayout extends RelativeLayout {
	private boolean mbResponse = true; 
	public ResponseEventLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ResponseEventLayout(Context context) {
		super(context);
	}
	
	public void enableResponse(boolean b) {
		mbResponse = b;
	}
	
	@Override  
    public boolean onInterceptTouchEvent(MotionEvent ev){
		return mbResponse;
	}
}
