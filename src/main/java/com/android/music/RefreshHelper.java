/*
 * Holds, in one process-wide instance, the state of a pull-to-refresh zone above an online music
 * list and drives it. Callers first register the list view, RefreshZoneLayout and OnlineAdapter,
 * plus optional head and back-to-top views. Several calls use the layout, list or adapter without
 * null checks. Expanding or collapsing animates the zone's height and the head view's top padding
 * together, and the end of the height animation settles the shown state and tip. Loads go to the
 * adapter and are skipped during a running refresh, while a Timer broadcasts a periodic refresh
 * action.
 */
package com.android.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.android.music.adapters.OnlineAdapter;
import com.android.music.utils.FileUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.view.CustomListView;
import com.android.music.view.RefreshZoneLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RefreshHelper {
	/**
	 * The back-to-top view is offered only when the adapter holds more than this many song boards,
	 * that is, 16 or more.
	 */
	private static final int MIN_SONGLIST_NUMBER_CAN_TO_TOP = 15;
	private final static int ANIMATION_DURATION_MIS = 200;
	/**
	 * States stored in mRefreshState. The numbers do not follow the order of the gesture:
	 * REFRESHING is 1 and RELEASE_TO_REFRESH is 2.
	 */
	public final static int PULL_TO_REFRESH = 0;
	public final static int RELEASE_TO_REFRESH = 2;
	public final static int REFRESHING = 1;

	private final static String LOG_TAG = "RefreshHelper";

	/**
	 * Created eagerly. The private constructor leaves every field at its default, so the state
	 * starts as PULL_TO_REFRESH (0) and all views and the adapter are null.
	 */
	private static final RefreshHelper sInstance = new RefreshHelper();

	/**
	 * Number of song boards kept when refreshBacktoTopSongBoard trims the list.
	 */
	private static final int NUMBER_OF_SONG_BOARD_OF_EVERY_GOT = 5;

	private boolean mIsLoadingMoreSongBoard;

	private boolean mIsDragingListView;

	private RefreshZoneLayout mRefreshZoneLayout;

	private int mRefreshState;

	private boolean mIsRefreshZoneShowing;
	private float mCollapseZoneInitY;
	private float mCollapseZoneCurrentY;

	private CustomListView mListView;

	private int mBeginIndex;

	private OnlineAdapter mOnlineAdapter;

	private View mHeadView;
	private View mBacktoTopView;
	/**
	 * Last top padding applied to the head view, read back by getCurrentPaddingTop; it changes
	 * only while a head view is set.
	 */
	private int mCurrentHeadViewPaddingTop;

	private RefreshHelper() {

	}

	public void setEntity(CustomListView listview) {
		mListView = listview;
	}

	/**
	 * Forwards to the list view and throws NullPointerException if setEntity has not been called.
	 */
	public void updateRefreshStateDelayed() {
		mListView.updateRefreshStateDelayed();
	}

	public void setIsLoadingMoreSongBoard(boolean isLoading) {
		this.mIsLoadingMoreSongBoard = isLoading;
	}

	public boolean isLoadingMoreSongBoard() {
		return mIsLoadingMoreSongBoard;
	}

	public void setIsDragingListView(boolean isDraging) {
		this.mIsDragingListView = isDraging;
	}

	public boolean isDragingListView() {
		return mIsDragingListView;
	}

	public void setCollapseZoneInitY(float initY) {
		this.mCollapseZoneInitY = initY;
	}

	public float getCollapseZoneInitY() {
		return mCollapseZoneInitY;
	}

	public void setCollapseZoneCurrentY(float CurrentY) {
		this.mCollapseZoneCurrentY = CurrentY;
	}

	public float getCollapseZoneCurrentY() {
		return mCollapseZoneCurrentY;
	}

	public boolean isRefreshZoneShowing() {
		return this.mIsRefreshZoneShowing;
	}

	public void setRefreshZoneShowingState(boolean isShowing) {
		this.mIsRefreshZoneShowing = isShowing;
	}

	public void setRefreshEntity(RefreshZoneLayout refreshLayout) {
		this.mRefreshZoneLayout = refreshLayout;
	}

	public void setAdapter(OnlineAdapter onlineAdapter) {
		this.mOnlineAdapter = onlineAdapter;
	}

	public static RefreshHelper getInstance() {
		return sInstance;
	}

	public void setRefreshingState(int refreshState) {
		this.mRefreshState = refreshState;
	}

	public int getRefreshingState() {
		return this.mRefreshState;
	}

	public void setBeginIndex(int beginIndex) {
		this.mBeginIndex = beginIndex;
	}

	public int getBeginIndex() {
		return this.mBeginIndex;
	}

	/**
	 * Sets the zone height in pixels directly, outside any animation; setRefreshEntity must have
	 * been called first.
	 */
	public void setRefreshZoneHeight(int height) {
		Log.d(LOG_TAG, "HEIGHT ==" + height);
		mRefreshZoneLayout.getLayoutParams().height = height;
		mRefreshZoneLayout.setLayoutParams(mRefreshZoneLayout
				.getLayoutParams());
		mRefreshZoneLayout.requestLayout();
	}

	public void updateRefreshZone(boolean showTip) {
		mRefreshZoneLayout.updateRefreshZone(mRefreshState, showTip);
	}

	/**
	 * Keeps REFRESHING while a load is running and otherwise resets to PULL_TO_REFRESH, then shows
	 * the zone with its tip before animating it open.
	 */
	public void expandRefreshZone(Context context, View view) {
		if (mRefreshState != REFRESHING) {
			mRefreshState = PULL_TO_REFRESH;
		}
		updateRefreshZone(true);
		startAnim(context, view, true);
	}

	/**
	 * Reads both heights from dimension resources on each call. For example, with min 50 and max
	 * 200 pixels, expanding runs the height from 100 to 200 and the padding from 100 to 150.
	 * Collapsing runs the height from 200 to 50 and the padding from 150 to 0, so a collapsed zone
	 * keeps its minimum height.
	 */
	private void startAnim(Context context, View view, boolean isToExpand) {
		int minHeight = context.getResources().getDimensionPixelSize(
				R.dimen.refresh_zone_min_height);
		int maxHeight = context.getResources().getDimensionPixelSize(
				R.dimen.refresh_zone_max_height);
		AnimatorSet animatorSet = new AnimatorSet();
		Log.d(LOG_TAG, "mMinHeight ==" + minHeight + " mMaxHeight =="
				+ maxHeight);
		ValueAnimator expandAnimation = null;
		ValueAnimator headViewAnimation = null;
		if (isToExpand) {
			// The showing flag is set at the start of an expand, but on collapse it is cleared
			// only when the height animation ends, in controlRefreshZoneDisplay.
			setRefreshZoneShowingState(true);
			expandAnimation = ValueAnimator.ofInt(maxHeight / 2, maxHeight);
			headViewAnimation = ValueAnimator.ofInt(maxHeight / 2, maxHeight
					- minHeight);
		} else {
			expandAnimation = ValueAnimator.ofInt(maxHeight, minHeight);
			headViewAnimation = ValueAnimator.ofInt(maxHeight - minHeight, 0);
		}
		setRefreshZoneListener(expandAnimation, isToExpand);
		setHeadViewListener(view, headViewAnimation);
		// play().with() starts both animators together, and the 200 ms duration and accelerating
		// interpolator set on the AnimatorSet apply to both of them.
		animatorSet.play(headViewAnimation).with(expandAnimation);
		animatorSet.setDuration(ANIMATION_DURATION_MIS);
		animatorSet.setInterpolator(new AccelerateInterpolator());
		animatorSet.start();
	}

	private void setHeadViewListener(final View view,
			ValueAnimator headViewAnimation) {
		headViewAnimation
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// The cast holds because the animator was built with ValueAnimator.ofInt.
						int paddingTop = (Integer) animation.getAnimatedValue();
						Log.d(LOG_TAG, "paddingTop ==" + paddingTop);
						setPaddingTopOfTheView(paddingTop);
					}
				});
	}

	/**
	 * Skips while a refresh or a load-more is running so two loads do not overlap.
	 */
	public void updateSongListAndTopList() {
		if (getRefreshingState() != REFRESHING
				&& !isLoadingMoreSongBoard()) {
			Log.d(LOG_TAG, "loadLatestSongBoard ==");
			mOnlineAdapter.loadLatestSongBoard();
			// Uses the application context because no Context is passed to this method.
			if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
				Context context = GnMusicApp.getInstance()
						.getApplicationContext();
				Toast.makeText(context,
						MusicPreference.getConnectNetWithWlanStatus(context), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Unlike updateSongListAndTopList, this starts the download with no state check, and it needs
	 * setAdapter first.
	 */
	public void refreshOnlineZoneDirectly() {
		mOnlineAdapter.startToDownloadSongList();
	}

	private void setRefreshZoneListener(ValueAnimator expandAnimation,
			final boolean isToExpand) {
		expandAnimation
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						drawRefreshLayout(animation);
					}
				});
		// Only the height animator carries this end listener, so controlRefreshZoneDisplay runs
		// once per expand or collapse rather than once per animator.
		expandAnimation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				controlRefreshZoneDisplay(isToExpand);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	public void setHeadView(View headView) {
		mHeadView = headView;
	}

	public void setBacktoTopView(View view) {
		mBacktoTopView = view;
	}

	/**
	 * Does nothing until setBacktoTopView has supplied a view; visible takes the View visibility
	 * constants.
	 */
	public void updateBacktoTopViewVisible(int visible) {
		Log.d(LOG_TAG, "updateBacktoTopViewVisible ==" + visible);
		if (mBacktoTopView != null) {
			mBacktoTopView.setVisibility(visible);
		}
	}

	public boolean isBacktoTopViewShow() {
		if (mOnlineAdapter != null) {
			ArrayList<BoardItem> mSongBoardList = mOnlineAdapter
					.getSongBoardList();
			if (mSongBoardList != null
					&& mSongBoardList.size() > MIN_SONGLIST_NUMBER_CAN_TO_TOP)
				return true;
		}

		return false;
	}

	/**
	 * Trims the song board list to its first five entries, removing from the end so no remaining
	 * element shifts. For example, with 8 boards the loop removes indices 7, 6 and 5. The adapter
	 * refresh and the index reset run only when something was removed.
	 */
	public void refreshBacktoTopSongBoard() {
		if (mOnlineAdapter != null) {
			ArrayList<BoardItem> mSongBoardList = mOnlineAdapter
					.getSongBoardList();
			if (mSongBoardList != null) {
				int size = mSongBoardList.size();
				if (size > NUMBER_OF_SONG_BOARD_OF_EVERY_GOT) {
					for (int index = size; index > NUMBER_OF_SONG_BOARD_OF_EVERY_GOT; index--) {
						mSongBoardList.remove(index - 1);
					}
					mOnlineAdapter.refreshSongBoardToTop();
					BoardHelper.resetSongBoardListIndex(GnMusicApp
							.getInstance().getApplicationContext());
				}

			}
		}
	}

	/**
	 * The timer first fires 6000 ms after startTiming and then keeps a fixed delay of 6280 ms
	 * between runs.
	 */
	private static final long REFRESH_BILL_BOARD_DELAYED_TIME = 6 * 1000;
	private static final long REFRESH_BILL_BOARD_INTERVAL_TIME = 6280;
	public static final long EACH_BILL_BOARD_ANIMATION_INTERVAL_TIME = 70;
	private Timer mTimer;

	/**
	 * Skips the bill board refresh while a pull refresh is running or the list is being dragged,
	 * and when no adapter is set.
	 */
	public void refreshBillBoardTimingly() {
		if (mOnlineAdapter != null && getRefreshingState() != REFRESHING && !isDragingListView())
			mOnlineAdapter.refreshBillBoardTimingly();
	}

	public int getCurrentPaddingTop() {
		return mCurrentHeadViewPaddingTop;
	}

	/**
	 * Replaces only the top padding and keeps the other three sides. With no head view, nothing is
	 * recorded, so getCurrentPaddingTop keeps its previous value.
	 */
	public void setPaddingTopOfTheView(int paddingTop) {
		Log.d(LOG_TAG, "paddingTop ==" + paddingTop);
		if (mHeadView != null) {
			mCurrentHeadViewPaddingTop = paddingTop;
			mHeadView.setPadding(mHeadView.getPaddingLeft(), paddingTop,
					mHeadView.getPaddingRight(), mHeadView.getPaddingBottom());
			mHeadView.requestLayout();
		}
	}

	public void collpaseRefreshZone(Context context, View view) {
		startAnim(context, view, false);
	}

	private void drawRefreshLayout(ValueAnimator animation) {
		int height = (Integer) animation.getAnimatedValue();
		Log.d(LOG_TAG, "height =" + height);
		mRefreshZoneLayout.getLayoutParams().height = height;
		mRefreshZoneLayout.setLayoutParams(mRefreshZoneLayout
				.getLayoutParams());
		mRefreshZoneLayout.requestLayout();
	}

	/**
	 * True when the two Y values differ by at most 5, inclusive. For example, init 100 with
	 * current 104.5 gives true, while current 106 gives false.
	 */
	public boolean isCollapseInInitY() {
		return Math.abs(getCollapseZoneCurrentY() - getCollapseZoneInitY()) <= 5;
	}

	/**
	 * Cancels any earlier timer before making a new one. A cancelled java.util.Timer cannot
	 * schedule more tasks, and two live timers would each broadcast once per period.
	 */
	public void startTiming(final Context context) {
		Log.d(LOG_TAG, "startTiming");
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, not the main thread; it only sends the
				// refresh_timingly broadcast through the captured context.
				Intent intent = new Intent();
				intent.setAction("com.android.music.refresh_timingly");
				context.sendBroadcast(intent);
			}
		}, REFRESH_BILL_BOARD_DELAYED_TIME, REFRESH_BILL_BOARD_INTERVAL_TIME);
	}

	/**
	 * Stops future broadcasts but keeps the Timer reference. startTiming later replaces it, and
	 * cancelling an already cancelled Timer has no further effect.
	 */
	public void cancelTiming(Context context) {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Runs when the height animation ends. After a collapse, any state other than REFRESHING falls
	 * back to PULL_TO_REFRESH, the tip is hidden and the zone is marked hidden. After an expand,
	 * the tip is redrawn only when no refresh is running.
	 */
	public void controlRefreshZoneDisplay(boolean isToExpand) {
		if (!isToExpand) {
			if (mRefreshState != REFRESHING) {
				mRefreshState = PULL_TO_REFRESH;
			}
			updateRefreshZone(false);
			setRefreshZoneShowingState(false);
		} else {
			if (mRefreshState != REFRESHING) {
				mRefreshZoneLayout.updateRefreshZone(mRefreshState, true);
			}
		}
	}

	/**
	 * Removes both temporary picture directories, the song board one and the bill board one,
	 * through FileUtil.
	 */
	public void deleteUnCompletedSongBoardPics() {
		FileUtil.delDirectory(OnlineUtil.TEMP_SONG_BOARD_PIC_PATH);
		FileUtil.delDirectory(OnlineUtil.TEMP_BILL_BOARD_PIC_PATH);
	}
}
