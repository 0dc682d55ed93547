/*
 * A pull-down-to-refresh header. Its content starts at zero height and grows as the caller calls
 * setVisiableHeight. setState switches the hint text and the spinner among normal, ready and
 * refreshing. The caller can also store a separate real-visible height, which this class keeps but
 * never uses.
 */
package com.android.music.songboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.SkinMgr;

public class RLListViewHeader extends LinearLayout {
	private final static String LOG_TAG = "XListViewHeader";
	
	private LinearLayout mContainer;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;
	private int mRealVisiableHeight;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;


	public RLListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public RLListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		// The container starts at zero height, so the header is invisible until the caller gives
		// it a height.
		mContainer = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.rllistview_header_layout, null);
		
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		
		mHintTextView = (TextView)findViewById(R.id.rllistview_header_tip);
		mProgressBar = (ProgressBar) findViewById(R.id.rllistview_header_progressbar);
	}

	public void setState(int state) {
		
		// The colour is applied before the same-state check, so even a repeated state refreshes
		// it.
		mHintTextView.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		// A repeated state returns early, leaving the text and spinner as they are.
		if (state == mState) return ;
		
		// Only the refreshing state shows the spinner. Every other state, unknown values included,
		// hides it.
		if (state == STATE_REFRESHING) {
			
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
		
		switch(state){
		case STATE_NORMAL:
			mHintTextView.setText(R.string.rllistview_header_pull_down_refresh);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mHintTextView.setText(R.string.rllistview_header_release_to_refresh);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.rllistview_header_gelivable_refreshing);
			break;
		default:
		}
		
		// Unknown states are recorded too, but they change only the spinner, which is hidden.
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		// Negative drag distances are clamped to 0, so the header collapses rather than getting
		// invalid params.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	/**
	 * Returns the laid-out height, which can lag behind the last setVisiableHeight until the next
	 * layout pass.
	 */
	public int getVisiableHeight() {
		return mContainer.getHeight();
	}
	
	public void setRealVisiableHeight(int height) {
		mRealVisiableHeight = height;
	}
	
	public int getRealVisiableHeight() {
		return mRealVisiableHeight;
	}

}
