/*
 * A list footer for pull-up loading. initView inflates the footer layout and finds its progress
 * bar and hint. setState picks the hint text and whether the spinner shows for each state, and it
 * records the state for getState. normal and loading switch between the hint and the spinner
 * without touching the recorded state. hide and show collapse the content to zero height or return
 * it to wrap-content, and setBottomMargin changes the space below it.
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

public class RLListViewFooter extends LinearLayout {

	private final static String LOG_TAG = "RLListViewFooter";
	private Context mContext;
	
	private LinearLayout mContentView;
	private View mProgressBar;
	private TextView mHintView;	
	private int mCurrentState;

	public final static int STATE_NORMAL = 0;//往上加载更多数据
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_FIRST= 3;
	public final static int STATE_END= 4;
	public static final int STATE_NET_DISABLE = 5;

	public RLListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public RLListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Both views are hidden and the colour reset first, so each branch only turns on what its
	 * state needs.
	 */
	public void setState(int state) {

		mHintView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mHintView.setVisibility(View.GONE);
		
		mHintView.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		
		// STATE_FIRST and STATE_LOADING look the same: spinner plus loading text.
		if (state == STATE_FIRST) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_loading_for_you);
		} else if (state == STATE_READY) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_release_load_more);
		} else if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_loading_for_you);
			
		} else if (state == STATE_END) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_no_more_content);
			
		} else if (state == STATE_NET_DISABLE) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_net_disable);
		} else {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(R.string.rllistview_footer_look_more);
		}
		
		mCurrentState = state;
	}
	
	public int getState() {
		return mCurrentState;
	}
	
	public void setBottomMargin(int height) {
		// Negative heights are ignored, leaving the margin unchanged.
		if (height < 0) return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}
	
	
	/**
	 * Changes visibility only. The text and mCurrentState stay as the last setState left them, so
	 * getState can disagree with what is on screen.
	 */
	public void normal() {
		mHintView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	public void loading() {
		mHintView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}
	
	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	public void hide() {
		// Setting the height to zero keeps the footer in the list but takes up no space. show
		// undoes this with wrap-content.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}
	
	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}	

	private void initView(Context context) {
		mContext = context;
		// Inflated with no parent, so the layout params come from addView: full width,
		// wrap-content height.
		mContentView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.rllistview_footer_layout, null);
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		addView(mContentView, lp);
		setGravity(Gravity.BOTTOM);
		
		mProgressBar = findViewById(R.id.rllistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.rllistview_footer_tip);		
		// This primary colour lasts only until the first setState call, which switches to the
		// secondary colour.
		mHintView.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
	}	

}
