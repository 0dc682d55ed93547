/*
 * A list view that turns a press near the right edge of a row into a delete request. The
 * constructor derives a horizontal threshold from the display width. On each down event,
 * onInterceptTouchEvent compares the screen x with that threshold; over a valid row it calls
 * delSong on the callback given through setInterface and consumes the event.
 */
package com.android.music.view;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.android.music.R;

public class DownloadingListView extends AmigoListView{
	private DownLoadingFragment.DownloadOp mDOp;
	private float mXZone;
	private static final String TAG = "DownloadingListView";
	
	public DownloadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager manager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		int width = manager.getDefaultDisplay().getWidth();
		Resources res = context.getResources();
		// The dimension is subtracted from the full display width, so a 1080 px display and a 120
		// px dimension put the zone's start at 960 px.
		float x = res.getDimension(R.dimen.tracklistparent_height);
		// Touches to the right of this x coordinate hit the delete zone
		mXZone = width - x;
	}
	
	public void setInterface(DownLoadingFragment.DownloadOp inte) {
		mDOp = inte;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.i(TAG, "onInterceptTouchEvent " + ev.getAction());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw x is screen-relative to match the display-width threshold, while getX and getY
			// below are view-relative, as pointToPosition needs.
			float rawx = ev.getRawX();
			if(rawx > mXZone){
				Log.i(TAG, "rawx > mXZone");
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				int itemnum = pointToPosition(x, y);
				Log.i("qinl", "itemnum = " + itemnum);
				if (itemnum != AdapterView.INVALID_POSITION) {
					if(null != mDOp){
						mDOp.delSong(itemnum);
					}
					// The event is consumed even when no callback is set, so children never get
					// this press.
					return true;
				}
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
