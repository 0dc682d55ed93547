/*
 * Shows a two-card recommendation panel that swaps its cards on a timer and lets the user play,
 * like or open each recommended item. After inflation, a runnable on the class's own handler
 * animates the arrow on the front card every ten seconds. When that arrow animation ends, the
 * current-card flag flips, the incoming card is filled from its bean, and the two cards trade
 * places with property animations. Callers supply data through setRecommendBeanData or
 * setDefaultRecommendBeanDataAndFillData; both take the first two beans and start a background
 * fetch of song cover paths into a locked map. Play taps fetch tracks on worker threads and hand
 * the list back to the handler, which starts playback and reports the listen; praise taps update
 * the card at once and send the praise from a worker thread.
 */
package com.android.music.recommend;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.BoardHelper;
import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.activity.UserInfoActivity;
import com.android.music.bean.SongList;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.PlayAnimationutil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.android.music.utils.ToastUtils;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.obtatec.music.alert.OnPlayMusicNoWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 自定义的推荐界面
 * */
@SuppressLint({ "CutPasteId", "UseSparseArrays" })
public class RecommendSongRelativeLayout extends RelativeLayout implements
		View.OnClickListener {

	// Tag for every log line this class writes through LogUtil and Log.
	private static final String LOG = "RecommendSongRelativeLayout";

	// 上下界面标识
	private static final int ID_UP_VIEW = 0;

	// Values stored in mCurrentView. The only assignments are the initial ID_UP_VIEW and the flip
	// in the arrow's end listener, so the field never holds anything else.
	private static final int ID_DOWN_VIEW = 1;

	// 上下View界面的切换
	private int mCurrentView = ID_UP_VIEW;

	// 歌曲
	private static final String STR_RECOMMEND_TYPE_SONG = "1";

	private static final String STR_RECOMMEND_SONG = "/推荐歌曲/";

	// Label written into the artist line when an item is a song list rather than a single song,
	// because a list has no artist of its own.
	private static final String STR_RECOMMEND_SONGBOARD = "/推荐歌单/";

	// The single message kind MyHandler handles: a track list fetched for playback, sent by both
	// getSongTrackInfoItem and getTheBoardSongs.
	private static final int MSG_GET_SONGLIST_COMPLETED = 1;

	// 请求的条数
	public static final int REQUEST_ITEM_NUM = 2;

	// 上界面标示
	private View mUp;

	private TextView mUserNameUp;

	private ImageView mArrowUp;

	private TextView mCommentUp;

	private ImageView mSongHeadUp;

	private TextView mSongNameUp;

	private TextView mArtistNameUp;

	private TextView mTimeUp;

	private TextView mListeningUp;

	private ImageView mLikePicUp;

	private TextView mLikeUp;

	private LinearLayout mLikeAreaUp;

	private MusicStyleChangeRelativeLayout mPlayAreaUp;

	private View mPlayBtnUp;

	private MusicStyleChangeRelativeLayout mCommentLayoutUp;

	private ImageView mUserHeadUp;

	// 下界面标示
	private View mDown;

	private ImageView mUserHeadDown;

	private TextView mUserNameDown;

	private ImageView mArrowDown;

	private TextView mCommentDown;

	private ImageView mSongHeadDown;

	private TextView mSongNameDown;

	private TextView mArtistNameDown;

	private TextView mTimeDown;

	private TextView mListeningDown;

	private ImageView mLikePicDown;

	private TextView mLikeTextDown;

	private LinearLayout mLikeAreaDown;

	private RelativeLayout mPlayAreaDown;

	private View mPlayBtnDown;

	private MusicStyleChangeRelativeLayout mCommentLayoutDown;

	private LinearLayout mListenAreaDown;

	// The list most recently played by MyHandler; it is replaced on each delivered result.
	private List<TrackInfoItem> mSongList;

	// The list from the last accepted RecommendBean. It is used to pick the two card beans, to
	// start cover loading, and to gate the arrow timer, which runs only when this list is
	// non-empty.
	private ArrayList<RecommendItemBean> mRecommendItemBeanList;

	// Bean for the upper card, always index 0 of the accepted list.
	private RecommendItemBean mRecommendItemBeanUp;

	// Bean for the lower card, index 1 of the accepted list. It stays at its earlier value, null
	// at first, when the default data holds a single bean.
	private RecommendItemBean mRecommendItemBeanDown;

	// The constructor's context, used to start activities, convert dips and read preferences.
	private Context mContext;

	// 定义Handler
	private MyHandler mMyHandler;

	// pic URLs
	private HashMap<Long, String> mSongPicPathMap = new HashMap<Long, String>();

	// 动画停顿的时间
	private static final int RECOMMEND_DESC_DELAY_ANIM_TIME = 500;

	// Placeholder image shown in place of both cards when there is no default data.
	private ImageView mDefaultPic;

	// Every constructor stores the context and creates the handler. The handler drives the timer,
	// the delayed comment text and the play results, so a panel built by any path needs one.
	public RecommendSongRelativeLayout(Context context) {
		super(context);
		this.mContext = context;
		mMyHandler = new MyHandler(this);
	}

	public RecommendSongRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mMyHandler = new MyHandler(this);
	}

	public RecommendSongRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mMyHandler = new MyHandler(this);
	}

	public RecommendSongRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.mContext = context;
		mMyHandler = new MyHandler(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only once inflation is done, so the lookups happen here before the
		// first arrow cycle is posted 100 ms later.
		initView();
		launchAnimation();
	}

	// Each run removes any pending copy of itself before reposting, so only one cycle stays queued
	// even if launchAnimation also posted it. The next run follows 10 * 1000 = 10000 ms later.
	// Each run starts one two-second arrow animation, whose end swaps the cards.
	private Runnable animationRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				stopAnimation();
				startArrowAnimation();
				// mMyHandler is null after releaseHandler, so the cycle stops reposting itself.
				if (mMyHandler != null) {
					mMyHandler.postDelayed(this, 10 * 1000);
				}
			} catch (Throwable e) {
			}
		}
	};

	// Keeps the panel only through a WeakReference so a queued message does not hold a detached
	// panel. Once the panel is collected, handleMessage does nothing.
	private static class MyHandler extends Handler {

		private WeakReference<RecommendSongRelativeLayout> mRecommendSongRelativeLayout;

		public MyHandler(RecommendSongRelativeLayout recommendSongRelativeLayout) {
			mRecommendSongRelativeLayout = new WeakReference<RecommendSongRelativeLayout>(
					recommendSongRelativeLayout);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				final RecommendSongRelativeLayout recommendSongRelativeLayout = mRecommendSongRelativeLayout
						.get();
				if (recommendSongRelativeLayout != null) {
					switch (msg.what) {
					case MSG_GET_SONGLIST_COMPLETED:
						// Any Throwable from this cast, the playback call or the report is caught
						// below and only logged, so the failure ends this message alone.
						recommendSongRelativeLayout.mSongList = (ArrayList<TrackInfoItem>) msg.obj;
						// Starts online playback of the whole fetched list from index 0 with fixed
						// source strings. After a single-song fetch that found no track, the list
						// is empty.
						MusicUtils.playOnlineListAll(GnMusicApp.getInstance(),
								recommendSongRelativeLayout.mSongList, 0,
								"推荐播放", "6");

						// Once playback is started, reports a listen for the current card's item
						// under this server path.
						sendListerOrDelData("/music/acc/listenRecomment?",
								recommendSongRelativeLayout);
						break;
					}
				}
			} catch (Throwable e) {
				LogUtil.i(LOG, "handleMessage()/" + e.toString());
			}
		};
	}

	// Schedules the first arrow cycle 100 ms out. It does nothing after releaseHandler.
	private void launchAnimation() {
		if (mMyHandler != null) {
			mMyHandler.postDelayed(animationRunnable, 100L);
		}
	}

	// Cancels only pending posts of animationRunnable. An arrow animation already running still
	// reaches its end listener and swaps the cards.
	private void stopAnimation() {
		if (mMyHandler != null) {
			mMyHandler.removeCallbacks(animationRunnable);
		}
	}

	// 更新点赞状态
	private void updatePraiseState(final int praise, final TextView likeStr,
			final ImageView likePic) {
		// praise is +1 to like or -1 to unlike. The icon and bean that change are those of the
		// card named by mCurrentView, while the pop and fade run on the likePic and likeStr passed
		// in, so callers pass that same card's widgets. The white theme uses the business
		// drawables; any other theme uses the default pair.
		switch (mCurrentView) {
		case ID_UP_VIEW:
			if (praise > 0) {
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					mLikePicUp
							.setBackgroundResource(R.drawable.business_hit_like);
				} else {
					mLikePicUp.setBackgroundResource(R.drawable.hit_like);

				}
			} else {
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					mLikePicUp.setBackgroundResource(R.drawable.businss_hit);
				} else {
					mLikePicUp.setBackgroundResource(R.drawable.dislike);
				}
			}

			// Stores "1" or "-1". setLikeBg and handleLikePicClick test only for "1", so "-1"
			// reads as not praised.
			mRecommendItemBeanUp.setIsPraise(String.valueOf(praise));

			// getPraises must hold a decimal integer, or parseInt throws NumberFormatException.
			// For example, "4" with praise -1 is stored as "3".
			mRecommendItemBeanUp
					.setPraises(String.valueOf(Integer
							.parseInt(mRecommendItemBeanUp.getPraises())
							+ praise));

			break;
		case ID_DOWN_VIEW:
			if (praise > 0) {
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					mLikePicDown
							.setBackgroundResource(R.drawable.business_hit_like);
				} else {
					mLikePicDown.setBackgroundResource(R.drawable.hit_like);
				}

			} else {
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					mLikePicDown.setBackgroundResource(R.drawable.businss_hit);
				} else {
					mLikePicDown.setBackgroundResource(R.drawable.dislike);
				}

			}
			mRecommendItemBeanDown.setIsPraise(String.valueOf(praise));
			mRecommendItemBeanDown
					.setPraises(String.valueOf(Integer
							.parseInt(mRecommendItemBeanDown.getPraises())
							+ praise));
			break;
		default:
			break;
		}

		// Pop effect: the first scale grows to 115% around the icon's center over 200 ms. The
		// second starts at a 200 ms offset and shrinks back over 100 ms, so the pop lasts 300 ms.
		// AnimationSet(false) lets each child keep its own interpolator.
		ScaleAnimation bigAnimation = new ScaleAnimation(1.0f, 1.15f, 1.0f,
				1.15f, Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		bigAnimation.setDuration(200);
		likePic.setScaleType(ImageView.ScaleType.CENTER);
		bigAnimation.setFillEnabled(true);
		AnimationSet likeAnimation = new AnimationSet(false);
		likeAnimation.addAnimation(bigAnimation);

		ScaleAnimation smallAnimation = new ScaleAnimation(1.15f, 1.0f, 1.15f,
				1.0f, Animation.RELATIVE_TO_SELF, (float) 0.5,
				Animation.RELATIVE_TO_SELF, (float) 0.5);
		smallAnimation.setStartOffset(200);
		smallAnimation.setDuration(100);
		smallAnimation.setFillEnabled(true);
		smallAnimation.setFillBefore(false);
		likeAnimation.addAnimation(smallAnimation);
		likePic.startAnimation(likeAnimation);

		// The count fades out over 200 ms. Without fillAfter it returns to full opacity at the
		// end, at the moment the new text is set.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(200);
		likeStr.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The new count comes from the text on screen, not from the bean. For example, "5"
				// with -1 gives "4"; "1" with -1 gives 0 and shows the like label; and the label,
				// which has no digits, with +1 shows "1".
				if (likeStr.getText().toString().matches("[0-9]+")) {
					int num = Integer.parseInt(likeStr.getText().toString())
							+ praise;
					if (num == 0) {
						likeStr.setText(R.string.recommend_like);
					} else {
						likeStr.setText(String.valueOf(num));
					}

				} else {
					likeStr.setText(String.valueOf(praise));
				}
			}
		});
	}

	// Both cards include the same child layout, so each child is found inside mUp or mDown by the
	// shared ids and is then given an id of its own. onClick tells the two cards apart only by
	// these new ids. Text colors are read from SkinMgr once, here.
	private void initView() {
		mDefaultPic = (ImageView) findViewById(R.id.default_pic);

		mUp = findViewById(R.id.up_view);
		mUserNameUp = (TextView) mUp.findViewById(R.id.user_name);
		mArrowUp = (ImageView) mUp.findViewById(R.id.arrow);
		mCommentUp = (TextView) mUp.findViewById(R.id.comment);
		mSongHeadUp = (ImageView) mUp.findViewById(R.id.song_pic);
		mSongNameUp = (TextView) mUp.findViewById(R.id.song_name);
		mArtistNameUp = (TextView) mUp.findViewById(R.id.artist_name);
		mTimeUp = (TextView) mUp.findViewById(R.id.time);
		mListeningUp = (TextView) mUp.findViewById(R.id.listening_text);
		mLikePicUp = (ImageView) mUp.findViewById(R.id.like_pic);
		mLikeUp = (TextView) mUp.findViewById(R.id.like_text);
		mLikeAreaUp = (LinearLayout) mUp.findViewById(R.id.like);
		mPlayAreaUp = (MusicStyleChangeRelativeLayout) mUp
				.findViewById(R.id.play_area);
		mPlayBtnUp = mUp.findViewById(R.id.play_btn);
		mCommentLayoutUp = (MusicStyleChangeRelativeLayout) mUp
				.findViewById(R.id.commend_area);
		mUserHeadUp = (ImageView) mUp.findViewById(R.id.img_head);

		mUserHeadUp.setId(R.id.recommend_song_up_user_head_id);
		mLikeAreaUp.setId(R.id.recommend_song_up_praise_id);
		mCommentLayoutUp.setId(R.id.recommend_song_up_commend_id);
		mPlayAreaUp.setId(R.id.recommend_song_up_play_id);
		// The play area and the play button share one id, so a tap on either takes the same
		// onClick branch. After setId, findViewById with the layout ids no longer finds these
		// views.
		mPlayBtnUp.setId(R.id.recommend_song_up_play_id);

		// The avatar and the comment area have dedicated listeners; praise and play taps go
		// through this class's onClick.
		mUserHeadUp.setOnClickListener(userInfo_OnClickListener);
		mCommentLayoutUp.setOnClickListener(commend_OnClickListener);

		mLikeAreaUp.setOnClickListener(this);
		mPlayAreaUp.setOnClickListener(this);
		mPlayBtnUp.setOnClickListener(this);

		mUserNameUp.setTextColor(SkinMgr.getInstance()
				.getContentColorFirstOnBackgroud_WhiteBg());
		mCommentUp.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud_WhiteBg());
		mSongNameUp.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud());
		mArtistNameUp.setTextColor(SkinMgr.getInstance()
				.getContentColorSecondaryOnBackgroud());
		mTimeUp.setTextColor(SkinMgr.getInstance()
				.getContentColorSecondaryOnBackgroud());
		mListeningUp.setTextColor(SkinMgr.getInstance()
				.getContentColorSecondaryOnBackgroud());
		mLikeUp.setTextColor(SkinMgr.getInstance()
				.getContentColorFirstOnBackgroud_WhiteBg());

		mDown = findViewById(R.id.down_view);
		mUserNameDown = (TextView) mDown.findViewById(R.id.user_name);
		mArrowDown = (ImageView) mDown.findViewById(R.id.arrow);
		mCommentDown = (TextView) mDown.findViewById(R.id.comment);
		mSongHeadDown = (ImageView) mDown.findViewById(R.id.song_pic);
		mSongNameDown = (TextView) mDown.findViewById(R.id.song_name);
		mArtistNameDown = (TextView) mDown.findViewById(R.id.artist_name);
		mTimeDown = (TextView) mDown.findViewById(R.id.time);
		mListeningDown = (TextView) mDown.findViewById(R.id.listening_text);
		mLikePicDown = (ImageView) mDown.findViewById(R.id.like_pic);
		mLikeTextDown = (TextView) mDown.findViewById(R.id.like_text);
		mLikeAreaDown = (LinearLayout) mDown.findViewById(R.id.like);
		mPlayAreaDown = (MusicStyleChangeRelativeLayout) mDown
				.findViewById(R.id.play_area);
		mPlayBtnDown = mDown.findViewById(R.id.play_btn);
		mCommentLayoutDown = (MusicStyleChangeRelativeLayout) mDown
				.findViewById(R.id.commend_area);
		mUserHeadDown = (ImageView) mDown.findViewById(R.id.img_head);

		// The listen row is looked up on the lower card only. Default data hides it, and fillData
		// for the lower card shows it again.
		mListenAreaDown = (LinearLayout) mDown.findViewById(R.id.listen_area);

		mUserHeadDown.setId(R.id.recommend_song_down_user_head_id);
		mCommentLayoutDown.setId(R.id.recommend_song_down_commend_id);
		mLikeAreaDown.setId(R.id.recommend_song_down_praise_id);
		mPlayAreaDown.setId(R.id.recommend_song_down_play_id);
		mPlayBtnDown.setId(R.id.recommend_song_down_play_id);

		mUserHeadDown.setOnClickListener(userInfo_OnClickListener);
		mCommentLayoutDown.setOnClickListener(commend_OnClickListener);

		mLikeAreaDown.setOnClickListener(this);
		mPlayAreaDown.setOnClickListener(this);
		mPlayBtnDown.setOnClickListener(this);

		mCommentDown.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud_WhiteBg());
		mUserNameDown.setTextColor(SkinMgr.getInstance()
				.getContentColorFirstOnBackgroud_WhiteBg());
		mSongNameDown.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnBackgroud());
		mArtistNameDown.setTextColor(SkinMgr.getInstance()
				.getContentColorSecondaryOnBackgroud());
		mTimeDown.setTextColor(SkinMgr.getInstance()
				.getContentColorSecondaryOnBackgroud());
		mListeningDown.setTextColor(SkinMgr.getInstance()
				.getContentColorSecondaryOnBackgroud());
		mLikeTextDown.setTextColor(SkinMgr.getInstance()
				.getContentColorFirstOnBackgroud_WhiteBg());

	}

	public void startArrowAnimation() {

		// The timer fires from inflation onward, but no arrow runs and no cards swap until a
		// non-empty list has been set.
		if (mRecommendItemBeanList != null && mRecommendItemBeanList.size() > 0) {
			switch (mCurrentView) {
			case ID_UP_VIEW:
				// The flag flips when the arrow ends. For the two seconds of the arrow
				// animation, mCurrentView still names the view on screen, so clicks and
				// praise act on that view's bean, and the later fillData on the incoming one.
				startTranslateAnimation(mArrowUp);
				break;
			case ID_DOWN_VIEW:
				startTranslateAnimation(mArrowDown);
				break;
			default:
				break;
			}
		}
	}

	// 获取歌曲的URL
	private void loadSongPicPath(
			final ArrayList<RecommendItemBean> recommendItemBeanList) {

		// Runs on a new thread because getTrackInfoFromId calls the server. Only song items of
		// type "1" whose target id is not yet cached are fetched. A missing track stores the empty
		// string, while a null small-picture path stores nothing, so that id is tried again on the
		// next load. A throw ends the loop for all remaining items.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					for (int i = 0; i < recommendItemBeanList.size(); i++) {

						long songId = recommendItemBeanList.get(i)
								.getTargetId();

						boolean isContainsKey;
						// The map lock is held only for each lookup and put, not across the server
						// call. getSongPicPath reads under the same lock on the UI thread.
						synchronized (mSongPicPathMap) {
							isContainsKey = mSongPicPathMap.containsKey(songId);
						}
						// 仅仅请求没有的图片
						if (STR_RECOMMEND_TYPE_SONG.equals(recommendItemBeanList
								.get(i).getType())) {
							if (!isContainsKey) {

								String songPicPath = "";

								OnlineMusicServer musicServer = RealServerFactory
										.getOnlineMusicServer();
								final TrackInfoItem trackInfoFromId = musicServer
										.getTrackInfoFromId(songId);
								if (trackInfoFromId != null) {
									songPicPath = trackInfoFromId
											.getSmallPicPath();
								}

								if (songPicPath != null) {
									LogUtil.i(LOG, "songPicPath = "
											+ songPicPath);
									synchronized (mSongPicPathMap) {
										mSongPicPathMap.put(songId, songPicPath);
										LogUtil.i(LOG, "mSongPicPathMap/size = "
												+ mSongPicPathMap.size());
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					LogUtil.i(LOG, "loadSongPicPath() = " + e.toString());
				}
			}
		}).start();

	}

	/**
	 * 箭头两个动画
	 */
	private void startTranslateAnimation(final View arrowView) {
		// The arrow fades to 10% while rising 50 px over 1000 ms. repeatCount 1 plays each child
		// twice, so the set ends after about 2000 ms. It is made visible at the start and hidden
		// at the end, and with fillAfter false it snaps back to its place.
		if (arrowView != null) {
			AnimationSet animation = new AnimationSet(false);
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -50);
			translate.setDuration(1000);
			translate.setRepeatCount(1);
			translate.setFillAfter(false);

			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.1f);
			alphaAnim.setDuration(1000);
			alphaAnim.setRepeatCount(1);
			alphaAnim.setFillAfter(false);

			animation.addAnimation(alphaAnim);
			animation.addAnimation(translate);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					arrowView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (arrowView != null) {
						arrowView.setVisibility(View.INVISIBLE);
						// The arrow that just ran picks the next card: the upper arrow brings the
						// lower card forward and the lower arrow the upper one. startAnimation
						// then fills and swaps.
						mCurrentView = arrowView == mArrowUp ? ID_DOWN_VIEW : ID_UP_VIEW;
						startAnimation();
					}
				}
			});
			arrowView.startAnimation(animation);
		}
	}

	/**
	 * 动画启动函数
	 * */
	public void startAnimation() {

		// Filling must come before the swap so the incoming card already shows its bean as it
		// slides in.
		fillData();

		switch (mCurrentView) {
		case ID_UP_VIEW:
			startRecommendTextAnim(mCommentUp);
			// The first argument slides out and the second slides in, so the card now named by
			// mCurrentView ends in front.
			startExchangeAnimatior(mDown, mUp);
			break;
		case ID_DOWN_VIEW:
			startRecommendTextAnim(mCommentDown);
			startExchangeAnimatior(mUp, mDown);
			break;
		default:
			break;
		}
	}

	// Empties the comment now and sets it 500 ms later, when the 500 ms swap is done, then fades
	// it in over 200 ms. The text comes from the bean of the card that is current when the delay
	// ends. After releaseHandler nothing is posted, so the comment stays empty.
	private void startRecommendTextAnim(final TextView view) {
		if (view != null) {
			view.setText("");

			if (mMyHandler != null) {
				mMyHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							if (mRecommendItemBeanDown != null) {
								switch (mCurrentView) {
								case ID_UP_VIEW:
									view.setText(StringUtil
											.getFormattedStr(mRecommendItemBeanUp
													.getRecomment()));
									AlphaAnimation alphaAnim = new AlphaAnimation(
											0.0f, 1.0f);
									alphaAnim.setDuration(200);
									alphaAnim.setFillAfter(false);
									view.startAnimation(alphaAnim);
									break;
								case ID_DOWN_VIEW:
									view.setText(StringUtil
											.getFormattedStr(mRecommendItemBeanDown
													.getRecomment()));
									AlphaAnimation alphaAnima = new AlphaAnimation(
											0.0f, 1.0f);
									alphaAnima.setDuration(200);
									alphaAnima.setFillAfter(false);
									view.startAnimation(alphaAnima);
									break;
								default:
									break;
								}
							}
						} catch (Throwable e) {
							LogUtil.i(LOG, "startRecommendTextAnim() = "
									+ e.toString());
						}
					}
				}, RECOMMEND_DESC_DELAY_ANIM_TIME);
			}
		}
	}

	// Both animators run for 500 ms at once. The outgoing card fades to 0, shrinks to 90% and
	// moves up by dip2px(49) + 120 px. The incoming card starts at 90% size, dip2px(98) px lower
	// and fully opaque, then grows into place. If dip2px(49) gave 98, the outgoing distance would
	// be 98 + 120 = 218 px.
	private void startExchangeAnimatior(View out, View in) {

		int inTranslationYDistance = DisplayUtils.dip2px(mContext, 98);
		int outTranslationYDistance = DisplayUtils.dip2px(mContext, 49) + 120;

		// 淡出
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f,
				0f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 1f,
				0.9f);
		PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1f,
				0.9f);
		PropertyValuesHolder pvhT = PropertyValuesHolder.ofFloat(
				"translationY", 0, -outTranslationYDistance);
		ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(out, pvhX,
				pvhY, pvhZ, pvhT);
		oa1.setInterpolator(new DecelerateInterpolator());
		oa1.setDuration(500).start();

		// 淡入
		PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("alpha", 1f,
				1f);
		PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleX",
				0.9f, 1f);
		PropertyValuesHolder pvhZ2 = PropertyValuesHolder.ofFloat("scaleY",
				0.9f, 1f);
		PropertyValuesHolder pvhT2 = PropertyValuesHolder.ofFloat(
				"translationY", inTranslationYDistance, 0);
		ObjectAnimator oa2 = ObjectAnimator.ofPropertyValuesHolder(in, pvhX2,
				pvhY2, pvhZ2, pvhT2);
		oa2.setInterpolator(new AccelerateDecelerateInterpolator());
		oa2.setDuration(500).start();
	}

	// Fills only the card named by mCurrentView; a null bean leaves that card as it was. A song
	// item takes its cover from mSongPicPathMap, which gives null until loadSongPicPath has stored
	// the path. A song list uses its own picture and the song-list label.
	private void fillData() {
		switch (mCurrentView) {
		case ID_UP_VIEW:
			if (mRecommendItemBeanUp != null) {
				ImageLoader
						.getInstance()
						.displayImage(
								mRecommendItemBeanUp.getUserPic(),
								mUserHeadUp,
								ImageLoaderOptions
										.getInstance()
										.getRoundedPicImageLoaderOptionsForRecommendSongUser());

				if (STR_RECOMMEND_TYPE_SONG.equals(mRecommendItemBeanUp
						.getType())) {
					ImageLoader.getInstance().displayImage(
							getSongPicPath(mRecommendItemBeanUp
									.getTargetId()),
							mSongHeadUp,
							ImageLoaderOptions.getInstance()
									.getRoundedPicImageLoaderOptionsForSong());
					mArtistNameUp.setText(mRecommendItemBeanUp.getArtist());

				} else {
					ImageLoader
							.getInstance()
							.displayImage(
									mRecommendItemBeanUp.getSongListPic(),
									mSongHeadUp,
									ImageLoaderOptions
											.getInstance()
											.getRoundedPicImageLoaderOptionsForSong());
					mArtistNameUp.setText(STR_RECOMMEND_SONGBOARD);

				}

				setPraisePic(mLikePicUp);

				mUserNameUp.setText(mRecommendItemBeanUp.getUserNickName());
				mSongNameUp.setText(mRecommendItemBeanUp.getTargetName());
				mTimeUp.setText(mRecommendItemBeanUp.getCreaeTime());
				mListeningUp.setText("" + mRecommendItemBeanUp.getListeners());

				// Zero or fewer praises show the like label instead of a number: "0" shows the
				// label, "7" shows 7. Non-numeric text makes parseInt throw.
				if (Integer.parseInt(mRecommendItemBeanUp.getPraises()) <= 0) {
					mLikeUp.setText(R.string.recommend_like);
				} else {
					mLikeUp.setText(mRecommendItemBeanUp.getPraises());
				}

			}
			break;
		case ID_DOWN_VIEW:
			if (mRecommendItemBeanDown != null) {
				// Shown here because setDefaultRecommendBeanDataAndFillData hides it with GONE.
				mListenAreaDown.setVisibility(View.VISIBLE);

				ImageLoader
						.getInstance()
						.displayImage(
								mRecommendItemBeanDown.getUserPic(),
								mUserHeadDown,
								ImageLoaderOptions
										.getInstance()
										.getRoundedPicImageLoaderOptionsForRecommendSongUser());

				if (STR_RECOMMEND_TYPE_SONG.equals(mRecommendItemBeanDown
						.getType())) {
					ImageLoader.getInstance().displayImage(
							getSongPicPath(mRecommendItemBeanDown
									.getTargetId()),
							mSongHeadDown,
							ImageLoaderOptions.getInstance()
									.getRoundedPicImageLoaderOptionsForSong());

					mArtistNameDown.setText(mRecommendItemBeanDown.getArtist());

				} else {

					ImageLoader
							.getInstance()
							.displayImage(
									mRecommendItemBeanDown.getSongListPic(),
									mSongHeadDown,
									ImageLoaderOptions
											.getInstance()
											.getRoundedPicImageLoaderOptionsForSong());

					mArtistNameDown.setText(STR_RECOMMEND_SONGBOARD);
				}

				setPraisePic(mLikePicDown);

				mUserNameDown.setText(mRecommendItemBeanDown.getUserNickName());
				mSongNameDown.setText(mRecommendItemBeanDown.getTargetName());
				LogUtil.i(LOG, "mArtistNameDown = "
						+ mRecommendItemBeanDown.getArtist());
				mTimeDown.setText(mRecommendItemBeanDown.getCreaeTime());
				mListeningDown
						.setText("" + mRecommendItemBeanDown.getListeners());

				if (Integer.parseInt(mRecommendItemBeanDown.getPraises()) <= 0) {
					mLikeTextDown.setText(R.string.recommend_like);
				} else {
					mLikeTextDown.setText(mRecommendItemBeanDown.getPraises());
				}
			}
			break;
		}

		mLikeAreaUp.setVisibility(View.VISIBLE);
	}

	// Reads under the same lock the loader thread writes with. It returns null for an id not
	// fetched yet.
	private String getSongPicPath(long songId) {
		synchronized (mSongPicPathMap) {
			return mSongPicPathMap.get(songId);
		}
	}

	// Chooses the bean by mCurrentView, not by the view passed in, so callers pass the icon of the
	// current card.
	private void setPraisePic(ImageView v) {
		switch (mCurrentView) {
		case ID_UP_VIEW:
			setLikeBg(v, mRecommendItemBeanUp);
			break;
		case ID_DOWN_VIEW:
			setLikeBg(v, mRecommendItemBeanDown);
			break;
		default:
			break;
		}
	}

	private void setLikeBg(final ImageView v,
			final RecommendItemBean recommendItemBean) {
		// Only "1" counts as praised. getIsPraise must not be null, since equals is called on it.
		if (recommendItemBean.getIsPraise().equals("1")) {
			if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
				v.setBackgroundResource(R.drawable.business_hit_like);
			} else {
				v.setBackgroundResource(R.drawable.hit_like);
			}
		} else {
			if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
				v.setBackgroundResource(R.drawable.businss_hit);
			} else {
				v.setBackgroundResource(R.drawable.dislike);
			}
		}
	}

	// Accepts data only when total is above 0 and the list holds at least two beans; otherwise the
	// earlier beans stay. The cards are not refilled here, so the new beans appear as the next
	// arrow cycle fills each card.
	public void setRecommendBeanData(RecommendBean recommendBean) {
		if (recommendBean != null) {
			if (recommendBean.getTotal() > 0) {
				mRecommendItemBeanList = recommendBean
						.getRecommendItemBeanList();

				if (mRecommendItemBeanList != null
						&& mRecommendItemBeanList.size() > 1) {
					mRecommendItemBeanUp = mRecommendItemBeanList.get(0);
					mRecommendItemBeanDown = mRecommendItemBeanList.get(1);
					loadSongPicPath(mRecommendItemBeanList);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The ids here are those set in initView. A play tap on either card acts on the current
		// card's bean: it opens the song list screen for list items, then plays, using the tapped
		// card's button as the fly animation's start. A praise tap is passed on only when
		// ClickUtils does not report it as coming too soon after the last one.
		switch (v.getId()) {
		case R.id.recommend_song_up_play_id:
			switch (mCurrentView) {
			case ID_UP_VIEW:
				if (mRecommendItemBeanUp != null) {
					enterSongListActivity(String.valueOf(mRecommendItemBeanUp
							.getTargetId()));
				}
				break;
			case ID_DOWN_VIEW:
				if (mRecommendItemBeanDown != null) {
					enterSongListActivity(String.valueOf(mRecommendItemBeanDown
							.getTargetId()));
				}
				break;
			default:
				break;
			}
			handlePlayClick(mPlayBtnUp);
			break;
		case R.id.recommend_song_down_play_id:
			switch (mCurrentView) {
			case ID_UP_VIEW:
				if (mRecommendItemBeanUp != null) {
					enterSongListActivity(String.valueOf(mRecommendItemBeanUp
							.getTargetId()));
				}

				break;
			case ID_DOWN_VIEW:
				if (mRecommendItemBeanDown != null) {
					enterSongListActivity(String.valueOf(mRecommendItemBeanDown
							.getTargetId()));
				}
				break;
			default:
				break;
			}
			handlePlayClick(mPlayBtnDown);
			break;
		case R.id.recommend_song_down_praise_id:
			if (!ClickUtils.isFastDoubleClick(200)) {
				handleLikePicClick();
			}
			break;
		case R.id.recommend_song_up_praise_id:
			if (!ClickUtils.isFastDoubleClick(200)) {
				handleLikePicClick();
			}
			break;
		}
	}

	// Opens the song list screen only for items whose type is not "1". A song item does nothing
	// here and is only played by handlePlayClick. The id string is turned back into a long for the
	// SongList.
	private void enterSongListActivity(final String id) {
		switch (mCurrentView) {
		case ID_UP_VIEW:
			if (mRecommendItemBeanUp != null) {
				if (!STR_RECOMMEND_TYPE_SONG.equals(mRecommendItemBeanUp
						.getType())) {

					SongList songList = new SongList(
							StringUtil.transeStringToLong(id), null, null,
							null, null, 1);

					Intent intent = JumpItentUtil
							.getJumpToSongListActivityIntent(mContext, false,
									songList);

					mContext.startActivity(intent);
				}
			}
			break;
		case ID_DOWN_VIEW:
			if (mRecommendItemBeanDown != null) {
				if (!STR_RECOMMEND_TYPE_SONG.equals(mRecommendItemBeanDown
						.getType())) {
					SongList songList = new SongList(
							StringUtil.transeStringToLong(id), null, null,
							null, null, 1);
					Intent intent = JumpItentUtil
							.getJumpToSongListActivityIntent(mContext, false,
									songList);

					mContext.startActivity(intent);
				}
			}
			break;
		}
	}

	private void handlePlayClick(final View v) {
		LogUtil.d(LOG,
				"=================================================play_click");
		// The play work is queued through NetworkGuard inside an OnPlayMusicNoWlanCallback, so it
		// runs only as those classes allow. The button's screen position is read when the work
		// runs and becomes the start point of the fly animation on the top activity.
		NetworkGuard.getInstance().enqueueNetworkAction(
				new OnPlayMusicNoWlanCallback(new Runnable() {

					@Override
					public void run() {
						int[] start_location = new int[2];
						v.getLocationOnScreen(start_location);

						PlayAnimationutil.doAnim(start_location, GnMusicApp
								.getInstance().getTopActivity());

						playAllSong();
					}
				}));

	}

	/*
	 * 播放全部
	 */
	private void playAllSong() {
		LogUtil.d(LOG,
				"=================================================play_OnClickListener");
		// A song item is fetched as a single track; any other type is loaded as a whole song list
		// by its target id. Both results come back as MSG_GET_SONGLIST_COMPLETED.
		switch (mCurrentView) {
		case ID_UP_VIEW:
			if (mRecommendItemBeanDown != null) {
				if (mRecommendItemBeanUp.getType().equals(
						STR_RECOMMEND_TYPE_SONG)) {
					getSongTrackInfoItem();
				} else {
					getTheBoardSongs(mRecommendItemBeanUp.getTargetId());
				}
			}
			break;
		case ID_DOWN_VIEW:
			if (mRecommendItemBeanDown != null) {
				if (mRecommendItemBeanDown.getType().equals(
						STR_RECOMMEND_TYPE_SONG)) {
					getSongTrackInfoItem();
				} else {
					getTheBoardSongs(mRecommendItemBeanDown.getTargetId());
				}
			}
			break;
		}
	}

	private void getSongTrackInfoItem() {
		// Created on the calling thread and filled on the worker. The bean is picked by
		// mCurrentView as read when the worker runs, and a null track sends an empty list.
		final List<TrackInfoItem> songList = new ArrayList<TrackInfoItem>();
		new Thread() {
			@Override
			public void run() {
				LogUtil.d(LOG, "===================getSongTrackInfoItem");
				TrackInfoItem trackItem = null;
				OnlineMusicServer musicServer = RealServerFactory
						.getOnlineMusicServer();
				switch (mCurrentView) {
				case ID_UP_VIEW:
					trackItem = musicServer
							.getTrackInfoFromId(mRecommendItemBeanUp
									.getTargetId());
					break;
				case ID_DOWN_VIEW:
					trackItem = musicServer
							.getTrackInfoFromId(mRecommendItemBeanDown
									.getTargetId());
					break;
				}
				if (trackItem != null) {
					songList.add(trackItem);
				}

				// Copying the field to a local keeps a releaseHandler call between the check and
				// the send from nulling it. removeMessages drops an earlier undelivered result so
				// only the newest list gets played.
				final MyHandler handler = mMyHandler;
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.obj = songList;
					message.what = MSG_GET_SONGLIST_COMPLETED;
					handler.removeMessages(MSG_GET_SONGLIST_COMPLETED);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void getTheBoardSongs(final long id) {
		new Thread() {
			@Override
			public void run() {
				LogUtil.d(LOG, "===================getTheBoardSongs");
				// BoardHelper loads the list's songs from the server on this worker thread. Its
				// result is sent as it is, null included.
				List<TrackInfoItem> list = BoardHelper
						.getAllSongBySongListIdFromServer(String.valueOf(id));

				final MyHandler handler = mMyHandler;
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.obj = list;
					message.what = MSG_GET_SONGLIST_COMPLETED;
					handler.removeMessages(MSG_GET_SONGLIST_COMPLETED);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * 点赞功能
	 * */
	@SuppressLint("ShowToast")
	private void handleLikePicClick() {
		LogUtil.i(LOG, "==============handleLikePicClick()");
		// Praise needs a logged-in account; without one only a toast is shown. The card changes at
		// once through updatePraiseState, then the praise is sent on a worker thread. A failed
		// send is only printed and the card keeps its new state.
		if (!Loginer.getInstance().isAccountLogin()) {
			ToastUtils.showToast(R.string.no_login);
		} else {

			switch (mCurrentView) {
			case ID_UP_VIEW:
				if (mRecommendItemBeanUp != null) {
					int praise = -1;
					// Toggle: a bean whose isPraise is "1" gets -1 (unlike); any other value gets
					// +1 (like).
					if (mRecommendItemBeanUp.getIsPraise().equals("1")) {
						praise = -1;
					} else {
						praise = 1;
					}

					updatePraiseState(praise, mLikeUp, mLikePicUp);

					final int praiseValue = praise;
					new Thread() {
						public void run() {
							try {
								// The worker reads mRecommendItemBeanUp when it runs and sends its
								// id with the user id and secret stored in MusicPreference.
								RecommendUtil.praiseRecomment(mContext,
										mRecommendItemBeanUp.getId(),
										praiseValue,
										MusicPreference.getUId(mContext),
										MusicPreference.getUserSecret(mContext));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

				break;
			case ID_DOWN_VIEW:
				if (mRecommendItemBeanDown != null) {
					int praise = -1;
					if (mRecommendItemBeanDown.getIsPraise().equals("1")) {
						praise = -1;
					} else {
						praise = 1;
					}
					updatePraiseState(praise, mLikeTextDown, mLikePicDown);
					final int praiseValue = praise;
					new Thread() {
						public void run() {
							try {
								// Same send as for the upper card, with the lower card's bean read
								// when the worker runs.
								RecommendUtil.praiseRecomment(mContext,
										mRecommendItemBeanDown.getId(),
										praiseValue,
										MusicPreference.getUId(mContext),
										MusicPreference.getUserSecret(mContext));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
				break;
			}
		}
	}

	public void setDefaultRecommendBeanDataAndFillData(
			RecommendBean defaultRecommendBean) {

		// getRecommendItemBeanList must not return null here, since its size is read before the
		// later null check. The upper card is filled right away, comment text included, because no
		// swap has run yet to fill it.
		if (defaultRecommendBean != null
				&& defaultRecommendBean.getRecommendItemBeanList().size() > 0) {

			mDefaultPic.setVisibility(View.INVISIBLE);

			mUp.setVisibility(View.VISIBLE);
			mDown.setVisibility(View.VISIBLE);

			// Hidden here; fillData for the lower card shows it again.
			mListenAreaDown.setVisibility(View.GONE);

			mRecommendItemBeanList = defaultRecommendBean
					.getRecommendItemBeanList();

			if (mRecommendItemBeanList != null
					&& mRecommendItemBeanList.size() > 0) {
				mRecommendItemBeanUp = mRecommendItemBeanList.get(0);
				// With a single bean, mRecommendItemBeanDown keeps its earlier value, which is
				// null on the first call.
				if (mRecommendItemBeanList.size() > 1) {
					mRecommendItemBeanDown = mRecommendItemBeanList.get(1);
				}
			}

			if (mRecommendItemBeanUp != null) {
				loadSongPicPath(mRecommendItemBeanList);

				// Unlike in fillData, the avatar here uses the loader's default options and is
				// skipped when the URL is null.
				if (mRecommendItemBeanUp.getUserPic() != null) {
					ImageLoader.getInstance().displayImage(
							mRecommendItemBeanUp.getUserPic(), mUserHeadUp);
				}

				if (STR_RECOMMEND_TYPE_SONG.equals(mRecommendItemBeanUp
						.getType())) {

					ImageLoader.getInstance().displayImage(
							getSongPicPath(mRecommendItemBeanUp
									.getTargetId()),
							mSongHeadUp,
							ImageLoaderOptions.getInstance()
									.getRoundedPicImageLoaderOptionsForSong());

					mArtistNameUp.setText(mRecommendItemBeanUp.getArtist());
				} else {
					ImageLoader
							.getInstance()
							.displayImage(
									mRecommendItemBeanUp.getSongListPic(),
									mSongHeadUp,
									ImageLoaderOptions
											.getInstance()
											.getRoundedPicImageLoaderOptionsForRecommendSongUser());
					mArtistNameUp.setText(STR_RECOMMEND_SONGBOARD);
				}

				setPraisePic(mLikePicUp);

				mUserNameUp.setText(mRecommendItemBeanUp.getUserNickName());

				mCommentUp
						.setText(StringUtil
								.getFormattedStr(mRecommendItemBeanUp
										.getRecomment()));

				mSongNameUp.setText(mRecommendItemBeanUp.getTargetName());

				mTimeUp.setText(mRecommendItemBeanUp.getCreaeTime());
				mListeningUp
						.setText("" + mRecommendItemBeanUp.getListeners());

				if (Integer.parseInt(mRecommendItemBeanUp.getPraises()) <= 0) {
					mLikeUp.setText(R.string.recommend_like);
				} else {
					mLikeUp.setText(mRecommendItemBeanUp.getPraises());
				}

				mLikeAreaUp.setVisibility(View.VISIBLE);

			}
		} else {
			// Null or empty default data shows the placeholder and hides both cards. The list and
			// beans keep their earlier values.
			LogUtil.i(LOG, "------------------第一次启动，本地没有数据，设置默认背景");
			mDefaultPic.setVisibility(View.VISIBLE);

			mUp.setVisibility(View.INVISIBLE);
			mDown.setVisibility(View.INVISIBLE);
		}
	}

	/*
	 * 向服务器上报推荐数据的收听或删除
	 */
	private static void sendListerOrDelData(final String location,
			final RecommendSongRelativeLayout recommendSongRelativeLayout) {
		// The reported id comes from the bean of the current view.
		final int id = recommendSongRelativeLayout.mCurrentView == ID_UP_VIEW ? recommendSongRelativeLayout.mRecommendItemBeanUp
				.getId() : recommendSongRelativeLayout.mRecommendItemBeanDown
				.getId();
		// The card kind is captured on the UI thread before the worker starts. Any value other
		// than the two card ids leaves isOk false.
		final int viewType = recommendSongRelativeLayout.mCurrentView;
		new Thread() {
			public void run() {
				try {
					boolean isOk = false;
					Context context = GnMusicApp.getInstance();
					switch (viewType) {
					case ID_UP_VIEW:
						isOk = RecommendUtil.sendDelOrListen(context, id,
								location, MusicPreference.getUId(context),
								MusicPreference.getUserSecret(context));
						break;
					case ID_DOWN_VIEW:
						isOk = RecommendUtil.sendDelOrListen(context, id,
								location, MusicPreference.getUId(context),
								MusicPreference.getUserSecret(context));
						break;
					}
					Log.d(LOG, "report song play isOk = " + isOk);
				} catch (Exception e) {
					Log.d(LOG, "e == " + e);
				}
			}
		}.start();
	}

	/**
	 * 释放Handler
	 * */
	public void releaseHandler() {
		// Removes every pending post and message on the handler: the timer runnable, the delayed
		// comment text and any undelivered play result. It then nulls the field, and every site
		// that later posts or sends checks for null, so the panel stops cycling and a later play
		// result is dropped. The handler is never recreated, so cycling cannot restart on this
		// panel.
		if (mMyHandler != null) {
			mMyHandler.removeCallbacksAndMessages(null);
			mMyHandler = null;
		}
	}

	private View.OnClickListener userInfo_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Another user's profile is blocked with a short toast (duration 0) when the bean's
			// getIv() is "0"; the logged-in user's own profile always opens. The profile screen
			// gets "entry" = "other" and that user's id.
			switch (mCurrentView) {
			case ID_UP_VIEW:
				if (mRecommendItemBeanUp != null) {

					if (mRecommendItemBeanUp.getIv().equals("0")
							&& !mRecommendItemBeanUp.getUserId().equals(
									MusicPreference.getUId(GnMusicApp
											.getInstance()))) {
						Toast.makeText(
								GnMusicApp.getInstance(),
								getResources().getString(
										R.string.not_be_allowed_visite), 0)
								.show();
					} else {
						Intent intent = new Intent();
						// FLAG_ACTIVITY_NEW_TASK lets the start work even when mContext is not an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("entry", "other");
						intent.putExtra("other_id",
								mRecommendItemBeanUp.getUserId());
						intent.setClass(mContext, UserInfoActivity.class);
						mContext.startActivity(intent);
					}
				}
				break;
			case ID_DOWN_VIEW:
				if (mRecommendItemBeanDown != null) {

					if (mRecommendItemBeanDown.getIv().equals("0")
							&& !mRecommendItemBeanDown.getUserId().equals(
									MusicPreference.getUId(GnMusicApp
											.getInstance()))) {
						Toast.makeText(
								GnMusicApp.getInstance(),
								getResources().getString(
										R.string.not_be_allowed_visite), 0)
								.show();
					} else {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("entry", "other");
						intent.putExtra("other_id",
								mRecommendItemBeanDown.getUserId());
						intent.setClass(mContext, UserInfoActivity.class);
						mContext.startActivity(intent);
					}

				}
				break;

			}
		}
	};

	private View.OnClickListener commend_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The like list opens only when a user secret is stored. Otherwise a long toast
			// (duration 1) is shown. If the shown view's bean is null, the screen starts without an
			// "id" extra.
			if (!MusicPreference.getUserSecret(mContext).equals("")) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from", "Details");
				intent.setClass(mContext, RecommendLikeNameActiviry.class);
				switch (mCurrentView) {
				case ID_UP_VIEW:
					if (mRecommendItemBeanUp != null) {
						intent.putExtra("id", mRecommendItemBeanUp.getId());
					}
					break;
				case ID_DOWN_VIEW:
					if (mRecommendItemBeanDown != null) {
						intent.putExtra("id", mRecommendItemBeanDown.getId());
					}
					break;
				default:
					break;
				}
				mContext.startActivity(intent);
			} else {
				// Duration 1 is the long toast length.
				Toast.makeText(GnMusicApp.getInstance(), R.string.see_details,
						1).show();
			}
		}
	};

}
