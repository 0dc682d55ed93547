/*
 * Shows the refresh header: a tip text and a progress bar whose content follows the state number
 * passed to updateRefreshZone. The constructor registers the view with the RefreshHelper
 * singleton, and the two children are looked up once inflation finishes.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.RefreshHelper;
import com.android.music.utils.LogUtil;

public class RefreshZoneLayout extends RelativeLayout {

	private ProgressBar mRefreshingBar;
	private TextView mRefreshTip;
	private static final String LOG_TAG = "RefreshZoneLayout";

	public RefreshZoneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogUtil.d(LOG_TAG, "RefreshZoneLayout constructor");
		RefreshHelper.getInstance().setRefreshEntity(this);
		
	}

	@Override
	protected void onFinishInflate() {
		LogUtil.d(LOG_TAG, "onFinishInflate");

		super.onFinishInflate();
		// updateRefreshZone dereferences these fields, so it must not run before onFinishInflate.
		mRefreshingBar = (ProgressBar) findViewById(R.id.refreshingBar);
		mRefreshTip = (TextView) findViewById(R.id.refreshTitle);
	}

	public void updateRefreshZone(int state, boolean isShow) {

		LogUtil.d(LOG_TAG, "refreshState ==" + state);

		// States 0 and 1 honor isShow, state 2 always shows its text, and any other value changes
		// nothing.
		switch (state) {
		// pull to refresh
		case 0:
			LogUtil.d(LOG_TAG, "isShow ==" + isShow);

			mRefreshingBar.setVisibility(View.GONE);
			if (isShow) {
				mRefreshTip.setText(R.string.pull_to_refresh);
			} else {
				mRefreshTip.setText("");
			}

			break;

		// refreshing
		case 1:
			if (isShow) {
				mRefreshTip.setText(R.string.refreshing);
				mRefreshingBar.setVisibility(View.VISIBLE);
			} else {
				mRefreshTip.setText("");
				mRefreshingBar.setVisibility(View.GONE);
			}

			break;

		// release to refresh
		case 2:
			mRefreshingBar.setVisibility(View.GONE);
			mRefreshTip.setText(R.string.release_to_refresh);
			break;

		}
	}
}
