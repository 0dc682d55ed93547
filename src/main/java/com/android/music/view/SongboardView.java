/*
 * Shows one song-list board card. After inflation it binds its child views and click handlers, and
 * setBoardItem stores a BoardItem and fills in the title, the formatted play count and the cover
 * from it. Tapping the card opens the song list screen. Tapping the play button starts a fly
 * animation and hands the item to the PlayControlEvent. Both taps go through NetworkGuard, which
 * decides when the enqueued Runnable runs. setBoardItem has to come after inflation, because the
 * fill methods use the views that initView looks up.
 */
package com.android.music.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.BoardItem;
import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.PlayControlEvent;
import com.android.music.R;
import com.android.music.bean.SongList;
import com.android.music.identifysong.ClickUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.PlayAnimationutil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.alert.OnPlayMusicNoWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongboardView extends LinearLayout {

	private final static String LOG_TAG = "SongListThreeItemsLayout";
	private BoardItem mItem;
	private ImageButton mIB_Play;
	private ImageView mIV_Pic;
	private TextView mTV_Title;
	private TextView mTV_Num;
	private ImageView mLove_Icon;
	private MusicStyleChangeRelativeLayout mLayout;
	private PlayControlEvent mEvent = null;

	public SongboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBoardItem(BoardItem item) {
		mItem = item;
		refreshView();
	}

	public void setPlayControlEvent(PlayControlEvent event) {
		mEvent = event;
	}

	/**
	 * Does nothing until an item has been set. Calling it again re-reads the current item and
	 * refills every view from it.
	 */
	public void refreshView() {
		if (mItem != null) {
			showSongListInfo();
			showPic();
			invalidate();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Children are looked up once, here. Only the card area and the play button get listeners, and
	 * both are null-checked. showSongListInfo and showPic use the other views without any check.
	 */
	private void initView() {
		mLayout = (MusicStyleChangeRelativeLayout) findViewById(R.id.si_showzone);
		mIB_Play = (ImageButton) findViewById(R.id.si_playbutton);
		mIV_Pic = (ImageView) findViewById(R.id.si_pic);
		mTV_Title = (TextView) findViewById(R.id.si_title);
		mTV_Num = (TextView) findViewById(R.id.si_num);
		mLove_Icon = (ImageView) findViewById(R.id.love_icon);
		if (mLayout != null)
			mLayout.setOnClickListener(item_OnClickListener);
		if (mIB_Play != null)
			mIB_Play.setOnClickListener(play_OnClickListener);
	}

	private void showSongListInfo() {
		mLove_Icon.setVisibility(View.VISIBLE);
		String boardTitle = "";
		if (mItem.getBoardTitle() != null) {
			boardTitle = mItem.getBoardTitle();
		}
		mTV_Title.setText(boardTitle);
		mTV_Title.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud());
		String boardNum = "";
		if (mItem.getPlayedNumbers() != null) {
			boardNum = mItem.getPlayedNumbers();
		}
		// The count string is parsed as a long and then formatted with a unit. An empty or
		// non-numeric value makes Long.valueOf throw NumberFormatException. That is caught, so the
		// raw text, which may be empty, is shown instead.
		try {
			String boardNumEx = MusicUtils.getStringByCountWithUnit(Long
					.valueOf(boardNum));
			mTV_Num.setText(boardNumEx);
		} catch (Exception e) {
			LogUtil.i(LOG_TAG, "showSongListInfo e=" + e.toString());
			mTV_Num.setText(boardNum);
		}
	}

	private void showPic() {
		// The view's tag remembers the last URL loaded, so refreshing with the same item skips a
		// new ImageLoader request. A null URL leaves whatever image the view already had.
		if (mItem.getBackgroundUrl() != null
				&& !mItem.getBackgroundUrl().equals(mIV_Pic.getTag())) {
			ImageLoader.getInstance().displayImage(mItem.getBackgroundUrl(),
					mIV_Pic,
					ImageLoaderOptions.getInstance()
							.getRoundedPicImageLoaderOptions());
			mIV_Pic.setTag(mItem.getBackgroundUrl());
		}
	}

	/**
	 * Only the background is set here. An image that ImageLoader has already put into the view as
	 * its source still draws on top of it.
	 */
	public void showDefaultBgAndColor() {
		if (mIV_Pic != null) {
			// The white theme gets the white-skin placeholder; the colorful theme gets bg_default_1.
			if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
				mIV_Pic.setBackgroundResource(R.drawable.song_board_default_skin_white);
			} else {
				mIV_Pic.setBackgroundResource(R.drawable.bg_default_1);
			}
		}
	}

	private OnClickListener item_OnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			// Rapid repeat taps are dropped by ClickUtils.isDoubleClick. The screen is opened from
			// the Runnable that NetworkGuard runs, not directly from this handler.
			if (!ClickUtils.isDoubleClick()) {
				NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, new Runnable() {
					@Override
					public void run() {
						enterSongListActivity();
					}
				}));
			}
		}
	};

	private OnClickListener play_OnClickListener = new OnClickListener() {
		// Unlike the card click, this handler has no repeat-tap guard. Inside the Runnable, the
		// button's x/y position in its window is read into a two-element array, so the animation
		// starts from the button on the top activity. The item is passed on only if a
		// PlayControlEvent was set.
		public void onClick(final View v) {
			OnPlayMusicNoWlanCallback callback = new OnPlayMusicNoWlanCallback(new Runnable() {
				@Override
				public void run() {
					int[] start_location = new int[2];
					v.getLocationInWindow(start_location);
					PlayAnimationutil.doAnim(start_location, GnMusicApp.getInstance().getTopActivity());
					if (mEvent != null) {
						mEvent.control(mItem);
					}
				}
			});
			NetworkGuard.getInstance().enqueueNetworkAction(callback);
		}
	};

	/**
	 * Copies the item's fields into a SongList, with the board id turned into a long by
	 * StringUtil.transeStringToLong. It then starts the song list screen with the intent that
	 * JumpItentUtil builds. With no item set, nothing happens.
	 */
	private void enterSongListActivity() {
		SongList songList = null;
		if (mItem != null) {
			songList = new SongList(
					StringUtil.transeStringToLong(mItem.getBoardId()),
					mItem.getBoardTitle(), mItem.getBackgroundUrl(),
					mItem.getPlayedNumbers(),
					mItem.getBoardDiscription(),
					mItem.getSongListDataFrom());
			Intent intent = JumpItentUtil.getJumpToSongListActivityIntent(
					mContext, true, songList);
			mContext.startActivity(intent);
		}
	}

}
