/*
 * Runs the app's main screen: a banner gallery of operation items, three song-list cards, three
 * chart cards, shortcut buttons and a set of start-up background checks. onCreate builds the
 * views, registers broadcast receivers and starts worker threads. Those threads return results to
 * the UI thread through mHandler for board lists and mBannerHandler for banner pictures, which
 * rebind the cards or rebuild the gallery pages. Banner state is held in mBanner, mBannerViews and
 * mBitmaps, which makeBannerPage keeps aligned by index, while mCurrentBanner marks the page the
 * fade animations act on. AutoSlideRunnable is posted in onResume and removed in onPause; each
 * tick fades the current page out and selects the next one, whose selection listener fades it in.
 * The CUCC proxy, traffic-package and activation logic depends on AppConfig flags, network state
 * and dates saved in MusicPreference.
 */
package com.android.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.music.adapters.SpreadAdapter;
import com.android.music.musiccover.StringUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.CUCCMusic;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.songboard.AbsInterceptGprs;
import com.android.music.jumpmanage.OperationItem;
import com.android.music.textchain.TextChainJumpManager;
import com.android.music.unicom.SharedPreferenceUtils;
import com.android.music.utils.DownloadBitmapUtils;
import com.android.music.utils.FeedbackUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineContentStore;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.XmlHelper;
import com.android.music.view.BannerGallery;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.android.music.view.SongListItemLayout;
import com.android.music.view.TopListItemLayout;
import com.obtatec.appupgrade.common.FactoryAppUpgrade;
import com.youju.statistics.YouJuAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MusicMainActivity extends MusicBaseActivity {
	
	private final static String LOG_TAG = "MusicMainActivity";
	/**
	 * Set in onServiceConnected and cleared on disconnect; mTrackListListener refreshes the
	 * now-playing bar only while it is non-null.
	 */
	private IMediaPlaybackService mService = null;
	private List<TopListItemLayout> mTopBoards;
	/**
	 * Chart entries bound by index to mTopBoards; filled from cache or XML defaults, then replaced
	 * in place by loadNewBillBoardListCompleted.
	 */
	private ArrayList<BoardItem> mBillBoardList;
	private List<SongListItemLayout> mSongBooks;
	/**
	 * Song-list entries bound by index to mSongBooks; MainBoardPlayControlEvent.getBoardList
	 * returns this same list, so the play controls see what the cards show.
	 */
	private ArrayList<BoardItem> mSongBoardList;
	private MusicStyleChangeRelativeLayout  mMSCRL_AllSong;//ALLSONG
	private MusicStyleChangeRelativeLayout  mMSCRL_Mine;//MY
	private MusicStyleChangeRelativeLayout  mMSCRL_Folder;//FOLDERS
	private MusicStyleChangeRelativeLayout  mMSCRL_More;//More
	private ImageButton mIB_Search;
	private TextView mBT_SLMore;
	private TextView mTV_TLMore;
	
	private BannerGallery mGallery;	//gallery按钮
	private SpreadAdapter mSpreadAdapter;
	private TabWidget mSpreadMark;

	/**
	 * Index of the banner page the animators act on; set from the selected gallery id and reset to
	 * 0 by the update listeners whenever it runs past mBannerViews.
	 */
	private int mCurrentBanner = 0;	
	/**
	 * Banner currently shown; its items supply click targets, background colours and the page
	 * count.
	 */
	private Banner mBanner;
	
	/**
	 * Message codes for mHandler, also passed to removeMessages so only the newest result of each
	 * kind stays queued.
	 */
	private static final int LOAD_NEW_SONG_BOARD_LIST = 0;
	private static final int LOAD_NEW_BILL_BOARD_LIST = 1;
	
	/**
	 * Delay in milliseconds between AutoSlideRunnable ticks.
	 */
	private static final int BANNER_GALLERY_SLIDE_TIME = 10*1000;
	/**
	 * Config endpoints for initServerSwitch; the first is used when
	 * OnlineUtil.readCommunicationEnvironment returns true, the second otherwise.
	 */
	private static final String SERVER_SWITCH_HTTP = "http://music.vendor.example/common/api/config.do";
	private static final String TEST_SERVER_SWITCH_HTTP = "http://t-music.vendor.example/common/api/config.do";

	/**
	 * Page views and their decoded pictures; makeBannerPage pairs them by index, and recycleBitmap
	 * recycles every bitmap and empties the list.
	 */
	private ArrayList<ImageView> mBannerViews = new ArrayList<ImageView>();
	private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	/**
	 * Set in onDestroy before the bitmaps are recycled, so banner runnables that
	 * RequestBannerThread posts later recycle their own bitmap instead of adding it.
	 */
	private boolean mDestroyed = false;
	
	private MainBoardPlayControlEvent mMainBoardPlayControlEvent;
	
	protected AutoSlideRunnable mGalleryAutoSlide;
	private MusicUtils.ServiceToken mToken;
	/**
	 * Selects the animation style in startGalleryAnim; the GALLERY_ANIM_ constants below are its
	 * values.
	 */
	private int mCurrentAnim = 0;
	private static final int GALLERY_ANIM_NORMAL = 0;
	private static final int GALLERY_ANIM_X = 1;
	private static final int GALLERY_ANIM_Y = 2;
	private static final int GALLERY_ANIM_TRAN = 3;
	
	private TextChainJumpManager mManager;
	
	private boolean showRedPoint = false;
	
	/**
	 * isOpenActivateUser gates runCUCCActivateInterface; CUCC_ACTIVATE_TIMES_MAX caps the
	 * activation counter kept by saveActivateInfo and checked by isNeedActivateUser.
	 */
	private static final boolean isOpenActivateUser = true;
    private static final int CUCC_ACTIVATE_TIMES_MAX = 2;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features must be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.musicmainlayout);

		// Built before initView because initSongBooksView hands it to each song-list card;
		// mRefreshUi makes its refresh callbacks redraw those cards.
		mMainBoardPlayControlEvent = new MainBoardPlayControlEvent(this);
		mMainBoardPlayControlEvent.setRefreshUiListener(mRefreshUi);

    // init status.
    initDisplayInfo();
  
		// initialize UI
		initView();

		// initialize broadcast receivers.
		initRegisterReceive();

		// refresh information panel.
		refreshOnlineZoneDirectlyIfInWLAN();
		
		// for third Apps
		getAppRecommendVersion();
		
		// get unique code to set push service at server side.
		registerPushRid();
    // get userFeedback
    FeedbackUtils.getUserFeedback(this);
    
    //for storage card dismount.
    preJudgeSdMount();  
		
		// Turns on both statistics flags in AppConfig and turns off the statistics agent's
		// improvement-plan association.
		AppConfig.getInstance().setUmengStatics(true);
		AppConfig.getInstance().setYujuStatics(true);
        YouJuAgent.setAssociateUserImprovementPlan(getApplication(), false);
        
        checkUpgradeInfo();
        
        initCUCCTraficPkgNumber();
        
        // initServerSwitch does its request on a worker thread, so the dialog check right after
        // reads whatever traffic-bag switch AppConfig holds at that moment.
        initServerSwitch();
        
        showCUCCTrafficBagAlertDialog();
        
        runCUCCActivateInterface();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the card layouts, then unregisters the three receivers registered in onCreate.
		destroyView();
		unRegisterAllReceivers();
    FactoryAppUpgrade.destoryGnAppUpgrade();
    MusicUtils.saveCurrentArtist(this, null);
    // mDestroyed is set before recycleBitmap, so any banner runnable still queued drops its bitmap
    // rather than adding it to a list that is no longer recycled.
    mDestroyed = true;
    recycleBitmap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a change made on another screen shows up when the user
		// returns.
		showRedPoint = SharedPreferenceUtils.showRedPoint(this);
		ImageView redpoint = (ImageView)findViewById(R.id.show_redpoint);
		redpoint.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
		MusicUtils.updateNowPlaying(this, true);
		// startbywidget marks launches from the widget, which get their own enter and exit
		// transition.
		boolean bFromWidget = getIntent().getBooleanExtra("startbywidget", false);
		if (bFromWidget) {
			overridePendingTransition(R.anim.launcher_to_app_enter, R.anim.launcher_to_app_exit);
		}
		
		// Flags set in OnlineContentStore make each card group rebuild once from cache; each flag
		// is cleared right away, so the next resume skips the reload.
		if (OnlineContentStore.getInstance().getIsSongBoardRefreshed()) {
			initSongBooks();
			OnlineContentStore.getInstance().setIsSongBoardRefreshed(false);
		}
		if (OnlineContentStore.getInstance().getIsBillBoardRefreshed()) {
			initTopBoards();
			OnlineContentStore.getInstance().setIsBillBoardRefreshed(false);
		}
		
		refreshSongBooksView();
		
		// Starts the auto-slide chain; AutoSlideRunnable reposts itself, and onPause removes it,
		// so slides run only while the screen is in the foreground.
		mGalleryAutoSlideHandler.postDelayed(mGalleryAutoSlide, BANNER_GALLERY_SLIDE_TIME);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mGalleryAutoSlideHandler.removeCallbacks(mGalleryAutoSlide);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MusicUtils.unbindFromService(mToken);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Binding in onStart and releasing the token in onStop keeps the playback service bound
		// only while the activity is started; mServiceConnection fills mService once the bind
		// completes.
		mToken = MusicUtils.bindToService(this, mServiceConnection);
	}

	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Play/pause broadcasts redraw the song-list cards' state and the now-playing bar.
	 */
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "action ==" + intent.getAction());
			refreshSongBooksView();
			MusicUtils.updateNowPlaying(MusicMainActivity.this, true);
		}
	};
	
	/**
	 * Metadata, queue and refresh-bar broadcasts update the now-playing bar, but only after the
	 * service has connected.
	 */
	private BroadcastReceiver mTrackListListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(LOG_TAG, "action ==" + intent.getAction());
			if (mService != null) {
				MusicUtils.updateNowPlaying(MusicMainActivity.this, true);
			}
		}
	};
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IMediaPlaybackService.Stub.asInterface(service);
			
			MusicUtils.updateNowPlaying(MusicMainActivity.this, true);
		}
		
	};
	
	/**
	 * On each connectivity change, mobile data with a CUCC card enables the CUCC proxy and, when
	 * OnlineUtil reports CUCC in use, re-reads the free number. Any non-mobile state disables the
	 * proxy. Mobile data without a card leaves the proxy as it was.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(LOG_TAG, "mNetworkStateReceiver in musicCenter:" + action);
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetworkUtil.isMobileConnected(context)) {
					if (AppConfig.getInstance().hasCUCCCard()) {
						CUCCMusic.enableProxy();
						if (OnlineUtil.isUsingCUCCAndMobileConnected(MusicMainActivity.this)) {
							startGetCUCCNumberThread();
						}
					}
				}else {
					CUCCMusic.disableProxy();
				}
			}
		}
	};

	  /**
	   * 进行Banner初始化
	   */
	private void initGallery() {
		// Created here so onResume always finds a runnable to post.
		mGalleryAutoSlide = new AutoSlideRunnable();
		mGallery = (BannerGallery)findViewById(R.id.spread_gallery);
		mSpreadMark =(TabWidget)findViewById(R.id.spread_mark);
		mSpreadAdapter = new SpreadAdapter(mBannerViews);
		mGallery.setAdapter(mSpreadAdapter);
		
		// Fills mBanner, mBannerViews and mBitmaps, either from defaults plus a background request
		// or from the cached banner.
		relateDataToGallery();
				
		mGallery.setSelection(0);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
				// Selecting a page hides every page (image alpha 0) and fades the selected one in
				// over one second; the gallery id indexes both mBannerViews and mBanner.items.
				mCurrentBanner = (int)id;
				for (int i=0;i<mBannerViews.size();i++) {
					mBannerViews.get(i).setAlpha(0);
				}
				
				startGalleryAnim(true);
				try{
					Log.i(LOG_TAG, "initGallery id="+id);
					// Any Throwable from setCurrentTab, such as an id beyond the marks built by
					// resetSpreadMark, is only logged.
					mSpreadMark.setCurrentTab((int)id);
				}catch(Throwable t){
					Log.i(LOG_TAG, "initGallery t="+t.toString());
				}
				
				// Set background color.
				setViewBgColor((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * Screen size in pixels from initDisplayInfo; the X-slide and scale animations use
	 * mScreenWidth, and both stay 0 if the window manager gives no display.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	
	/**
	 * isFirst true fades the newly selected page in; false fades the current page out, after which
	 * the set's listener selects the next one. mCurrentAnim is set to GALLERY_ANIM_NORMAL just
	 * before the checks, so each call runs startAnim_Normal.
	 */
	private void startGalleryAnim(boolean isFirst) {
		mCurrentAnim = GALLERY_ANIM_NORMAL;
	
		if (mCurrentAnim == GALLERY_ANIM_NORMAL) {
			startAnim_Normal(isFirst);
		}else if (mCurrentAnim == GALLERY_ANIM_X) {
			startAnim_X_translation(isFirst);
		}else if (mCurrentAnim == GALLERY_ANIM_Y) {
			startAnim_Y_translation(isFirst);
		}else if (mCurrentAnim == GALLERY_ANIM_TRAN) {
			startTransformAnim(isFirst);
		}
	}
	
	// Scale transform
	private void startTransformAnim(boolean isFirst) {
		// Runs the fade together with a scale animation: in from 5x down to the scale that fits
		// the picture to the screen width, or out from that scale up to 5x.
		ValueAnimator mAnimator = getAlphaAnim(isFirst);
		
		// Example: a picture 540 pixels wide on a 1080-pixel screen gives a fit scale of 2.0.
		final float sclae = getMatrixDefaultSacle();
		final ValueAnimator animator;
		if (isFirst) {
			animator = ValueAnimator.ofFloat((float)5.0, sclae);
		}else {
			animator = ValueAnimator.ofFloat(sclae, (float)5.0);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				try {
					Float x = (Float) value.getAnimatedValue();
					if (mCurrentBanner >= mBannerViews.size()) {
						mCurrentBanner = 0;
					}
					ImageView view = mBannerViews.get(mCurrentBanner);
					
					Matrix matrix = new Matrix();
					matrix.setScale(x.floatValue(), x.floatValue());
					
					// Tranlate image located in the center vertical position.
					final int h = (int)MusicMainActivity.this.getResources().getDimension(R.dimen.music_gallery_page_height);
					// Centring offsets. With screen 1080, picture 540 wide and x = 2.0, tx = (1080
					// - 1080) / 2 = 0. At x = 5.0 the picture is 2700 wide and tx = -810, so it
					// stays centred as it shrinks. ty does the same against the gallery page
					// height.
					float tx = (mScreenWidth - mBitmaps.get(mCurrentBanner).getWidth() * x )/2;
					float ty = (h - mBitmaps.get(mCurrentBanner).getHeight() * x )/2;
					matrix.postTranslate(tx, ty);
					
					view.setImageMatrix(matrix);
					
					setViewParam(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
		// Listener
		AnimatorSet set = getGalleryAnimatorSet(isFirst);
		
		// play().with() starts both animators together under the set's one-second linear timing.
		set.play(mAnimator).with(animator);
		set.start();
	}
	
	// Y translation
	private void startAnim_Y_translation(boolean isFirst) {
		// Slides the page vertically with the fade: in from one page height below to 0, or out
		// from 0 to one page height above.
		ValueAnimator mAnimator = getAlphaAnim(isFirst);
		
		final ValueAnimator animator;
		final int h = (int)MusicMainActivity.this.getResources().getDimension(R.dimen.music_gallery_page_height);
		if (isFirst) {
			animator = ValueAnimator.ofInt(h, 0);
		}else {
			animator = ValueAnimator.ofInt(0, -h);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				try {
					int x = (Integer) value.getAnimatedValue();
					if (mCurrentBanner >= mBannerViews.size()) {
						mCurrentBanner = 0;
					}
					ImageView view = mBannerViews.get(mCurrentBanner);
					view.setY(x);	
					setViewParam(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
		// Listener
		AnimatorSet set = getGalleryAnimatorSet(isFirst);
		
		set.play(mAnimator).with(animator);
		set.start();
	}

	private void startAnim_X_translation(boolean isFirst) {
		// Same as the vertical slide but along X, using the screen width as the distance.
		final ValueAnimator mAnimator = getAlphaAnim(isFirst);
		final ValueAnimator animator;
		if (isFirst) {
			animator = ValueAnimator.ofInt(mScreenWidth, 0);
		}else {
			animator = ValueAnimator.ofInt(0, -mScreenWidth);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				try {
					int x = (Integer) value.getAnimatedValue();
					if (mCurrentBanner >= mBannerViews.size()) {
						mCurrentBanner = 0;
					}
					ImageView view = mBannerViews.get(mCurrentBanner);
					
					Log.i("aad", "startAnim_X_translation: "+x+", "+view.getY()+", "+mCurrentBanner );
					view.setX(x);	
					setViewParam(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
		// Listener
		AnimatorSet set = getGalleryAnimatorSet(isFirst);
		
		set.play(mAnimator).with(animator);
		set.start();
	}

	

	private void startAnim_Normal(boolean isFirst) {
		// Fade only; the set adds the one-second timing and, for a fade-out, the advance-to-next
		// listener.
		ValueAnimator mAnimator = getAlphaAnim(isFirst);
		
		AnimatorSet set = getGalleryAnimatorSet(isFirst);
		
		set.play(mAnimator);
		set.start();
	}

	private ValueAnimator getAlphaAnim(boolean isFirst) {
		// Builds the image-alpha animator shared by every style: 0 to 255 on fade-in, 255 to 0 on
		// fade-out. Each frame looks up the page by mCurrentBanner instead of holding a view, so
		// it follows the index if that changes mid-animation.
		final ValueAnimator animator;
		if (isFirst) {
			animator = ValueAnimator.ofInt(0,255);
		}else {
			animator = ValueAnimator.ofInt(255,0);
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				try {
					int alpha = (Integer) value.getAnimatedValue();
					// Wraps the index to 0 when the page list has shrunk, keeping get() in range;
					// any other failure in a frame is printed and that frame is skipped.
					if (mCurrentBanner >= mBannerViews.size()) {
						mCurrentBanner = 0;
					}
					ImageView view = mBannerViews.get(mCurrentBanner);
					view.setAlpha(alpha);
					setViewParam(view);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
		return animator;
	}
	
	private AnimatorSet getGalleryAnimatorSet(boolean isFirst) {
		AnimatorSet set = new AnimatorSet();
		// A duration set on the AnimatorSet overrides each child animator's own: 1000 ms, linear.
		set.setDuration(1000);
		set.setInterpolator(new LinearInterpolator());
		if(!isFirst){
			// Only fade-outs chain forward. When one ends, the next page is selected with
			// animation, wrapping around (page 2 of 3 goes to 0), and onItemSelected then fades
			// that page in.
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					int tmp = mCurrentBanner + 1;
					if (tmp >= mBannerViews.size()) {
						tmp = 0;
					}
					mGallery.setSelection(tmp, true);
				}
			});
		}
		return set;
	}

	
	private void setViewParam(ImageView view) {
	}

	/**
	 * Scale that fits the current picture to the screen width. Falls back to 1 when mBitmaps has
	 * no entry at mCurrentBanner, because get() then throws and the exception is caught.
	 */
	private float getMatrixDefaultSacle() {
		float f = 1;
		try {
			int w1 = mBitmaps.get(mCurrentBanner).getWidth();
			f = (float)mScreenWidth/w1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

/**
	 * 
	 * 用于定时播放图片集
	 *
	 */
	private class AutoSlideRunnable implements Runnable {

		/**
		 * Selection seen on the previous tick; compared with the current one to tell whether the
		 * user moved the gallery in between.
		 */
		private int mAutoPos;

		@Override
		public void run() {
			if(mGallery != null){
				// A tick that finds the selection changed only records it, which gives the user a
				// full interval on a page they picked. If the selection is unchanged, the page
				// fades out and the end listener moves on. Trace: selection 0 with mAutoPos 0
				// advances to page 1; the next tick sees 1 == 1 and advances again; a swipe to
				// page 3 makes the next tick record 3 and skip.
				int select = mGallery.getSelectedItemPosition();
				if(select != mAutoPos){
					mAutoPos = select;
				}else{
					mAutoPos = select + 1;
					// mAutoPos > 0 excludes the -1 (no selection) position of an empty gallery; a
					// single-page banner never animates.
					if(mAutoPos > 0 && mBanner != null 
							&& mBanner.items != null 
							&& mBanner.items.size() > 1){
						startGalleryAnim(false);
					}
				}
				// Reposts itself on every tick while the gallery exists; onPause removes the
				// pending post.
				mGalleryAutoSlideHandler.postDelayed(this, BANNER_GALLERY_SLIDE_TIME);				
			}
		}
	}

	/**
	 * Created on the UI thread with the activity, so auto-slide ticks run there and may touch
	 * views.
	 */
	private Handler mGalleryAutoSlideHandler = new Handler();

	/**
	 * 分派图片集。
	 */
	private void makeBannerPage(){
		// Rebuilds the pages so mBannerViews holds exactly one view per banner item: extra views
		// are dropped from the front and missing ones are created. Each view shows the bitmap at
		// its index, or the default cover when that bitmap does not exist yet. Example: 2 views, 3
		// items and 1 bitmap give view 0 its picture and views 1 and 2 the cover.
		if(mBanner != null && mBanner.items != null){
			while(mBannerViews.size() != 0
					&& mBannerViews.size() > mBanner.items.size()){
				mBannerViews.remove(0);
			}
			for (int i=0;i<mBanner.items.size();i++) {
				ImageView image;
				if (i < mBannerViews.size()) {
					image = mBannerViews.get(i);
				} else {
					image= new ImageView(getApplicationContext());
					mBannerViews.add(image);
				}
				// Full image alpha is restored, since onItemSelected may have left a reused view
				// at 0.
				image.setAlpha(255);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				if(i < mBanner.items.size() && mBitmaps!= null && i < mBitmaps.size()){
					image.setImageBitmap(mBitmaps.get(i));
				}else{
					image.setImageResource(R.drawable.default_spread_cover);
				}
			}
			// A single-page banner takes its colours directly from item 0.
			if(mBanner.items.size() == 1){
				setViewBgColor(0);
			}
			
			// Refresh the tabs.
			mSpreadAdapter.setData(mBannerViews);
			
			// The marks are rebuilt to match the item count, and the click listener is attached
			// now that items exist.
			resetSpreadMark(mBanner.items.size());
			
			mGallery.setOnItemClickListener(mBannerPageClick);
		}
	}

	
	/**
	 * Rebuilds one selector mark per banner page, each with 5dp side padding and equal layout
	 * weight.
	 */
	private void resetSpreadMark(int count){
		mSpreadMark.removeAllViews();
		
		// density converts dp to pixels: at density 3.0 the padding is 15 pixels per side.
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < count; i++) {
			ImageView view = new ImageView(this);
			view.setImageResource(R.drawable.spread_mark_selector);
			view.setPadding((int)(5*density), 0, (int)(5*density), 0);
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			view.setLayoutParams(params);
			mSpreadMark.addView(view, i);
		}
		try{
			// The mark follows the gallery selection modulo count; with count 0 the modulo throws
			// ArithmeticException, which the catch only logs.
			Log.i(LOG_TAG, "resetSpreadMark mGallery.getSelectedItemPosition() % count="+mGallery.getSelectedItemPosition() % count);
			mSpreadMark.setCurrentTab(mGallery.getSelectedItemPosition() % count);
		}catch(Throwable t){
			Log.i(LOG_TAG, "resetSpreadMark t="+t.toString());
		}
	}
	
	/**
	 * Lets each card release what it holds; called from onDestroy.
	 */
	private void destroyView() {
		if (mSongBooks != null) {
			for (int i=0;i<mSongBooks.size();i++) {
				mSongBooks.get(i).destroy();
			}
		}
		
		if (mTopBoards != null) {
			for (int i=0;i<mTopBoards.size();i++) {
				mTopBoards.get(i).destroy();
			}
		}
	}
	
	
	/**
	 * Chooses the song-list source in order: the partial list saved by BoardHelper, then the full
	 * cached list, then the XML defaults when both are empty.
	 */
	private void fillSongBoardList() {
		ArrayList<BoardItem> songBoardList = BoardHelper.getSongBoardPartListFromFile(this);
		if (songBoardList == null || songBoardList.size() == 0) {
			//如果部分读取歌单列表失败，尝试读取全部，以让歌单显示出来
			songBoardList = BoardHelper.loadCachedSongBoard(this);
		}
		
    LogUtil.d(LOG_TAG, "songBoardList.size ==" + songBoardList.size());
    
    if(songBoardList.size() == 0) {
      mSongBoardList = XmlHelper.getDefaultSongBoardList(this);
    } else {
    	
      mSongBoardList = songBoardList;
    }
	}
	
	/**
	 * Same fallback for charts without the partial step: the cached list, or the XML defaults when
	 * the cache is empty.
	 */
	private void fillBillBoardList() {
		ArrayList<BoardItem> billBoardList = BoardHelper.loadCachedBillBoard(this);
		LogUtil.d(LOG_TAG, "billBoardList.size ==" + billBoardList.size());
		if (billBoardList.size() == 0) {
			mBillBoardList = XmlHelper.getDefaultBillBoardList(this);
		} else {
			mBillBoardList = billBoardList;
		}
	}
	
	private void initView() {
		// The gallery is set up first, so mGallery and mSpreadMark exist before any banner page or
		// mark is built.
		initGallery();
		mIB_Search = (ImageButton) findViewById(R.id.icon_search);
		mIB_Search.setOnClickListener(onSearchClickListener);
		mBT_SLMore = (TextView) findViewById(R.id.tv_songmore);
		mTV_TLMore = (TextView) findViewById(R.id.tv_topmore);
		mBT_SLMore.setOnClickListener(moreOnClickListener);
		mTV_TLMore.setOnClickListener(moreOnClickListener);
		initSongBooks();
		initTopBoards();
		initNativeButton();
	}

	/*function:setOnClickListener for NativeButton*/
	private void initNativeButton(){
		mMSCRL_AllSong = (MusicStyleChangeRelativeLayout) findViewById(R.id.allsong);
	    mMSCRL_Mine = (MusicStyleChangeRelativeLayout) findViewById(R.id.love);
	    mMSCRL_Folder = (MusicStyleChangeRelativeLayout) findViewById(R.id.folder);
	    mMSCRL_More = (MusicStyleChangeRelativeLayout) findViewById(R.id.more);
	     
	    mMSCRL_AllSong.setOnClickListener(native_OnClickListener);
	    mMSCRL_Mine.setOnClickListener(native_OnClickListener);
	    mMSCRL_Folder.setOnClickListener(native_OnClickListener);
	    mMSCRL_More.setOnClickListener(native_OnClickListener);
	}

	
	/**
	 * Collects the chart layouts found by id; missing ids are skipped, so mTopBoards can hold
	 * fewer than three. Each layout gets a random default background from OnlineItemManager.
	 */
	private void initTopBoardsView() {
		mTopBoards = new ArrayList<TopListItemLayout>();
		int[] ids = new int[] {R.id.toplist1, R.id.toplist2, R.id.toplist3};
		for (int i=0; i<ids.length;i++) {
			TopListItemLayout layout = (TopListItemLayout)findViewById(ids[i]);
			if (layout != null) {
				layout.setDefaultBg(OnlineItemManager.getInstance().getTopListRandomBg());
				mTopBoards.add(layout);
			}
		}
	}
	
	/**
	 * Views first, then data, then binding; both lists are checked for null before binding.
	 */
	private void initTopBoards() {
		initTopBoardsView();
		fillBillBoardList();
		
		if (mBillBoardList != null && mTopBoards != null) {
			loadInfoToTopBoards();
		}
	}
	
	private void loadInfoToSongBooks() {
    // Binds entries to cards by position and stops at the shorter list, so with 3 cards and 2
    // entries the third card keeps its default info.
    for (int i = 0; i < mSongBooks.size() && i < mSongBoardList.size(); i++) {
      SongListItemLayout view = mSongBooks.get(i);
      BoardItem item = mSongBoardList.get(i);
      view.setBoardItem(item);
    }
	}
	
	private void loadInfoToTopBoards() {
		for (int i = 0; i < mBillBoardList.size() && i < mTopBoards.size(); i++) {
			TopListItemLayout view = mTopBoards.get(i);
			BoardItem item = mBillBoardList.get(i);
			view.setBoardItem(item);
		}
	}
	
	private void initSongBooks() {
		initSongBooksView();
		fillSongBoardList();
		
		if(mSongBoardList != null && mSongBooks != null) {
			loadInfoToSongBooks();
		}
	}
	
	/**
	 * Each song-list card shares mMainBoardPlayControlEvent and gets random default info from
	 * OnlineItemManager, which it shows until board data is bound.
	 */
	private void initSongBooksView() {
		mSongBooks = new ArrayList<SongListItemLayout>();
		int[] ids = new int[] {R.id.songlist1, R.id.songlist2, R.id.songlist3};
		for (int i=0; i<ids.length;i++) {
			SongListItemLayout layout = (SongListItemLayout)findViewById(ids[i]);
			if (layout != null) {
				layout.setPlayControlEvent(mMainBoardPlayControlEvent);
				layout.setDefaultInfo(OnlineItemManager.getInstance().getSongListRandomInfo());
				mSongBooks.add(layout);
			}
		}
	}
	
	/**
	 * Called by the play-control event to redraw the cards' state.
	 */
	private AbsBoardPlayControlEvent.IRefreshUi mRefreshUi = new AbsBoardPlayControlEvent.IRefreshUi() {
		@Override
		public void onRefreshUi() {
			refreshSongBooksView();
		}
	};
	
	private void initRegisterReceive() {
    // network changing.
    registerNetworkStateReceiver();
    
    // play/pause data changed.
    registerPlayStatusReceiver();
    
    // play tracklist changed.
    registerPlayChangeReceiver();
	}
	
	/**
	 * 播放或暂停广播接收
	 */
	private void registerPlayStatusReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("com.android.music.playstatechanged");
		registerReceiver(mStatusListener, new IntentFilter(f));
	}

	/**
	 * 播放数据改变
	 */
	private void registerPlayChangeReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("com.android.music.metachanged");
		f.addAction("com.android.music.queuechanged");
		f.addAction("com.android.music.refreshbar");
		registerReceiver(mTrackListListener, f);
	}
	
	private void registerNetworkStateReceiver(){
		final IntentFilter filter  = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver ,filter);
	}

	/**
	 * Asks the CUCC server for the number on a new thread and records the outcome. A number is
	 * saved and turns on only-CUCC mode; null saves the fixed string instead and disables the
	 * proxy. Each call starts its own thread.
	 */
	private void startGetCUCCNumberThread() {
		final Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				CUCCMusic server = (CUCCMusic)RealServerFactory.getOnlineMusicServer(3);
				String cuccNumber = server.getCUCCNoCostPhoneNumber();
				if (cuccNumber != null) {
					Log.d(LOG_TAG, "traffic packge oredered");
					MusicPreference.setCUCCNoCostNumber(MusicMainActivity.this, cuccNumber);
					AppConfig.getInstance().setIsOnlyUsingCUCCMusic(true);
				}else {
					Log.d(LOG_TAG, "traffic packge NOT oredered");
					MusicPreference.setCUCCNoCostNumber(MusicMainActivity.this, "1111111111111");
					CUCCMusic.disableProxy();
				}
			}
		});
		mThread.start();
	}
	
	/**
	 * All three unregisters share one try, so a failure on one skips the ones after it; the
	 * exception is printed.
	 */
	private void unRegisterAllReceivers() {
		try {
			if (mNetworkStateReceiver != null) {
				unregisterReceiver(mNetworkStateReceiver);
			}
			if (mStatusListener != null) {
				unregisterReceiver(mStatusListener);
			}
			if (mTrackListListener != null) {
				unregisterReceiver(mTrackListListener);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens SearchActivity.
	 */
	private View.OnClickListener onSearchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
          intent.setClass(MusicMainActivity.this, SearchActivity.class);
          startActivity(intent);
		}
	};
	
	/**
	 * Interceptors for the two "more" links: clicks go through startClick, and onOKClick is the
	 * step that opens the song-list or chart screen.
	 */
	private AbsInterceptGprs mSongListAbsInterceptGprs = new AbsInterceptGprs(this) {
        @Override
        protected void onOKClick() {
	          Intent intent = new Intent();
              intent.setClass(MusicMainActivity.this, SongBoardActivity.class);
	          startActivity(intent);
	      }
	};
	
	private AbsInterceptGprs mTopListAbsInterceptGprs = new AbsInterceptGprs(this) {
        @Override
        protected void onOKClick() {
	          Intent intent = new Intent();
              intent.setClass(MusicMainActivity.this, TopBoardsActivity.class);
	          startActivity(intent);
	      }
	};
	
	/**
	 * Routes each "more" link to its interceptor by view id.
	 */
	private View.OnClickListener moreOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.tv_songmore) {
				mSongListAbsInterceptGprs.startClick();
			} else if (view.getId() == R.id.tv_topmore) {
				mTopListAbsInterceptGprs.startClick();
			}
		}
	};
	
	//function:common listener for NativeButton
	 private View.OnClickListener native_OnClickListener = new View.OnClickListener() {
		 // Maps each shortcut id to its screen and starts it.
		 @Override
		 public void onClick(View view) {
		  Intent intent = new Intent();
		  switch(view.getId()){
		  case R.id.allsong:
		   intent.setClass(MusicMainActivity.this, NativeSongActivity.class);
		   break;
		  case R.id.love:
		   intent.setClass(MusicMainActivity.this, MineActivity.class);
		   break;
		  case R.id.folder:
		   intent.setClass(MusicMainActivity.this, MusicFolderActivity.class);
		   break;
		  case R.id.more:
		   intent.setClass(MusicMainActivity.this, SettingActivity.class);
		   break;
		  default:
		   break;
		  }
		  startActivity(intent);
		 }
		};
	
	/**
	 * Opens the target of the clicked banner item through mManager; the id is checked against
	 * mBanner.items, so a page with no matching item does nothing.
	 */
	AdapterView.OnItemClickListener mBannerPageClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ArrayList<OperationItem> list = mBanner.items;
			if(list.size() > id){
				mManager.setCurrentOperationItem(list.get((int)id));
				mManager.handleOperationJumpEvent();
			}
		}
	};

	/**
	 * Reads the item's three hex colours, stores them in GnMusicApp, refreshes the now-playing bar
	 * and broadcasts the change. Parsing goes through Long so eight-digit ARGB values fit:
	 * "FF336699" gives 4281558681, whose int cast is 0xFF336699. All three are parsed before any
	 * is stored, so one bad string stores none.
	 */
	private void setViewBgColor(int id) {
		if (mBanner != null && mBanner.items != null 
				  && mBanner.items.size() > id) {
			try {
				int sc, ec, mc;
		        OperationItem item = mBanner.items.get(id);
		        sc = (int)Long.parseLong(item.getStartColor(),16);
		        ec = (int)Long.parseLong(item.getEndColor(),16);
		        mc = (int)Long.parseLong(item.getMiddleColor(),16);
				GnMusicApp.getInstance().setStartColor(sc);
				GnMusicApp.getInstance().setMiddleColor(mc);
				GnMusicApp.getInstance().setEndColor(ec);
				MusicUtils.updateNowPlaying(this, true);
				notifyColorChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Other screens that listen for "musicbgcolorchanged" pick up the new colours.
	 */
	private void notifyColorChanged(){
		Intent intent = new Intent("musicbgcolorchanged");
		sendBroadcast(intent);
	 }

	/**
	 * Recycles every banner bitmap and empties the list, so nothing later draws a recycled bitmap
	 * from it. If a recycle throws, the exception is printed and the list is not cleared.
	 */
	private void recycleBitmap() {
		try {
			for (int i = 0; i < mBitmaps.size(); i++) {
				mBitmaps.get(i).recycle();
			}
			mBitmaps.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs at most once per calendar day: today as yyyyMMdd is compared with the saved stamp. On a
	 * new day the stamp is saved first, then a thread fetches the version and stores it only when
	 * it is non-null.
	 */
	private void getAppRecommendVersion() {
		if (AppConfig.getInstance().isEnableNetwork()) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date curDate = new Date(System.currentTimeMillis());
			String str = formatter.format(curDate);
			String time = MusicPreference.getThirdAppUpdateTime(this);
			if (time.equals(str)) {
				Log.d(LOG_TAG, "str ==" + str + ",time ==" + time);
			} else {
				MusicPreference.setThirdAppUpdateTime(this, str);
				new Thread(new Runnable() {
					@Override
					public void run() {
						String newVersion = OnlineUtil.getVersionByAppName(getApplicationContext(), "ThirdApp");
						Log.d(LOG_TAG, "appnewVersion ==" + newVersion);
						if (newVersion != null) {
							MusicPreference.saveThirdAppNewVersion(getApplicationContext(), newVersion);
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * Shows the storage notice at start when external storage is not mounted.
	 */
	private void preJudgeSdMount() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showSdMountedView();
		}
	}
	
	 /**
	  * Board lists are downloaded at start only when OnlineUtil.checkWifiInfo passes and storage
	  * is mounted.
	  */
	 private void refreshOnlineZoneDirectlyIfInWLAN () {
	  if (OnlineUtil.checkWifiInfo(this) 
	    && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	   startToDownloadOnlineList();
	  }
	 }
	
	/**
	 * Starts one thread for each board type the store says is due (argument 0 for song lists, 2
	 * for charts); results come back through sendMessageByRequestType.
	 */
	public void startToDownloadOnlineList() {
		
		if(OnlineContentStore.getInstance().isNeedRefreshOnlineContent(0)) {
			UpdateSongListThread thread = new UpdateSongListThread(this);
			thread.start();
		}
		
		if(OnlineContentStore.getInstance().isNeedRefreshOnlineContent(2)) {
			UpdateTopListThread thread  = new  UpdateTopListThread(this);
			thread.start();
		}
	}
	
	/**
	 * Fetches the newest chart list on its own thread and posts it to mHandler as
	 * LOAD_NEW_BILL_BOARD_LIST.
	 */
	private class UpdateTopListThread extends Thread {
		private Context mContext;
		
		public UpdateTopListThread(Context context) {
			mContext = context;
		}
		
		@Override
		public void run() {
			ArrayList<BoardItem> boardItemList = getNewBillBoards();
			
			sendMessageByRequestType(boardItemList, LOAD_NEW_BILL_BOARD_LIST);
		}
		
		private ArrayList<BoardItem> getNewBillBoards() {
			return BoardHelper.getNewestBillBoardList(mContext);
		}
	}
	
	
	/**
	 * Fetches the newest song lists with a default RequestSongBoardParam and posts them as
	 * LOAD_NEW_SONG_BOARD_LIST.
	 */
	private class UpdateSongListThread extends Thread {
		private Context mContext;
		
		public UpdateSongListThread(Context context) {
			mContext = context;
		}
		
		@Override
		public void run() {
			ArrayList<BoardItem> boardItemList = getNewSongBoards();
			
			sendMessageByRequestType(boardItemList, LOAD_NEW_SONG_BOARD_LIST);
		}
		
		private ArrayList<BoardItem> getNewSongBoards() {
			RequestSongBoardParam param = getRequestParamByType(LOAD_NEW_SONG_BOARD_LIST);
			ArrayList<BoardItem> newestSongList = BoardHelper.getNewestSongBoardList(mContext, param);
			return newestSongList;
		}
		
		private RequestSongBoardParam getRequestParamByType(int requestType) {
			return new RequestSongBoardParam();
		}
	}

	/**
	 * Called from worker threads; removeMessages drops any undelivered result of the same type, so
	 * only the newest list is applied.
	 */
	private void sendMessageByRequestType(ArrayList<BoardItem> boardItemList, int requestType) {
		Message msg = mHandler.obtainMessage();
		msg.obj = boardItemList;
		msg.what = requestType;
		mHandler.removeMessages(requestType);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Created on the UI thread, so list results are applied there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Log.d(LOG_TAG, "what ==" + what);
			switch (what) {
			case LOAD_NEW_SONG_BOARD_LIST:
				loadNewBoardListCompleted(msg);
				break;
			case LOAD_NEW_BILL_BOARD_LIST:
				loadNewBillBoardListCompleted(msg);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * An empty result is ignored. Otherwise the first entries' update times are compared: a
	 * different or empty time replaces the list and clears BoardHelper's cache, and an equal one
	 * keeps the current list. Either way the cards are rebound and the list is published to
	 * OnlineContentStore.
	 */
	private void loadNewBoardListCompleted(Message msg) {
		ArrayList<BoardItem> boardItemList = (ArrayList<BoardItem>)msg.obj;
		Log.d(LOG_TAG, "songboard list size ==" + boardItemList.size());
		if (boardItemList.size() > 0) {
			String newUpdateTime = boardItemList.get(0).getLastUpdateTime();
			String lastUpdateTime = mSongBoardList.get(0).getLastUpdateTime();
			if (needUpdate(newUpdateTime, lastUpdateTime)) {
				mSongBoardList.clear();
				BoardHelper.clearCachedSongBoardList();
				mSongBoardList.addAll(boardItemList);
			}
			loadInfoToSongBooks();
			OnlineContentStore.getInstance().setSongBoardList(mSongBoardList);
		}
	}
	
	/**
	 * Chart results replace the list whenever they are non-empty, with no time check; the cards
	 * are rebound even after an empty result.
	 */
	private void loadNewBillBoardListCompleted(Message msg) {
		ArrayList<BoardItem> boardItemList = (ArrayList<BoardItem>)msg.obj;
		Log.d(LOG_TAG, "boardItemList size ==" + boardItemList.size());
		if (boardItemList.size() > 0) {
			mBillBoardList.clear();
			mBillBoardList.addAll(boardItemList);
			OnlineContentStore.getInstance().setBillBoardList(mBillBoardList);
		}
		loadInfoToTopBoards();
	}
	
	/**
	 * Returns false only when both times are non-empty and equal ignoring case: "ABC" against
	 * "abc" gives false, while an empty value on either side gives true.
	 */
	private boolean needUpdate(String newUpdateTime, String lastUpdateTime) {
		boolean hasUpdate = true;
		if (StringUtils.isStringNotEmpty(newUpdateTime) 
				&& StringUtils.isStringNotEmpty(lastUpdateTime)) {
			if (newUpdateTime.equalsIgnoreCase(lastUpdateTime)) {
				hasUpdate = false;
			}
		}
		return hasUpdate;
	}
	
	/**
	 * The push registration request is sent only when the saved id reads "-1".
	 */
	private void registerPushRid() {
		// for push service support.
	  	String rid = readRid(this);
        LogUtil.e("jdoe", "get saved rid, rid == " + rid);
    if ("-1".equals(rid)) {
      registerRid();
    }
	}

  /**
   * Asks the push service package to register this app, passing its package name.
   */
  private void registerRid() {
        Intent intent = new Intent()
                            .setAction("com.obtatec.cloud.intent.REGISTER")
                            .putExtra("packagename", getPackageName());
        intent.setPackage("com.obtatec.cloud.gpe");
        startService(intent);
    }

    /**
     * Sends the unregister action with this app's package name.
     */
    private void unregisterRid() {
        Intent intent = new Intent()
                            .setAction("com.obtatec.cloud.intent.UNREGISTER")
                            .putExtra("packagename", getApplication().getPackageName());
        startService(intent);
    }
		
    private String readRid(Context context) {		
        return MusicPreference.getMusicPushRid(getApplicationContext());
    }

	/**
	 * Asks each song-list card to redraw itself; safe to call before the cards exist because of
	 * the null check.
	 */
	private void refreshSongBooksView() {
		if (mSongBooks != null) {
			for (int i=0; i<mSongBooks.size(); i++) {
			  mSongBooks.get(i).refreshView();
			}
		}
	}

	/**
	 * Listens to the traffic-bag dialog's buttons: only the negative button acts, opening
	 * CUCCFlowOrderActivity.
	 */
	class DialogButtonListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				Intent intent = new Intent();
				intent.setClass(MusicMainActivity.this,CUCCFlowOrderActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Supplies the shared song-board list and fetches a board's songs for the play controls;
	 * returns null without fetching once the activity is finishing.
	 */
	private class MainBoardPlayControlEvent extends AbsBoardPlayControlEvent {

		MainBoardPlayControlEvent(Context context) {
			super();
		}

		@Override
		protected List<BoardItem> getBoardList() {
			return  mSongBoardList;
		}

		@Override
		protected List<TrackInfoItem> getTheBoardSongs(BoardItem item) {
			List<TrackInfoItem> list = null;

			if (!isFinishing()) {
				list = BoardHelper.getAllSongBySongListId(
						item.getBoardId(), item.getSongListDataFrom());
			}

			return list;
		}
	}
	
	/**
	 * Sets the CUCC proxy at start. With a card the proxy is enabled, and when CUCC is in use over
	 * mobile the number is re-read: always if prefs show no package ordered, otherwise only on the
	 * 15th. Wi-Fi then turns the proxy off again, and having no card turns it off outright.
	 */
	private void initCUCCTraficPkgNumber() {
		if (AppConfig.getInstance().hasCUCCCard()) {
			CUCCMusic.enableProxy();
			if (OnlineUtil.isUsingCUCCAndMobileConnected(this)) {
				if (CUCCMusic.isTrafficPkgOrderByPref(getApplicationContext())) {
					Date today = new Date(System.currentTimeMillis());
					// getDate gives the day of the month, 1 to 31.
					if (today.getDate() == 15) {
						// For renew the ordered number in a specific day(15th).
						startGetCUCCNumberThread();
					}
				}else {
					startGetCUCCNumberThread();
				}
			}
			if (NetworkUtil.isWifiConnected(this)) {							
				// Do not support wifi for cucc.				
				CUCCMusic.disableProxy();
			}
		}else {
			CUCCMusic.disableProxy();
		}
	}

	/**
	 * Fetches the server switches at most once per calendar day. The stamp is saved before the
	 * thread starts, so a failed request is not retried until the next day.
	 */
	private void initServerSwitch() {
		if (AppConfig.getInstance().isEnableNetwork()) {	
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			Date curDate = new Date(System.currentTimeMillis());
	        String str = formatter.format(curDate);	
	        String time = MusicPreference.getServerSwitchUpdateTime(this);
	        if (!time.equals(str)) {
	        	MusicPreference.setServerSwitchUpdateTime(this, str);
	        	new Thread(new Runnable(){
					@Override
					public void run() {
						String versionFrontName = getVersionMainNumber();
						String requestHttpHead ;
						if(OnlineUtil.readCommunicationEnvironment()){
							requestHttpHead = SERVER_SWITCH_HTTP;
						}else{
							requestHttpHead = TEST_SERVER_SWITCH_HTTP;
						}
						String requestString;
						if (versionFrontName == null) {
							requestString = requestHttpHead;
						}else {
							// Example: a version name of 3.2.1 gives the main number 3.2 and the
							// query ?v=3.2&tp=0; a null version sends the bare endpoint.
							requestString = requestHttpHead+"?v="+versionFrontName+"&tp=0";
						}
						String JsonStr = OnlineUtil.getResponseStringByHttpsURLConnection(requestString, "get", null);
						parseConfigJsonStr(JsonStr);
					}
	        	}).start();				
	        }	
		}
	}
	
    /**
     * Reads four flags from the "cl" object: "1" means on, any other value means off, and an
     * absent key leaves that switch untouched. Each flag goes to AppConfig for this run and to
     * MusicPreference for later runs. A missing "cl" or bad JSON throws before any switch changes,
     * and the exception is printed.
     */
    private void parseConfigJsonStr(String JsonStr) {
    	if (JsonStr != null) {
			try {
				JSONObject jsonObjetChild = new JSONObject(JsonStr).getJSONObject("cl");
				if (jsonObjetChild.has("cuccmusic")) {
					String cuccMusic = jsonObjetChild.getString("cuccmusic");
					boolean z;
					if ("1".equals(cuccMusic)) {
						z = true;
					}else {
						z = false;
					}
					AppConfig.getInstance().setCuccSongsServerSwitch(z);
					MusicPreference.setCuccSongsServerSwitch(this, z);
				}
				if (jsonObjetChild.has("cuccring")) {
					String cuccRing = jsonObjetChild.getString("cuccring");
					boolean z;
					if ("1".equals(cuccRing)) {
						z = true;
					}else {
						z = false;
					}
					AppConfig.getInstance().setCRBTServerSwitch(z);
					MusicPreference.setCRBTServerSwitch(this, z);
				}
				if (jsonObjetChild.has("cuccflowpacket")) {
					String cuccFlowPacket = jsonObjetChild.getString("cuccflowpacket");
					boolean z;
					if ("1".equals(cuccFlowPacket)) {
						z = true;
					}else {
						z = false;
					}
					AppConfig.getInstance().setCUCCTrafficBagServerSwitch(z);
					MusicPreference.setCUCCTrafficBagServerSwitch(this, z);
				}
				if (jsonObjetChild.has("baidu")){
					String baidu = jsonObjetChild.getString("baidu");
					boolean z;
					if ("1".equals(baidu)) {
						z = true;
					}else {
						z = false;
					}
					AppConfig.getInstance().setBaiduMusicServerSwitch(z);
					MusicPreference.setBaiduMusicServerSwitch(this, z);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}    	
	}

	/**
	 * Drops the last dotted part of versionName, for example 3.2.1 becomes 3.2; returns null when
	 * the package info cannot be found.
	 */
	private String getVersionMainNumber() {
		PackageManager p = getPackageManager();        	
	    String versionName = null;
		try {
			PackageInfo pi = p.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName != null) {
				int i = versionName.lastIndexOf(".");
				versionName = versionName.substring(0, i);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
  
	/**
	 * Shows the traffic-bag dialog when shouldPopTafficBagDialog allows it, and in that case also
	 * starts the activation request.
	 */
	private void showCUCCTrafficBagAlertDialog() {
	    if (shouldPopTafficBagDialog()) {
	      DialogButtonListener dialogButtonListener = new DialogButtonListener();
	      AlertDlgFac.createCuccTrafficBagAlertDlg(this, dialogButtonListener).show();
	      runSearchOperation();
	    }
	}
	  
    /**
     * Calls CUCCMusic.activateCUCC on a new thread and records it through saveActivateInfo only
     * when it succeeds.
     */
    private void runSearchOperation () {
    	new Thread(new Runnable(){
			@Override
			public void run() {
				CUCCMusic mMusicServer = (CUCCMusic) RealServerFactory
						.getOnlineMusicServer(3);				
				boolean res = CUCCMusic.activateCUCC(MusicMainActivity.this); 
				if (res) {
					saveActivateInfo();
				}
			}
    	}).start();
    }
    
    /**
     * Counts at most one activation per day, capped at CUCC_ACTIVATE_TIMES_MAX. With no saved date
     * the count becomes 1. When today is after the saved date, a different month restarts the
     * count at 1, and the same month and year on a different day adds one up to the cap. The same
     * day returns without saving. Otherwise the count is saved unchanged with today's date.
     * Example: saved on day 2 with count 1, today day 9, gives count 2.
     */
    private void saveActivateInfo() {
    	int times = MusicPreference.getCuccActivateTimes(this);
    	Date old = MusicPreference.getCuccActivateDate(this);
    	Date today = new Date(System.currentTimeMillis());
    	if (old == null) {
    		times = 1;
    	}else {
    		if (today.after(old)) {
    			if (today.getMonth() != old.getMonth()) {
            	  times = 1;
    			}else if (today.getYear() == old.getYear()) {
    				if (today.getDate() == old.getDate()) {
    					// Same day.
    					return;
    				}else {
    					if (times < CUCC_ACTIVATE_TIMES_MAX) {
    						times++;
    					}
    				}
    			}
    		}
    	}
    	
    	// Update date and times.
    	MusicPreference.setCuccActivateDate(this, today);
    	MusicPreference.setCuccActivateTimes(this, times);
    }
    
    /**
     * The dialog can show only for CUCC users with the server switch on and no package ordered per
     * prefs, during days 1 to 5, once per month. The first call in that window sets the flag and
     * returns true, and later calls see the flag. A call on day 6 or later clears it for the next
     * month. Example: day 3 with the flag clear shows the dialog, day 4 does not, and day 10
     * clears the flag.
     */
    private boolean shouldPopTafficBagDialog() {
    	boolean z = false;
    	if (!OnlineUtil.isUsingCUCCMusic()) {
    		// 非联通用户，不必提示订购流量包。
    		z = false;
    	}else if (!AppConfig.getInstance().getCUCCTrafficBagServerSwitch()) {
    		// 如果服务器开关为关，不必提示订购流量包。
    		z = false;
    	}else if (CUCCMusic.isTrafficPkgOrderByPref(this)) {
    		// 已经订购了流量包，不必提示订购流量包。
    		z = false;
    	}else {
    		Time t = new Time();
    		t.setToNow();
    		if (t.monthDay >= 6) {
    			MusicPreference.setTrafficBagPopFlag(this, false);
    			z = false;
    		}else {
    			if (!MusicPreference.getTrafficBagPopFlag(this)) {
    				MusicPreference.setTrafficBagPopFlag(this, true);
    				z = true;
    			}else {
    				// 本月已提示过，不再重复提示。
    				z = false;
    			}
    		}
    	}
    	return z;
    }
    
    /**
     * True on a connection that is not Wi-Fi while fewer than CUCC_ACTIVATE_TIMES_MAX activations
     * are counted.
     */
    private boolean isNeedActivateUser() {
    	return NetworkUtil.isNetworkConnected(this)
		&& !NetworkUtil.isWifiConnected(this)
		&& MusicPreference.getCuccActivateTimes(this) < CUCC_ACTIVATE_TIMES_MAX;
    }
   
    /**
     * Starts activation only for a CUCC card on mobile data that still needs it.
     */
    private void runCUCCActivateInterface() {
    	if (isOpenActivateUser) {
    		if (AppConfig.getInstance().hasCUCCCard() && NetworkUtil.isMobileConnected(this) && isNeedActivateUser()) {				
    			runSearchOperation();
    		}
		}
    }

  /**
   * Shows the default banner from XML, drawing each page from its item's image resource, while the
   * online banner is requested.
   */
  private void initDefaultGalleryInfo() {
    mBanner = new Banner();
    mBanner.items = XmlHelper.getDefaultBannerList(this);
    mBanner.count = mBanner.items == null ? 0 : mBanner.items.size();
    for (int i=0;i<mBanner.count;i++) {
      ImageView view = new ImageView(this);
      view.setImageResource(mBanner.items.get(i).getImageId());
      view.setScaleType(ImageView.ScaleType.FIT_XY);
      mBannerViews.add(view);
    }
    setViewBgColor(0);
    resetSpreadMark(mBanner.count);
    mGallery.setSelection(0);
    mSpreadAdapter.setData(mBannerViews);
  }
  
  /**
   * Chooses between a fresh request and the cached banner. When OnlineContentStore reports content
   * 1 as due, defaults are shown, a new TextChainJumpManager is shared through the store, and
   * RequestBannerThread fills pages as pictures arrive. Otherwise the stored banner and manager
   * are reused, the manager is pointed at this activity, and pictures are decoded from their saved
   * paths.
   */
  private void relateDataToGallery() {
    if (OnlineContentStore.getInstance().isNeedRefreshOnlineContent(1)) {
      initDefaultGalleryInfo();

      mManager = new TextChainJumpManager(this);
      OnlineContentStore.getInstance().setTextChainJumpManager(mManager);
      
      RequestBannerThread thread = new RequestBannerThread();
      thread.start();
    } else {
      mBanner = OnlineContentStore.getInstance().getBanner();
      mManager = OnlineContentStore.getInstance().getTCJManager();
      mManager.setContext(this);
      recycleBitmap();
      if (mBitmaps == null) {
        mBitmaps = new ArrayList<Bitmap>();
      }
      
      // One bitmap per item, with the default cover used for a missing path or a failed decode, so
      // mBitmaps stays aligned by index with mBanner.items.
      for (int i = 0; i < mBanner.items.size(); i++) {
        String path = DownloadBitmapUtils.getBannerPicPath(mBanner.items.get(i));
        if (path != null && !path.isEmpty()) {
          Bitmap bitmap = ImageUtil.decodeFile(path);
          if (bitmap == null) {
            mBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.default_spread_cover));
          } else {
            mBitmaps.add(bitmap);
          }
        } else {
          mBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.default_spread_cover));
        }
      }
      
      makeBannerPage();
      mGallery.setSelection(0);
    }
  }

  /**
   * Fetches the banner items, registers them with mManager and publishes a new Banner to the store
   * at once. Its count is the fetched size, while its items fill in as pictures decode; items
   * whose download or decode fails are not added.
   */
  class RequestBannerThread extends Thread {
    @Override
    public void run() {
      try {
        List<OperationItem> infoList = OnlineUtil.getBannerInfo(true);
        if (infoList != null) {
          mManager.queryMediaPlaybackInfo(infoList);
          Banner banner = new Banner();
          OnlineContentStore.getInstance().setBanner(banner);
          banner.count = infoList.size();
          for (int i = 0; i < infoList.size(); i++) {
            final OperationItem oi = infoList.get(i);
            final Banner target = banner;
            if (DownloadBitmapUtils.downloadBitmap(oi)) {
              String path = DownloadBitmapUtils.getBannerPicPath(oi);
              if (path != null && !path.isEmpty()) {
                final Bitmap bitmap = ImageUtil.decodeFile(path);
                if (bitmap != null) {
                  // One runnable is posted per decoded picture, so the lists are changed and the
                  // gallery grows one page at a time through makeBannerPage on the UI thread.
                  mBannerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      // Runs on the UI thread; after onDestroy the bitmap is recycled here, since
                      // recycleBitmap has already run.
                      if (mDestroyed) {
                        bitmap.recycle();
                        return;
                      }
                      mBitmaps.add(bitmap);
                      target.items.add(oi);
                      // mBanner switches to the new banner on its first decoded picture, so from
                      // then on the default pages are trimmed to the items received so far.
                      mBanner = target;
                      makeBannerPage();
                    }
                  });
                }
              }
            }
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * handleMessage also rebuilds the pages, but RequestBannerThread posts Runnables, and those run
   * directly without reaching handleMessage.
   */
  Handler mBannerHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      makeBannerPage();
    }
  };
  
  
  /**
   * Initialises the upgrade checker with this activity, then asks it to check.
   */
  private void checkUpgradeInfo () {
    AppUpgradeCheck.getInstance().initAppUpgrade(this, false);
    AppUpgradeCheck.getInstance().checkUpgradeInfo();
  }
  /**
   * Reads the default display's size in pixels; it is called first in onCreate, so the screen
   * width is set before any gallery animation runs.
   */
  private void initDisplayInfo(){
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = null;
      if (wm != null) {
          display = wm.getDefaultDisplay();
          if (display != null) {
              mScreenWidth = display.getWidth();
              mScreenHeight = display.getHeight();
          }
          
      }
  }
  
}
