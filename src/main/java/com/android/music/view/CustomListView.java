/*
 * A list view where dragging down from the top pulls open a refresh zone and may toggle a
 * back-to-top view; all shared state lives in the RefreshHelper singleton. onInterceptTouchEvent
 * records where the gesture starts. onTouch then measures each ACTION_MOVE from that point to size
 * or collapse the zone. On ACTION_UP or ACTION_CANCEL, handleActionUpEvent decides whether to
 * expand the zone, reset it or start an update. While the helper reports the zone showing, both
 * touch methods consume events instead of passing them to the list.
 */
package com.android.music.view;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.music.R;
import com.android.music.RefreshHelper;
import com.android.music.utils.LogUtil;

public class CustomListView extends AmigoListView implements View.OnTouchListener {
	private static final String LOG_TAG = "CustomListView";

	private Context mContext;

	private float mStartY;

	/**
	 * Finger travel since ACTION_DOWN, positive when dragging down. handleActionUpEvent reads the
	 * value left by the last move, because ACTION_UP does not recompute it.
	 */
	private float mScrollDistance;

	private int mMaxRefreshZoneHeight;

	private int mMinRefreshZoneHeight;

	private static final long DELAYED_TIME_MES = 500;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mMinRefreshZoneHeight = context.getResources().getDimensionPixelSize(R.dimen.refresh_zone_min_height);
		LogUtil.d(LOG_TAG, "mMinRefreshZoneHeight ==" + mMinRefreshZoneHeight);
		mMaxRefreshZoneHeight = context.getResources().getDimensionPixelSize(R.dimen.refresh_zone_max_height);
		LogUtil.d(LOG_TAG, "mMaxRefreshZoneHeight ==" + mMaxRefreshZoneHeight);
		this.setOnTouchListener(this);
		RefreshHelper.getInstance().setEntity(this);
	}

	public CustomListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.getChildAt(0) != null) {
			LogUtil.d(LOG_TAG, "this.getChildAt(0).getY() ==" + this.getChildAt(0).getY());
		}

		LogUtil.d(LOG_TAG, "onInterceptTouchEvent action ==" + event.getAction());
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// The start is captured here because ACTION_DOWN passes through interception first,
			// even when a child goes on to handle the gesture.
			mStartY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Once the zone is showing, returning true takes the gesture from the children, so onTouch
		// keeps receiving the moves.
		return !RefreshHelper.getInstance().isRefreshZoneShowing() ? super.onInterceptTouchEvent(event) : true;
	}

	private void controlRefreshZone(MotionEvent event) {
		mScrollDistance = event.getRawY() - mStartY;
		LogUtil.d(LOG_TAG, "mScrollDistance ==" + mScrollDistance);

		// Acts only on nonzero travel while the helper's isCollapseInInitY holds, and it pins the
		// list to its first row on every such move.
		if (mScrollDistance != 0 && RefreshHelper.getInstance().isCollapseInInitY()) {
			RefreshHelper.getInstance().setIsDragingListView(true);
			LogUtil.d(LOG_TAG, "mScrollDistance ==" + mScrollDistance);
			this.setSelection(0);

			if (mScrollDistance > 0) {
				LogUtil.d(LOG_TAG, "isRefreshZoneShowing ==" + RefreshHelper.getInstance().isRefreshZoneShowing());

				handleFlingDown();

			} else if (mScrollDistance <= -5) {
				// Upward travel must reach at least 5 px before a showing zone collapses; smaller
				// upward moves leave it as it is.
				collpaseRefreshZone();
			}

		}
	}

	private void controlBacktoTopViewDisplay(MotionEvent event) {

		mScrollDistance = event.getRawY() - mStartY;
		LogUtil.d(LOG_TAG, "mScrollDistance ==" + mScrollDistance);

		// Skipped while the zone shows. The threshold is one song-board row plus its divider, so
		// only a downward drag longer than a row changes the back-to-top visibility.
		if (mScrollDistance != 0 && !RefreshHelper.getInstance().isRefreshZoneShowing()) {
			int itemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.song_board_item_height);
			int dividerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.song_board_divider_height);
			int distance = itemHeight + dividerHeight;
			LogUtil.d(LOG_TAG, "itemHeight=" + itemHeight);
			LogUtil.d(LOG_TAG, "dividerHeight=" + dividerHeight);
			LogUtil.d(LOG_TAG, "distance=" + distance);
			if (mScrollDistance > distance) {
				if (RefreshHelper.getInstance().isBacktoTopViewShow()) {
					LogUtil.d(LOG_TAG, "updateBacktoTopView Visible");
					RefreshHelper.getInstance().updateBacktoTopViewVisible(View.VISIBLE);
				} else {
					RefreshHelper.getInstance().updateBacktoTopViewVisible(View.GONE);
				}
			}
		}

	}

	private void handleFlingDown() {
		if (!RefreshHelper.getInstance().isRefreshZoneShowing()) {

			int temp = (int) (mScrollDistance - mMaxRefreshZoneHeight);

			LogUtil.d(LOG_TAG, "controlRefreshZone  gap ==" + temp);

			// Zone height is half of temp, and padding is half of what exceeds the minimum. With
			// min 40 and max 100, a 260 px drag gives temp 160, padding 60, height 80 and
			// pull-to-refresh. A 290 px drag gives temp 190, which is past 175, so
			// release-to-refresh. From temp 200 up, nothing is updated.
			if (temp >= 2 * mMinRefreshZoneHeight && temp < 2 * mMaxRefreshZoneHeight) {

				RefreshHelper.getInstance().setPaddingTopOfTheView((temp - mMinRefreshZoneHeight) / 2);
				RefreshHelper.getInstance().setRefreshZoneHeight(temp / 2);

				if (temp < mMaxRefreshZoneHeight * 7 / 4) {
					showPullToRefresh(temp);
				} else if (temp < 2 * mMaxRefreshZoneHeight) {
					showReleaseToRefresh();
				}
			} else if (temp < mMinRefreshZoneHeight) {
				RefreshHelper.getInstance().setPaddingTopOfTheView(0);
				RefreshHelper.getInstance().setRefreshZoneHeight(mMinRefreshZoneHeight);
			}

			else if (temp < 2 * mMinRefreshZoneHeight) {
				// Here the zone tracks temp one to one: with min 40, temp 60 gives height 60 and
				// padding 20.
				RefreshHelper.getInstance().setPaddingTopOfTheView((temp - mMinRefreshZoneHeight));
				RefreshHelper.getInstance().setRefreshZoneHeight(temp);
			}

		}
	}

	private void showReleaseToRefresh() {
		// 2: release to refresh
		RefreshHelper.getInstance().setRefreshingState(2);
		RefreshHelper.getInstance().updateRefreshZone(true);
	}

	private void showPullToRefresh(int distance) {
		// 0: pull to refresh
		RefreshHelper.getInstance().setRefreshingState(0);

		// Passes false below half the maximum height and true from there on; with max 100,
		// distance 49 gives false and 50 gives true.
		if (distance < mMaxRefreshZoneHeight / 2) {
			RefreshHelper.getInstance().updateRefreshZone(false);
		} else {
			RefreshHelper.getInstance().updateRefreshZone(true);
		}
	}

	private void collpaseRefreshZone() {
		if (RefreshHelper.getInstance().isRefreshZoneShowing()) {
			// Only a showing zone is collapsed. The helper receives the first visible child, and
			// the showing flag is cleared later by updateRefreshStateDelayed, not here.
			RefreshHelper.getInstance().collpaseRefreshZone(mContext, this.getChildAt(0));
			updateRefreshStateDelayed();
		}
	}

	public void updateRefreshStateDelayed() {
		// The Handler binds to the calling thread's Looper. Until the runnable runs 500 ms later,
		// isRefreshZoneShowing stays true and touches keep being consumed.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				RefreshHelper.getInstance().setRefreshZoneShowingState(false);
				LogUtil.d(LOG_TAG, "set refresh zone show state delayed");
			}

		}, DELAYED_TIME_MES);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		LogUtil.d(LOG_TAG, "onTouch action ==" + event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			handleActionUpEvent(event);
			RefreshHelper.getInstance().setIsDragingListView(false);
			break;
		case MotionEvent.ACTION_MOVE:
			controlRefreshZone(event);
			controlBacktoTopViewDisplay(event);
			break;
		}

		// Falls through to the list's own onTouchEvent only while the zone is hidden; otherwise
		// the event is consumed and the rows do not scroll.
		return !RefreshHelper.getInstance().isRefreshZoneShowing() ? super.onTouchEvent(event) : true;

	}

	private void handleActionUpEvent(MotionEvent event) {
		LogUtil.d(LOG_TAG, "isCollapseInInitY ==" + RefreshHelper.getInstance().isCollapseInInitY());

		// Three outcomes on release. Outside isCollapseInInitY, the zone is collapsed. With the
		// zone hidden, the last travel decides between expanding and resetting. With it showing,
		// an update starts unless the state is 1, meaning refreshing.
		if (!RefreshHelper.getInstance().isCollapseInInitY()) {
			collpaseRefreshZone();
		} else if (!RefreshHelper.getInstance().isRefreshZoneShowing()) {

			int temp = (int) (mScrollDistance - mMaxRefreshZoneHeight);
			LogUtil.d(LOG_TAG, "handleActionUpEvent  temp ==" + temp);
			// With max 100, expanding needs temp of at least 175, a 275 px drag. This is the same
			// 7/4 point where the move handler switches to release-to-refresh.
			if (temp >= mMaxRefreshZoneHeight * 7 / 4) {
				LogUtil.d(LOG_TAG, "handleActionUpEvent  expandRefreshZone");
				expandRefreshZone();
			} else {
				collapseRefreshZone();
			}

		} else {
			// 1: refreshing
			if (RefreshHelper.getInstance().getRefreshingState() != 1) {
				RefreshHelper.getInstance().updateSongListAndTopList();
			}
		}
	}

	private void collapseRefreshZone() {
		// Resets the zone to resting size and pull-to-refresh state without touching the showing
		// flag, unlike collpaseRefreshZone.
		RefreshHelper.getInstance().setPaddingTopOfTheView(0);
		RefreshHelper.getInstance().setRefreshZoneHeight(mMinRefreshZoneHeight);
		RefreshHelper.getInstance().setRefreshingState(0);
		RefreshHelper.getInstance().updateRefreshZone(false);
	}

	private void expandRefreshZone() {
		RefreshHelper.getInstance().setRefreshZoneShowingState(true);
		RefreshHelper.getInstance().setPaddingTopOfTheView(mMaxRefreshZoneHeight - mMinRefreshZoneHeight);
		RefreshHelper.getInstance().setRefreshZoneHeight(mMaxRefreshZoneHeight);
		if (RefreshHelper.getInstance().getRefreshingState() != 1) {
			RefreshHelper.getInstance().updateSongListAndTopList();
		}
	}
}
