/*
 * A list footer that shows the auto-load status. initView inflates the footer layout and finds its
 * progress bar, hint text and two side lines. setState then picks which of these are visible and
 * what text the hint shows, and it records the state for getState. setBottomMargin and
 * getBottomMargin read and write the bottom margin of the inflated content.
 */
package com.android.music.songboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.SkinMgr;

/**
 * 自动加载更多功能的布局
 */

public class AutoLoadListViewFooter extends LinearLayout {

	private final static String LOG_TAG = "AutoLoadListViewFooter";
	
	private LinearLayout mContentView;
	private View mProgressBar;
	private TextView mHintView;	
	private int mCurrentState;
	View mLineLeft;
	View mLineRight;

	public final static int STATE_NORMAL = 0;//往上加载更多数据
	public final static int STATE_NET_DISABLE = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_NO_CONTENT = 3;

	public AutoLoadListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public AutoLoadListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Everything is hidden and the hint colour reset first, so each state only turns on what it
	 * needs and nothing is left over from the previous state.
	 */
	public void setState(int state) {

		mHintView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.GONE);
		
		mHintView.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		mLineLeft.setVisibility(View.GONE);
		mLineRight.setVisibility(View.GONE);
		if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_loading_for_you);
			
		} else if (state == STATE_NO_CONTENT) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_no_more_content);
			mLineLeft.setVisibility(View.VISIBLE);
			mLineRight.setVisibility(View.VISIBLE);
		} else if (state == STATE_NET_DISABLE) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_net_disable);
			mLineLeft.setVisibility(View.VISIBLE);
			mLineRight.setVisibility(View.VISIBLE);
		} else {
			mHintView.setVisibility(View.VISIBLE);
		}
		
		mCurrentState = state;
	}
	
	public int getState() {
		return mCurrentState;
	}
	
	public void setBottomMargin(int height) {
		// Negative heights are ignored, leaving the previous margin in place.
		if (height < 0) return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}
	
	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	private void initView(Context context) {
		// Inflated with no parent, so the layout params come from addView below: full width,
		// wrap-content height.
		mContentView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.rllistview_footer_layout, null);
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		addView(mContentView, lp);
		setGravity(Gravity.BOTTOM);
		
		// These lookups work only after addView, because findViewById searches this view's
		// children.
		mProgressBar = findViewById(R.id.rllistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.rllistview_footer_tip);		
		// This primary colour lasts only until the first setState call, which switches to the
		// secondary colour.
		mHintView.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
		mLineLeft = findViewById(R.id.footer_line_left);
		mLineRight = findViewById(R.id.footer_line_right);
	}	
}
