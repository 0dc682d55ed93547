/*
 * Builds and drives the three-page playback pager: a song list page, a cover page and a lyrics
 * page, inflated in initializeViewPager and handed to MediaPageAdapter in that order so their
 * positions match PAGE_INDEX_LIST, PAGE_INDEX_COVER and PAGE_INDEX_LRC. Lyrics arrive through the
 * LrcLoader callback and are copied into a SongLrc on the UI thread. LrcTextView draws them, and
 * the cover page shows a single-line copy. Their time offset is adjusted in 0.5 second steps from
 * the lyric control zone. The host activity must be passed through initActivity, and the dot
 * images through initThreeDots, before initializeViewPager and updateDotsUi run, because both read
 * those fields without null checks. Page scrolling is turned into an alpha value and scroll states
 * that OnMediaPageChangeListener forwards to its observers, and the selected page is stored in
 * MediaPlaybackStateRecord.
 */
package com.android.music.mediaplayback.view;

import amigo.widget.AmigoListView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.MediaPlaybackActivity;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.adapters.MediaPageAdapter;
import com.android.music.identifysong.ClickUtils;
import com.android.music.lyric.LrcLoader;
import com.android.music.lyric.SongLyric;
import com.android.music.mediaplayback.ChangKOperation;
import com.android.music.mediaplayback.MediaPlaybackStateRecord;
import com.android.music.mediaplayback.OnGradualChangeListener;
import com.android.music.mediaplayback.PlaySongInfoShowHelper;
import com.android.music.mediaplayback.menu.IMediaMenuFun;
import com.android.music.mediaplayback.menu.MediaMenuFunHelper;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcDownload;
import com.android.music.utils.LrcLine;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.StrUtils;
import com.android.music.utils.WavesCallbackInterface;
import com.android.music.utils.WavesFXContract;
import com.android.music.view.LrcTextView;
import com.obtatec.music.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passes itself to WavesFXContract.getWavesState as the WavesCallbackInterface, so the reported
 * effect state comes back through stateCallback and sets the button background.
 */
public class MediaViewPager extends ViewPager implements WavesCallbackInterface {
	private static final String LOG_TAG = "MediaViewPager";
	private static final int MSG_LOAD_CHANGKURL_COMPLETED = 0;
	private static final String DIRECTORY_DOWNLOADS = "amigo/AmigoMusic/Download";

	private Context mContext;
	private GestureDetector mDetector;
	private AmigoListView mSongList;
	private ImageView mWaves;
	private LinearLayout mViewpagerBlockLayout;
	private List<View> mViewList;
	private OnMediaPageChangeListener mOnPageChangeListener = new OnMediaPageChangeListener();
	private ImageView[] mDotList;
	private MediaPlaybackActivity mActivity;
	private LrcTextView mLrcTextView;
	private View mSingleLineLrcContent;
	private TextView mSingleLineLrc;
	private TextView mTxtLrcHint;
	private RoundProgressView mProgressBar;
	private TextView mDownStr;
	/**
	 * Path handed to LrcUtil.setIncrement when an offset is saved; it starts empty.
	 */
	private String mCurLrcPath = "";
	/**
	 * Single-shot timer that hides the offset cue; setTimer replaces it on each call and
	 * cancelTimer releases it.
	 */
	private Timer mTimer = null;
	private TimerTask timerTask = null;
	private ImageView mLrcSearchBtn;
	private RelativeLayout mLrcControlZone;
	private View mLrcSearchZone;
	private ImageView mButtonSearchPic;
	private ImageView mButtonSongInfo;
	private RelativeLayout mPicControlZone;
	/**
	 * Set by enterLrcControlAnim and cleared by exitLrcControlAnim, so dismissLrcControl only
	 * animates out a zone that is showing.
	 */
	private boolean mIsShowingLrcControl = false;
	private boolean mIsShowingPicControl = false;
	private View mMiddleView;// 音乐播放界面中间
	private View mPlaylistView;// 音乐播放左边
	private View mLrcView;// 音乐播放的右边
	private IMediaMenuFun mFunHelper;
	private int mDefaultLrcHeight;
	private int mDefaultSongListHeight;
	private PlaySongInfoShowHelper mMiddle;
	private PlaySongInfoShowHelper mLeft;
	private PlaySongInfoShowHelper mRight;
	private ImageView mChangK;
	private ChangKOperation mChangKOperation;
	private boolean mIsOnline;
	/**
	 * Mirror of the effect state, 1 for on and 0 for off; clickWaves flips it and initwavesbutton
	 * sets it from the callback.
	 */
	private int mWavesClick = 0;
	private View mLrcSlowBg;
	private View mLrcFastBg;
	private TextView mLrcSlowText;
	private TextView mLrcFastText;
	
	private RelativeLayout mLrcIdentification;
	private ImageView mLrcSlow;
	private ImageView mLrcReset;
	private ImageView mLrcFast;
	private ImageView mDeskLrc;
	private ImageView mRecommend;
	private ImageView mQualitybutton;//音质
	
	/**当前页面索引**/
	private int mPageIndex;
	/**是否为本地版**/
	private boolean mIsLocalVersion;

	/**
	 * Durations in milliseconds: the cue fade, the control zone slide, and how long an offset cue
	 * stays before it hides itself.
	 */
	private static final int TEXT_ANIM_DURATION = 250;
	private static final int TIME_SLOW_FAST = 100;
	private static final int TEXT_SAY_TIME_DEFAULT = 2000;
	
	/**
	 * Modes for setLrcTimeText: hide both cues, show the slow cue, or show the fast cue.
	 */
	private static final int TIME_NO_NUM = 0;
	private static final int SAYTIME_1 = 1;
	private static final int SAYTIME_2 = 2;
	
	/**
	 * Page positions; initializeViewPager adds the page views in this same order.
	 */
	public static final int PAGE_INDEX_LIST = 0;
	public static final int PAGE_INDEX_COVER = 1;
	public static final int PAGE_INDEX_LRC = 2;
	
	public int getMediaPageIndex() {
		return mPageIndex;
	}
	
	/**退出歌词修改界面**/
	public void dismissLrcControl() {
		if (mIsShowingLrcControl) {			
			exitLrcControlAnim();
			mLrcTextView.setLrcState(false);
		}
	}
	
	/**退出图片控制界面**/
	public void dismissPicControl() {
		if (mIsShowingPicControl) {
		}
	}
	
	/**歌词对象**/
	private static class SongLrc {
		/**歌词列表**/
		List<LrcLine> lrcLines;
		boolean hasTime;
		String song;
		String artist;
		/**
		 * Offset in seconds added to the playback position when picking the current line; the
		 * control buttons step it by 0.5.
		 */
		float increment;
		
		/**
		 * Copies every field from the loaded lyric; a null argument leaves the previous values in
		 * place.
		 */
		public void update(SongLyric newLrc) {
			if (null == newLrc) {
				return;
			}
			
			song = newLrc.getSong();
			artist = newLrc.getArtist();
			lrcLines = newLrc.getLrcLines();
			increment = newLrc.getIncrement();
			hasTime = newLrc.isHasTime();
		}
	};
	/**当前的歌词对象**/
	private SongLrc mCurLrc;
	
	public MediaViewPager(Context context) {
		this(context, null);
	}

	public MediaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		
		//存储播放界面的页面位置
		mPageIndex = MediaPlaybackStateRecord.getInstance().getPageIndex();
		mIsLocalVersion = AppConfig.getInstance().getIsLocal();
	}

	/**当前是否线上歌曲**/
	public void updateIsOnline(boolean isOnline) {
		if (mIsOnline != isOnline) {
			mIsOnline = isOnline;
		}
	}
	
	/**
	 * 更新歌词，同步方法
	 */
	public void updateLrc(String songName, String artistName, String lrcLink, String filePath) {
		// Hides the single-line lyric so the previous song's line is not shown while the new lyric
		// loads.
		clearSingleLineLrc();
		
		// The song id is read before loading so the callback can drop results for a song that is
		// no longer playing.
		final long songId = PlayQueue.getInstance().getCurSongId();
		LrcLoader.getInstance(getContext().getApplicationContext()).loadLrc(
				songId, mIsOnline, artistName, songName, new LrcLoader.LrcTaskCallback() {
					
					@Override
					public void doWhenLrcLoaded(final SongLyric lrc) {
						// A null result is passed on so handleLrcLoaded can show the not-found
						// hint; a non-null result for another song is discarded.
						if (null != lrc && isSongIdChanged(lrc.getSongId())) {
							LogUtil.d(LOG_TAG, "updateLrc doWhenLrcLoaded song id changed");
							return;
						}
						
						LogUtil.d(LOG_TAG, "updateLrc doWhenLrcLoaded done");
						handleLrcLoaded(lrc);
					}
				});
	}
	
	/**当前歌曲ID是否更改**/
	private boolean isSongIdChanged(long songId) {
		return songId != PlayQueue.getInstance().getCurSongId();
	}
	
	private void handleLrcLoaded(final SongLyric newLrc) {
		// With no lyric, the hint and the view are reset directly, without posting to the UI
		// thread.
		if (null == newLrc) {
			mTxtLrcHint.setText(R.string.lrc_notfound);
			mCurLrc = null;
			if (null != mLrcTextView) {
				mLrcTextView.setLyricLines(null);
				mLrcTextView.setHasTime(false);
				mLrcTextView.setIncrement(0f);
			}
		} else {
			Runnable uiTask = null;
			// 89: 歌词加载成功
			if (newLrc.getResultCode() == 89) {
				uiTask = new Runnable() {
					
					@Override
					public void run() {
						// Checked again inside the posted task, because the song can change
						// between posting and running.
						if (isSongIdChanged(newLrc.getSongId())) {
							return;
						}
						
						// One SongLrc instance is reused across songs; update overwrites all of
						// its fields.
						if (null == mCurLrc) {
							mCurLrc = new SongLrc();
						}
						mCurLrc.update(newLrc);
						mTxtLrcHint.setText("");
						mLrcSearchZone.setVisibility(View.INVISIBLE);
						mLrcTextView.setHasTime(mCurLrc.hasTime);
						mLrcTextView.setIncrement(mCurLrc.increment);
						// Untimed lyrics cannot be shifted, so an open offset control zone is
						// closed.
						if (!mCurLrc.hasTime) {
							dismissLrcControl();
						}
						updateLrcTxts();
					}
				};
			// 90: 未找到歌词
			} else if (newLrc.getResultCode() == 90) {
				uiTask = new Runnable() {
					
					@Override
					public void run() {
						mTxtLrcHint.setText(R.string.lrc_notfound);
						mLrcSearchZone.setVisibility(View.VISIBLE);
						clearLrcTxts();
					}
				};
			}
			
			// Both branches touch views, so they run through the activity's UI thread.
			ThreadUtils.postTaskToUiThread(mActivity, uiTask);
		}
	}

	public AmigoListView getMediaListView() {
		return mSongList;
	}

	public View getSingleLineLrcContent() {
		return mSingleLineLrcContent;
	}

	public OnMediaPageChangeListener getOnMediaPageChangeListener() {
		return mOnPageChangeListener;
	}

	public void initActivity(Activity activity) {
		if (activity instanceof MediaPlaybackActivity) {
			mActivity = (MediaPlaybackActivity) activity;
		}
	}

	public void initThreeDots(ImageView[] dots) {
		// Keeps its own copy of the array so later changes to the caller's array do not affect dot
		// updates; the ImageView elements themselves are shared.
		mDotList = dots.clone();
	}

	/**
	 * 初始化
	 */
	public void initializeViewPager() {
		// The three pages are inflated without a parent; MediaPageAdapter receives them below in
		// list order.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mViewList = new ArrayList<View>();

		mPlaylistView = inflater.inflate(R.layout.media_playback_layout_playlist, null);
		mMiddleView = inflater.inflate(R.layout.gn_music_audio_player, null);
		mLrcView = inflater.inflate(R.layout.lrcview, null);

		// Each page has its own title, artist and download header, so one helper per page keeps
		// them in step; a failure here is logged and the pager is still built.
		try {
			if (null != mActivity) {
				// 不同播放页面歌名、歌手显示帮助类
				mMiddle = new PlaySongInfoShowHelper(mActivity,
						(TextView) mMiddleView.findViewById(R.id.song_name),
						(TextView) mMiddleView.findViewById(R.id.artist_name),
						(ImageView) mMiddleView.findViewById(R.id.play_down));
				mMiddle.init();

				mLeft = new PlaySongInfoShowHelper(mActivity,
						(TextView) mPlaylistView.findViewById(R.id.song_name),
						(TextView) mPlaylistView.findViewById(R.id.artist_name),
						(ImageView) mPlaylistView.findViewById(R.id.play_down));
				mLeft.init();

				mRight = new PlaySongInfoShowHelper(mActivity,
						(TextView) mLrcView.findViewById(R.id.song_name),
						(TextView) mLrcView.findViewById(R.id.artist_name),
						(ImageView) mLrcView.findViewById(R.id.play_down));
				mRight.init();
			}
		} catch (Throwable ex) {
			LogUtil.e(LOG_TAG, "Throwable ex = " + ex.toString());
			ex.printStackTrace();
		}

		// The order of these adds sets the page positions: list is 0, cover is 1, lyrics is 2.
		mViewList.add(mPlaylistView);
		mViewList.add(mMiddleView);
		mViewList.add(mLrcView);
		
		// Must run before initLrcView, which passes mLrcIdentification to the lyric view.
		initLrcIdentification(mLrcView);

		mSongList = (AmigoListView) mPlaylistView.findViewById(R.id.playlist);
		// Records the list height after its first layout and then unregisters, so the height is
		// taken only once.
		mSongList.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					/**获得歌曲列表的默认高度**/
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() { 
						 mDefaultSongListHeight = mSongList.getHeight();
						 LogUtil.i(LOG_TAG, "onGlobalLayout mDefaultSongListHeight == " +
						 		mDefaultSongListHeight);
						
						 getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});

		// 播放时歌曲列表从左往右的动画
		LayoutAnimationController controller = getSongListAnim(true);
		mSongList.setLayoutAnimation(controller);

		mFunHelper = new MediaMenuFunHelper(mActivity);
		mSingleLineLrcContent = mMiddleView.findViewById(R.id.single_line_lrc_content);
		mSingleLineLrc = (TextView) mMiddleView.findViewById(R.id.single_line_lrc);
		mButtonSearchPic = (ImageView) mMiddleView.findViewById(R.id.pic_search_button);
		mButtonSongInfo = (ImageView) mMiddleView.findViewById(R.id.song_info_button);

		mButtonSearchPic.setOnClickListener(view_OnClickListener);
		mButtonSongInfo.setOnClickListener(view_OnClickListener);
		
		mPicControlZone = (RelativeLayout) mMiddleView.findViewById(R.id.pic_control_zone);
		mPicControlZone.setVisibility(View.GONE);
		
		mDetector = new GestureDetector(mContext, onGestureListener);
		// Every touch on the single-line lyric goes to the gesture detector and is marked handled
		// by returning true.
		mSingleLineLrcContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				LogUtil.d(
						LOG_TAG,
						"onTouchEvent: "
								+ event.getAction());

				mDetector.onTouchEvent(event);

				return true;
			}
		});

		// 初始化歌词
		initLrcView(); 
		// Needs mChangK, mProgressBar and mDownStr, which initLrcView assigns just above, and
		// reads the song and artist names from mActivity.
		mChangKOperation = new ChangKOperation(mContext, mChangK, mProgressBar, mDownStr, 
				mActivity.getSongName(), mActivity.getArtistName());
		setAdapter(new MediaPageAdapter(mViewList));
		//当前播放页面的索引位置
		setCurrentItem(mPageIndex);
		//页面切换事件
		setOnPageChangeListener(mOnPageChangeListener);
		YouJuUtils.postPlayerPageView("show_playerPage_list");
		
		initplayMenuView();
		// The activity wires its share and collection buttons into the cover page's shortcut row,
		// which initplayMenuView looks up, so that call must come first.
		mActivity.initShareAndCollectionView(mViewpagerBlockLayout);
		//初始化waves按钮
		initWaves();
		//初始化音质按钮
		initQualityButton();
	}
	
	
	/**
	 * Pushes the new names to whichever page helpers were created; the helpers stay null when
	 * mActivity was missing during setup.
	 */
	public void updateSongNameAndAristName(String songname, String artistname) {
		try {
			if (null != mMiddle)
				mMiddle.updatePlaySongInfo(songname, artistname);
			if (null != mLeft)
				mLeft.updatePlaySongInfo(songname, artistname);
			if (null != mRight)
				mRight.updatePlaySongInfo(songname, artistname);
		} catch (Throwable ex) {
			LogUtil.e(LOG_TAG, "Throwable ex = " + ex.toString());
			ex.printStackTrace();
		}
	}
	
	/*** 音质按钮初始化 **/
	private void initQualityButton() {
		try {
			mQualitybutton = (ImageView) mMiddleView.findViewById(R.id.play_quality_button);
			mActivity.initPlayQualityButton(mQualitybutton);
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtil.i(LOG_TAG, "Waves() error=" + e.toString());
		}
	}

	 /*** 初始化waves，获取mMiddleView</br> **/
	private void initWaves() {
		try {
			// The button is shown, and the current state requested, only when the effect is
			// supported; otherwise it stays as laid out.
			if (WavesFXContract.GN_MAXXAUDIO_SUPPORT) {
				mWaves = (ImageView) mMiddleView.findViewById(R.id.waves_button);
				mWaves.setVisibility(View.VISIBLE);
				WavesFXContract.getWavesState(mContext, this);
				mWaves.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clickWaves();
					}
				});
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtil.i(LOG_TAG, "Waves() error=" + e.toString());
		}
	}
	
	/*** 实现WavesCallbackInterface接口  </br>**/
	@Override
	public void stateCallback(int state) {
		initwavesbutton(state);
	}
	
    /*** 设置waves按钮背景</br>**/
	public void initwavesbutton(int state) {
		if (null == mWaves) {
			LogUtil.i(LOG_TAG, "mwaves == null");
			return;
		}

		// Any state other than 1 is treated as off.
		if (state == 1) {
			mWavesClick = 1;
			mWaves.setBackgroundResource(R.drawable.waves_on);
		} else {
			mWavesClick = 0;
			mWaves.setBackgroundResource(R.drawable.waves_off);
		}
	}
	
	/*** 手动设置waves功能和按钮背景</br>**/
	private void clickWaves() {
		try {
			LogUtil.i(LOG_TAG, "mWavesClick=" + mWavesClick);
			// Toggles between 0 and 1; each branch updates the icon, stores the effect state and
			// shows a toast.
			switch (mWavesClick) {
			case 0:
				mWavesClick = 1;
				mWaves.setBackgroundResource(R.drawable.waves_on);
				WavesFXContract.setWavesState(mContext, 1);
				Toast.makeText(mContext, R.string.waves_on,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				mWavesClick = 0;
				mWaves.setBackgroundResource(R.drawable.waves_off);
				WavesFXContract.setWavesState(mContext, 0);
				Toast.makeText(mContext, R.string.waves_off,
						Toast.LENGTH_SHORT).show();
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtil.i(LOG_TAG, "clickWaves() error=" + e.toString());
		}
	}
	
	/**初始化插播显示的菜单项**/
	private void initplayMenuView(){
	    mViewpagerBlockLayout = (LinearLayout) mMiddleView.findViewById(R.id.shortcut_group2);
	    //主题推荐
	    mRecommend = (ImageView) mMiddleView.findViewById(R.id.shortcut_recommend);
	    if (mIsLocalVersion) {
	    	mRecommend.setVisibility(View.GONE);
	    } else {
		    mRecommend.setOnClickListener(new OnClickListener() { 
		    	@Override
				public void onClick(View v) {
					// Taps that isFastDoubleClick(500) flags are only logged and do not open the
					// recommendation.
					if (ClickUtils.isFastDoubleClick(500)) {
						LogUtil.i(LOG_TAG, "click quick");
					} else {
						mActivity.playMenuRecommend();
					}
				}
		    });
	    }
	}
	
	/**初始化歌词朗读按钮**/
	private void initLrcIdentification(View view){
		mLrcIdentification = (RelativeLayout) view.findViewById(R.id.lrc_identification);
	}
	
	public void setLrcIdentificationVisible() {
	}
	
	public void setLrcIdentificationUnVisible() {
		mLrcIdentification.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Slides the picture control zone in from the right over 100 ms. It starts offset by the
	 * margin plus the search button width and ends at 0.
	 */
	private void enterPicControlAnim() {
		mIsShowingPicControl = true;
		mPicControlZone.setVisibility(View.VISIBLE);
		AnimatorSet animationSet = new AnimatorSet();
		ObjectAnimator translateRAtoLT = ObjectAnimator.ofFloat(
				mPicControlZone,
				"translationX",
				new float[] { getResources().getDimension(R.dimen.pic_control_margin_right) + mButtonSearchPic.getWidth(), 0 });
		animationSet.play(translateRAtoLT);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setDuration(TIME_SLOW_FAST);
		animationSet.start();
	}
	
	/**
	 * 设置退出图片控制动画
	 */
	private void exitPicControlAnim() {
		// The zone stays visible during the slide-out and ends off to the right; only the flag is
		// cleared.
		mPicControlZone.setVisibility(View.VISIBLE);
		AnimatorSet animationSet = new AnimatorSet();
		ObjectAnimator translateLTtoRA = ObjectAnimator
				.ofFloat(
						mPicControlZone,
						"translationX",
						new float[] {
								0,
								getResources().getDimension(R.dimen.pic_control_margin_right)
								+ mButtonSearchPic.getWidth() });
		animationSet.play(translateLTtoRA);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setDuration(TIME_SLOW_FAST);
		animationSet.start();
		mIsShowingPicControl = false;
	}
	
	/**
	 * Builds the per-row list animation. Left-to-right slides each row in from 150 px to the left
	 * while fading in; the other direction slides each row 100 px left while fading out. Each
	 * takes 80 ms.
	 */
	private LayoutAnimationController getSongListAnim(boolean isLtoR) {
		AnimationSet set = new AnimationSet(false);
		Animation animation = null;
		Animation alpha = null;

		if (isLtoR) {
			animation = new TranslateAnimation(Animation.ABSOLUTE, -150.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			animation.setDuration(80);
			alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(80);
		} else {
			animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -100.0f,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			animation.setDuration(80);
			alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(80);
		}
		set.addAnimation(alpha);
		set.addAnimation(animation);
		// Keeps each row at the end state of its animation.
		set.setFillAfter(true);

		// A delay of 1 means each row starts one full animation duration, 80 ms, after the
		// previous row, so the third row begins at 160 ms.
		LayoutAnimationController controller = new LayoutAnimationController(set,
				1);

		controller.setInterpolator(new LinearInterpolator());
		return controller;
	}

	/**
	 * 更新圆点UI
	 */
	public void updateDotsUi() {
		// The current page's dot becomes white and every other dot gray; mDotList must be set and
		// must be longer than mPageIndex.
		for (int i = 0; i < mDotList.length; i++) {
			mDotList[mPageIndex].setImageResource(R.drawable.icon_dot_white);
			if (i != mPageIndex) {
				mDotList[i].setImageResource(R.drawable.icon_dot_gray);
			}
		}
	}

	/**清除歌词数据**/
	public void cleanLrcInfo() {
		// With mCurLrc gone, updateLrcTxts shows the not-found hint until a new lyric is loaded.
		mCurLrc = null;
		clearLrcTxts();
	}

	/**
	 * 处理歌词下载
	 * @return true 表示处理完成
	 */
	private boolean handleLrcDownloadEvent(Message msg) {
		// Returns true for any message whose what lies in the download range, even when it belongs
		// to another song or is neither failure nor downloading; msg.obj must be the song key
		// string.
		boolean result = false;
		if (null == msg) {
			return result;
		}

		try {
			// 87~90 为歌词下载相关消息
			if (msg.what >= LrcDownload.LRC_EXIST && msg.what <= LrcDownload.LRC_FAILED) {
				String whichSong = (String)msg.obj;
				Log.i("add", msg.what + whichSong);
				switch (msg.what) {
				case LrcDownload.LRC_FAILED:
					// Only the currently playing song updates the view, matched against the key
					// built from the activity's artist and song.
					if (isCurrentSongDownloadInfo(whichSong)) {
						mTxtLrcHint.setText(R.string.lrc_notfound);
						mLrcSearchZone.setVisibility(View.VISIBLE);
						LogUtil.i(LOG_TAG, "clearLrcTxts 2");
						clearLrcTxts();
					}
					break;
				case LrcDownload.LRC_DOWNLOADING:
					if (isCurrentSongDownloadInfo(whichSong)) {
						LogUtil.i(LOG_TAG, "clearLrcTxts 3");
						clearLrcTxts();
						mTxtLrcHint.setText(R.string.lrc_downloading);
						mLrcSearchZone.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private boolean isCurrentSongDownloadInfo(String downLoadSong) {
		try {
			// Any exception, for example from a missing activity, counts as no match.
			String sourceSong = LrcDownload.getSongKey(mActivity.getArtistName(),
					mActivity.getSongName());
			if (sourceSong.equals(downLoadSong)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**清除歌词内容**/
	public void clearLrcTxts() {
		if (null != mLrcTextView) {
			LogUtil.i(LOG_TAG, "clearLrcTxts ");
			mLrcTextView.resetCurrentLrc();
			mLrcTextView.setLyricLines(null);
			mLrcTextView.invalidate();
		}
	}
	
	/**初始化桌面歌词图标状态**/
	public void initDeskTopLrcOpenStatus() {
		try {
			initDeskTopNotificationStatus();
			
			// The icon is refreshed first and then the broadcast is sent; both depend on the saved
			// preference, so callers must store the value before calling.
			Intent notificationTime = new Intent(
					"com.obtatec.music.updateNotification");
			mActivity.sendBroadcast(notificationTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void initDeskTopNotificationStatus() {
		// The device language picks between Chinese and English artwork for both the open and
		// closed states.
		mIsOpenDeskTopLrc = MusicPreference.getDeskTopLrcOpenStatus(mContext);
	    boolean isChs = DeviceUtil.isChineseEnv(mContext);
		if (mIsOpenDeskTopLrc) {
			mDeskLrc.setImageResource(isChs ? R.drawable.dll_lrc_open_chs : R.drawable.dll_lrc_open_eng);
		}else {
			
			mDeskLrc.setImageResource(isChs ? R.drawable.dll_lrc_close_chs : R.drawable.dll_lrc_close_eng);
		}
	}

	/**
	 * Cached desktop lyric switch, loaded from MusicPreference and flipped by the desk lyric
	 * button.
	 */
	private boolean mIsOpenDeskTopLrc;
	/**更新歌词内容**/
	public void updateLrcTxts() {
		try {
			// Missing or empty lyrics show the not-found hint and leave the lyric view unchanged.
			if (null == mCurLrc 
					|| null == mCurLrc.lrcLines
					|| mCurLrc.lrcLines.size() == 0) {
				mTxtLrcHint.setText(R.string.lrc_notfound);
				mTxtLrcHint.setVisibility(View.VISIBLE);
				LogUtil.i(LOG_TAG, "updateLrcTxts return0");
				return;
			}
			
			// Lyrics are applied only if their song and artist match what the activity is playing,
			// so a late result for another track is ignored.
			if (StrUtils.compareStr(mCurLrc.song, mActivity.getSongName())
					&& StrUtils.compareStr(mCurLrc.artist, mActivity.getRealArtistName())) {
				mLrcTextView.setLyricLines(mCurLrc.lrcLines);
				// Current line index: the position plus the offset times 1000, divided by 1000 and
				// truncated. Position 65300 with increment -0.5 gives 64800 / 1000 = 64.8, so 64
				// is passed to LrcUtil.getCurIndex.
				int index = LrcUtil.getCurIndex((long) ((mActivity.getPosition() + mCurLrc.increment * 1000.0f) / 1000.0f), 
						mCurLrc.lrcLines);
				updateScrollLrc(index);
				updateLineLrc();
			} else {
				LogUtil.i(LOG_TAG, "updateLrcTxts return1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 更新滚动歌词 **/
	private void updateScrollLrc(int index) {
		// Untimed lyrics have no line to track, so the scroll index is left alone.
		if (null != mCurLrc && mCurLrc.hasTime) {
			mLrcTextView.setLyricIndex(index);
		}
	}
	
	/**更新当前行的歌词**/
	private void updateLineLrc() {
		mSingleLineLrc.setVisibility(View.VISIBLE);
		String currentLrc = mLrcTextView.getCurrentLrc();
		// Blank text, including text made only of ideographic spaces (U+3000), is set unchanged;
		// any other line gets one space of padding on each side.
		if (null == currentLrc 
				|| currentLrc.trim().length() <= 0
				|| currentLrc.replaceAll("\u3000", " ").trim().length() <= 0) {
			mSingleLineLrc.setText(currentLrc);
		} else {
			currentLrc = " " + currentLrc + " ";
			SpannableStringBuilder builder = 
					new SpannableStringBuilder(currentLrc);
			mSingleLineLrc.setText(builder);
		}
 
		
	}
	
	/**
	 * 设置时间text，并根据saytime设置bg显示或隐藏，同时设置定时器定时隐藏bg
	 * @param saytime  TIME_NO_NUM隐藏，SAYTIME_1显示慢，SAYTIME_2显示快
	 */
	private void setLrcTimeText(int saytime) {
		// Nothing is shown until the cue views and a lyric exist.
		if (null == mLrcFastText
				|| null == mLrcSlowText
				|| null ==  mCurLrc) {
			return;
		}
		
		// The label is the signed offset plus the seconds suffix: increment 1.5 gives "+1.5", -1.0
		// gives "-1.0", and 0 gives "+0.0".
		String text = "";
		if (mCurLrc.increment >= 0) {
			text = "+" + mCurLrc.increment;
		} else {
			text = "" + mCurLrc.increment;
		}
		
		text = text + getResources().getString(R.string.sec);
		
		// Hiding fades out each visible cue. Showing one cue hides the other at once and restarts
		// the auto-hide timer.
		switch(saytime) {
		case TIME_NO_NUM:
			if (mLrcSlowBg.getVisibility() == View.VISIBLE) {
				leaveLrcText(mLrcSlowBg);
				mLrcSlowBg.setVisibility(View.GONE);
			}

			if (mLrcFastBg.getVisibility() == View.VISIBLE) {
				leaveLrcText(mLrcFastBg);
				mLrcFastBg.setVisibility(View.GONE);
			}
			break;
		case SAYTIME_1:
			// The fade-in plays only when the cue was hidden, so repeated taps just update the
			// text.
			if (mLrcSlowBg.getVisibility() != View.VISIBLE) {
				mLrcSlowBg.setVisibility(View.VISIBLE);
				enterLrcText(mLrcSlowBg);
			}
			
			mLrcFastBg.setVisibility(View.GONE);
	
			mLrcSlowText.setText(text);
			setTimer();
			break;
		case SAYTIME_2:
			if (mLrcFastBg.getVisibility() != View.VISIBLE) {
				mLrcFastBg.setVisibility(View.VISIBLE);
				enterLrcText(mLrcFastBg);
			}
			
			mLrcSlowBg.setVisibility(View.GONE);
			
			mLrcFastText.setText(text);
			setTimer();
			break;
		}
	}
	
	private void setTimer() {
		cancelTimer();
		mTimer = new Timer();
		
		// The task runs on the timer's own thread, so it cancels and drops its Timer and hands the
		// hide back to the UI thread.
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				mTimer.cancel();
				mTimer = null;
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setLrcTimeText(TIME_NO_NUM);
					}
				});
			}
		};
		// Fires once, after 2000 ms.
		mTimer.schedule(timerTask, TEXT_SAY_TIME_DEFAULT);
	}
	
	private void cancelTimer() {
		// Both fields are nulled, so setTimer can start fresh and a repeated call does nothing.
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}
		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/**
	 * Reverse of enterLrcControlAnim: moves the zone from 0 to the margin plus the fast button
	 * width over 100 ms, leaving it visible but off to the right.
	 */
	private void exitLrcControlAnim() {
		mLrcControlZone.setVisibility(View.VISIBLE);
		AnimatorSet animationSet = new AnimatorSet();
		ObjectAnimator translateLTtoRA = ObjectAnimator
				.ofFloat(
						mLrcControlZone,
						"translationX",
						new float[] {
								0,
								getResources().getDimension(R.dimen.lrc_control_margin_right)
								+ mLrcFast.getWidth() });
		animationSet.play(translateLTtoRA);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setDuration(TIME_SLOW_FAST);
		animationSet.start();
		mIsShowingLrcControl = false;
	}
	
	private void enterLrcText(final View view) {
		Animation animation = createLrcTextAnim(true);
		view.startAnimation(animation);
	}
	
	private void leaveLrcText(final View view) {
		Animation animation = createLrcTextAnim(false);
		view.startAnimation(animation);
	}
	
	/**
	 * A linear fade over 250 ms, from 0 to 1 for entering or from 1 to 0 for leaving.
	 */
	private Animation createLrcTextAnim(boolean isInAnim) {
		Animation alpha = null;
		
		if (isInAnim) {
			alpha = new AlphaAnimation(0.0f, 1);
		} else {
			alpha = new AlphaAnimation(1, 0.0f);
		}
		alpha.setDuration(TEXT_ANIM_DURATION);
		alpha.setInterpolator(new LinearInterpolator());
		return alpha;
	}
	
	public void clear() {
		Log.d(LOG_TAG, "onDestroy");
		// Requires initializeViewPager to have run, since mChangKOperation is created there.
		mChangKOperation.clear();
	}
	
	/**初始化歌词页面**/
	private void initLrcView() {
		// Every view below is looked up in mLrcView, so initializeViewPager must inflate it first.
		if (mLrcView != null) {
			mLrcTextView = (LrcTextView) mLrcView.findViewById(R.id.lrcTextView);
			mLrcTextView.init();
			
			mLrcTextView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onGlobalLayout() {
							mDefaultLrcHeight = mLrcTextView.getHeight();
							LogUtil.i(LOG_TAG, "onGlobalLayout mDefaultLrcHeight == " +
									mDefaultLrcHeight);
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
			
			// mLrcIdentification comes from initLrcIdentification, which runs earlier in
			// initializeViewPager.
			mLrcTextView.setLrcIdentificationEvent(mLrcIdentification);
			
			/**长按歌词监听事件**/
			mLrcTextView.setTextEvent(mEvent);
			mLrcTextView.initActivity(mActivity);

			mLrcControlZone = (RelativeLayout) mLrcView
					.findViewById(R.id.lrc_controlzone);
			mLrcControlZone.setVisibility(View.GONE);
			//桌面歌词开关
			mDeskLrc = (ImageView) mLrcView.findViewById(R.id.lrc_showcontrol);
			mDeskLrc.setOnClickListener(desklrc_OnClickListener);
			//唱K
			mChangK = (ImageView) mLrcView.findViewById(R.id.changk_icon);
			mDownStr = (TextView) mLrcView.findViewById(R.id.down_string);
			mProgressBar = (RoundProgressView) mLrcView.findViewById(R.id.progress_bar);
			//慢开始
			mLrcSlow = (ImageView) mLrcView.findViewById(R.id.lrc_slow);
			//还原
			mLrcReset = (ImageView) mLrcView.findViewById(R.id.lrc_reset);
			//快开始
			mLrcFast = (ImageView) mLrcView.findViewById(R.id.lrc_fast);
			
			mLrcSlow.setOnClickListener(lrc_OnClickListener);
			mLrcReset.setOnClickListener(lrc_OnClickListener);
			mLrcFast.setOnClickListener(lrc_OnClickListener);
			//搜索歌词按钮监听事件
			mLrcSearchBtn = (ImageView) mLrcView
					.findViewById(R.id.lrc_search_button);
			// Local builds hide the online lyric search button and its text; other builds open the
			// search and close the control zone on tap.
			if (mIsLocalVersion) {
				mLrcSearchBtn.setVisibility(View.INVISIBLE);
			} else {
				mLrcSearchBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mFunHelper.handleSearchLrc();
						dismissLrcControl();
					}
				});
			}
			
			mLrcSlowText = (TextView) mLrcView
					.findViewById(R.id.lrc_slow_cue_text);
			mLrcFastText = (TextView) mLrcView
					.findViewById(R.id.lrc_fast_cue_text);
			mLrcSlowBg = mLrcView.findViewById(R.id.lrc_slow_cue);
			mLrcFastBg = mLrcView.findViewById(R.id.lrc_fast_cue);
			
			mLrcFastBg.setVisibility(View.GONE);
			mLrcSlowBg.setVisibility(View.GONE);

			mTxtLrcHint = (TextView) mLrcView
					.findViewById(R.id.lrc_hint);
			mLrcSearchZone = mLrcView
					.findViewById(R.id.lrc_search);
			View desklrc_text = mLrcView.findViewById(R.id.lrc_search_text);
			if (mIsLocalVersion) {
				desklrc_text.setVisibility(View.GONE);
			} 
			setLrcTimeText(TIME_NO_NUM);
			//设置桌面歌词开关的默认状态
			initDeskTopLrcOpenStatus();
		}
	}
	
	/**长按歌词监听事件**/
	private LrcTextView.DragTextEvent mEvent = new LrcTextView.DragTextEvent() {

		@Override
		public void changeEditMode(boolean isEdit) {
			// Entering edit mode hides the identification view; leaving edit mode does not show it
			// again.
			if (mLrcIdentification != null && isEdit) {
			    mLrcIdentification.setVisibility(View.INVISIBLE);
			    }
			doWhenEditModeChange(isEdit);
		}

		@Override
		public void searchLrc() {
			if (!mIsLocalVersion && mLrcSearchZone != null
					&& mLrcSearchZone.getVisibility() == View.VISIBLE
					&& mFunHelper != null) {
			}
		}
	};
	/**桌面歌词开关监听事件**/
    private OnClickListener desklrc_OnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Flips the switch and saves it before refreshing, so initDeskTopLrcOpenStatus reads
			// back the new value.
			mIsOpenDeskTopLrc = !mIsOpenDeskTopLrc;
			MusicPreference.setDeskTopLrcOpenStatus(mContext,
					mIsOpenDeskTopLrc);
			initDeskTopLrcOpenStatus();
			if (mIsOpenDeskTopLrc) {
				Toast.makeText(mContext, R.string.desktoplrc_open, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.desktoplrc_close, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private OnClickListener lrc_OnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Slow and fast shift the offset by 0.5 s per tap. From 0, two slow taps give -1.0 and
			// the cue reads "-1.0" plus the seconds suffix. Reset returns the offset to 0 and
			// hides the cues.
			switch (v.getId()) {
			case R.id.lrc_slow:
				if (null != mCurLrc) {
					mCurLrc.increment -= 0.5;
				}
				setLrcTimeText(SAYTIME_1);
				break;
			case R.id.lrc_reset:
				if (null != mCurLrc) {
					mCurLrc.increment = 0f;
				}
				setLrcTimeText(TIME_NO_NUM);
				break;
			case R.id.lrc_fast:
				if (null != mCurLrc) {
					mCurLrc.increment += 0.5;
				}
				setLrcTimeText(SAYTIME_2);
				break;
			}
			
			// Recomputes the highlighted line with the new offset after every button.
			updateLrcTxts();
		}
	};
	
	/**
	 * 当编辑模式变化时需要的处理
	 * 
	 * @param isEdit
	 *            true 进入编辑模式，false退出编辑模式
	 */
	private void doWhenEditModeChange(boolean isEdit) {
		try {
			LogUtil.i(LOG_TAG, "isEdit=" + isEdit);
			// Without a lyric, neither entering nor leaving edit mode does anything.
			if (null != mCurLrc) {
				if (isEdit) {
					enterLrcControlAnim();
				} else {
					LogUtil.i(LOG_TAG, "mCurLrcPath=" + mCurLrcPath
							+ ";mCurLrc.incremen=" + mCurLrc.increment);
					// Leaving edit mode saves the offset for mCurLrcPath, stops the auto-hide
					// timer, hides both cues at once and slides the zone out.
					LrcUtil.setIncrement(mCurLrcPath, mCurLrc.increment);
					cancelTimer();
					mLrcFastBg.setVisibility(View.GONE);
					mLrcSlowBg.setVisibility(View.GONE);
					exitLrcControlAnim();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入歌词控制的动画
	 */
	private void enterLrcControlAnim() {
		mIsShowingLrcControl = true;
		mLrcControlZone.setVisibility(View.VISIBLE);
		AnimatorSet animationSet = new AnimatorSet();
		ObjectAnimator translateRAtoLT = ObjectAnimator
				.ofFloat(
						mLrcControlZone,
						"translationX",
						new float[] {
								getResources().getDimension(R.dimen.lrc_control_margin_right)
								+ mLrcFast.getWidth(), 0 });
		animationSet.play(translateRAtoLT);
		animationSet.setInterpolator(new LinearInterpolator());
		animationSet.setDuration(TIME_SLOW_FAST);
		animationSet.start();
	}
	
	/***隐藏单行歌词**/
	private void clearSingleLineLrc() {
		mSingleLineLrc.setVisibility(View.GONE);
	}
	
	public void setIncrement() {
		try {
			// A null mCurLrc throws here and is caught, so nothing is saved.
			LogUtil.i(LOG_TAG, "mCurLrcPath=" + mCurLrcPath
					+ ";mCurLrc.incremen=" + mCurLrc.increment);
			LrcUtil.setIncrement(mCurLrcPath, mCurLrc.increment);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public boolean getLrcState() {	
		try {
			// Falls back to true if the lyric view is missing or the call fails.
			return mLrcTextView.getLrcState();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/*** 单行歌词区域的手势监听  </br>**/
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
		// Only onSingleTapUp reports a gesture as handled; every other callback returns false or
		// does nothing.
		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {

		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return true;
		}
	};
	
	/**按钮点击事件监听**/
	private OnClickListener view_OnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Routes the cover page's picture search and song info buttons to the menu helper.
			switch (v.getId()) {
			case R.id.pic_search_button:
				mFunHelper.handleSerachPic();
				break;
			case R.id.song_info_button:
				mFunHelper.handleShowSongInfoDialog();
				break;
			}
		}
	};
	
	/**
	 * Turns pager scroll offsets into an alpha value and passes scroll states on, notifying
	 * observers in the order they were added.
	 */
	public class OnMediaPageChangeListener implements ViewPager.OnPageChangeListener {
		private List<OnGradualChangeListener> mContainer = new ArrayList<OnGradualChangeListener>();
		
		private float mAlpha;
		/**
		 * Ascending thresholds built by initAlphaOffset and searched on every scroll callback.
		 */
		private float[] mAlphaOffset;
		
		public OnMediaPageChangeListener() {
			initAlphaOffset();
		}
		
		public void addObserver(OnGradualChangeListener observer) {
			mContainer.add(observer);
		};
		
		@Override
		public void onPageScrollStateChanged(int state) {
			doVisiableSubject(state);
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// Position 1 means the cover is the left page of the drag, so alpha falls as the
			// offset grows: it becomes one minus the first threshold above the offset. For
			// example, offset 0.3 first falls below 0.55^2 = 0.3025, giving about 0.6975.
			if (position == MediaViewPager.PAGE_INDEX_COVER) {
				mAlpha = 1.0f;
				for (int i = 0; i < mAlphaOffset.length; i++) {
					float offsetMin = mAlphaOffset[i];
					if (offset < offsetMin) {
						mAlpha = 1.0f - offsetMin;
						break;
					} else if (offset == 0.0f) {
						mAlpha = 0.0f;
						break;
					} else if (offset == 1.0f) {
						mAlpha = 0.0f;
						break;
					}
				}
			} else {
				// From the list or lyrics page, alpha is the first threshold above the offset:
				// offset 0.3 gives about 0.3025, and an offset near 0 gives about 0.0001. If no
				// threshold exceeds the offset, alpha keeps its starting value.
				mAlpha = 0.0f;
				for (int i = 0; i < mAlphaOffset.length; i++) {
					float offsetMin = mAlphaOffset[i];
					if (offset < offsetMin) {
						mAlpha = offsetMin;
						break;
					} else if (offset == 0.0f) {
						mAlpha = 0.0f;
						break;
					}
				}
			}
			doAlphaSubject(mAlpha);
		}

		@Override
		public void onPageSelected(int position) {
			// Saves the page so init restores it next time, redraws the dots, and replays the list
			// slide-in when the list page is shown.
			mPageIndex = position;
			MediaPlaybackStateRecord.getInstance().setPageIndex(mPageIndex);
			updateDotsUi();
			if (mPageIndex == MediaViewPager.PAGE_INDEX_LIST) {
				// 播放界面歌曲列表动画
				LayoutAnimationController controller = getSongListAnim(true);
				mSongList.setLayoutAnimation(controller);
				mSongList.startLayoutAnimation();
			}
			
			switch (mPageIndex) {
			case MediaViewPager.PAGE_INDEX_LIST:
				YouJuUtils
					.postPlayerPageView("show_playerPage_list");
				break;
			case MediaViewPager.PAGE_INDEX_COVER:
				YouJuUtils
					.postPlayerPageView("show_playerPage_cover");
				break;
			case MediaViewPager.PAGE_INDEX_LRC:
				YouJuUtils
					.postPlayerPageView("show_playerPage_lyrics");
				break;
			}
		}
		
		private void initAlphaOffset() {
			// Built once; later calls return early.
			if (null != mAlphaOffset) {
				return;
			}
			
			// Holds (0.01k)^2 for k from 1 to 100, that is 0.0001, 0.0004 and so on up to about 1;
			// squaring packs the thresholds densely near 0 and sparsely near 1.
			mAlphaOffset = new float[100];
			float temp = 0;
			for (int i = 0; i < 100; i++) {
				temp += 0.01f;
				mAlphaOffset[i] = temp * temp;
			}
		}
		
		/**
		 * 透明度变化通知
		 * @param alpha 0~1
		 */
		private void doAlphaSubject(float alpha) {
			// addObserver does not check for duplicates, so an observer added twice is notified
			// twice.
			for (int i = 0; i < mContainer.size(); i++) {
				mContainer.get(i).onGradualChange(alpha);
			}
		}
		
		/**
		 * 可见状态变化通知
		 * @param state
		 */
		private void doVisiableSubject(int state) {
			for (int i = 0; i < mContainer.size(); i++) {
				mContainer.get(i).onGradualStateChanged(state);
			}
		}
	}
}
