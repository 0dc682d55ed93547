/*
 * Runs the music app's main screen. It fills a grid of native entries and a pull-to-refresh list
 * of song and bill boards, and the list's scroll position moves a collapsing header zone and a
 * spider view with it. At start it registers four broadcast receivers, checks for upgrades and,
 * off the UI thread, fetches a server-switch config and runs the CUCC traffic-package and
 * activation requests. onStart binds the playback service and raises the shared showing flag,
 * onResume and onPause start and cancel the board refresh timer, onStop unbinds and resets
 * back-key timing, and onDestroy unregisters the receivers. State crosses these paths through the
 * AppConfig and RefreshHelper singletons and MusicPreference.
 */
package com.android.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.adapters.NativeAdapter;
import com.android.music.adapters.OnlineAdapter;
import com.android.music.backgroundcontrol.BackgroundControlService;
import com.android.music.onlineserver.implementor.CUCCMusic;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.textchain.TextChainHelper;
import com.android.music.unicom.SharedPreferenceUtils;
import com.android.music.utils.FeedbackUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.XmlHelper;
import com.android.music.view.CustomListView;
import com.android.music.view.RefreshZoneLayout;
import com.android.music.view.SpiderView;
import com.obtatec.appupgrade.common.FactoryAppUpgrade;
import com.youju.statistics.YouJuAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The activity is its own ServiceConnection: onStart passes this to MusicUtils.bindToService, and
 * the two callbacks below store or clear the playback service proxy.
 */
@SuppressLint("NewApi")
public class MusicCenterActivity extends MusicBaseActivity implements ServiceConnection{
	
	private static final String LOG_TAG = "MusicCenterActivity";
	/**
	 * Milliseconds; a second back press must come within this gap of the first, measured with
	 * SystemClock.elapsedRealtime, to exit the app.
	 */
	private static final int BACK_KEY_PRESS_INTERVAL_TIME = 3000;
	/**
	 * Monthly cap on counted activations: saveActivateInfo stops incrementing at it and
	 * isNeedActivateUser refuses once it is reached.
	 */
	private static final int CUCC_ACTIVATE_TIMES_MAX = 2;
	/**
	 * Used when OnlineUtil.readCommunicationEnvironment() returns true, the next constant
	 * otherwise; initServerSwitch appends the query string.
	 */
	private static final String SERVER_SWITCH_HTTP = "http://music.vendor.example/common/api/config.do";
	private static final String TEST_SERVER_SWITCH_HTTP = "http://t-music.vendor.example/common/api/config.do";
	/**
	 * Compile-time switch that gates runCUCCActivateInterface in onCreate.
	 */
	private static final boolean isOpenActivateUser = true;

	/**
	 * Set in onServiceConnected and cleared on disconnect; mTrackListListener checks it for null
	 * before refreshing the now-playing bar.
	 */
	private IMediaPlaybackService mService = null;
	private LayoutInflater mInflater;
	private CustomListView mPullToRefreshView;
	private GridView mGridView;
	private OnlineAdapter mOnlineAdapter;
	private NativeAdapter mNativeAdapter;
	private ArrayList<XmlHelper.NativeListItem> mNativeList;
	private ArrayList<BoardItem> mSongBoardList;
	private ArrayList<BoardItem> mBillBoardList;
	private LinearLayout mCollapseZone; 
	
	private RelativeLayout mSearchZone;
	private TextView mSearchEditText;
	private ImageButton mRecognizedBtn;
	
	// whole screen background
	private RelativeLayout mWholeLayout;
	private SpiderView mSpiderLayout;
	private RefreshZoneLayout mRefreshLayout;
	private ListViewOnScrollListener mScrollListener;
	private RelativeLayout mBacktoTopView;
	private Button mBacktoTopButton;
	/**
	 * Written by ListViewOnScrollListener.onScroll on every scroll callback and read by the
	 * back-to-top button to work out how far to scroll.
	 */
	private int mFirstVisibleItem;
	private View mSeperate;
	
	/**
	 * Both timestamps are elapsedRealtime values; zero means no press has been recorded since the
	 * activity was last stopped.
	 */
	private long mLastPressedBackKeyTime = 0;
	private long mCurrentPressedBackKeyTime = 0;
	
	/**
	 * True if we are contain in this activity. This flag will be changed  as :
	 * False -> onStop()
	 * True -> onStart()
	 */
	private AtomicBoolean mIsShowingMusicCenter = new AtomicBoolean(true);
	private BackgroundControlService mBgService = null;
	
	private MusicUtils.ServiceToken mToken;
	
	private Handler mHandler = new Handler();
	
	private int mWinkTime;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface wraps the binder in the AIDL proxy; the now-playing bar is refreshed at once
		// so it shows the current track as soon as the service is reachable.
		mService = IMediaPlaybackService.Stub.asInterface(service);
		MusicUtils.updateNowPlaying(this);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Routes the hardware volume keys to the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);  
		// Android requires window features to be requested before setContentView adds content, so
		// these two lines cannot swap.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_layout);
        
        // Looks up every view; all later steps that touch mPullToRefreshView, mGridView,
        // mCollapseZone or mWholeLayout depend on this running first.
        initialViews();
        
        registerNetworkStateReceiver();
        registerRefreshTimingReceiver();
        registerPlayStatusReceiver();
        registerPlayChangeReceiver();
		
		showNativeZone();
		displayOnlineZone();
		refreshOnlineZoneDirectlyIfInWLAN();
        
		checkUpgradeInfo();
		
		initCUCCTraficPkgNumber();
		// The config fetch runs on its own thread, so showCUCCTrafficBagAlertDialog just below
		// reads the traffic-bag switch as AppConfig already holds it, not the value this fetch
		// brings.
		initServerSwitch();
		showCUCCTrafficBagAlertDialog();
		
		if (isOpenActivateUser) {
			runCUCCActivateInterface();
		}
		
		// The background service must be read before setBackground, which does nothing while
		// mBgService is null.
		mBgService = ((GnMusicApp)getApplication()).getBgService();
		setBackground();
		getAppRecommendVersion();
		registerPushRid();
		FeedbackUtils.getUserFeedback(this);
		
		preJudgeSdMount();
		
		// Statistics posts run on a separate thread so their network work stays off the UI thread.
		new Thread (new Runnable() {
			@Override
			public void run() {
				StatisticsUtils.PostFirstLauchEvent(MusicCenterActivity.this.getApplicationContext());
				StatisticsUtils.PostUpgradeDateEvent(MusicCenterActivity.this.getApplicationContext());
			}
		}).start();
		
		AppConfig.UMENG_STATICS = true;	
		AppConfig.YUJU_STATICS = true;
		YouJuAgent.setAssociateUserImprovementPlan(getApplication(), false);
    }

	/**
	 * Shows the guide image until the user touches it once; the touch clears the stored flag so
	 * later launches hide it, and returning true consumes that touch. Only the "zh" language gets
	 * the zh drawable, every other language the en one.
	 */
	public void initAppGuide() {
		final ImageView guideView = (ImageView)findViewById(R.id.app_guide);
		if(SharedPreferenceUtils.showGuide(this)){
			String language = getResources().getConfiguration().locale.getLanguage();
			guideView.setBackgroundResource("zh".equals(language) ? R.drawable.app_guide_zh : R.drawable.app_guide_en);
			guideView.setVisibility(View.VISIBLE);
			guideView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					SharedPreferenceUtils.setGuide(MusicCenterActivity.this, false);
					guideView.setVisibility(View.GONE);
					return true;
				}
			});
		}else{
			guideView.setVisibility(View.GONE);
		}
	}
	
	private void preJudgeSdMount() {
		// Any storage state other than MEDIA_MOUNTED, a read-only mount included, shows the SD
		// view.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showSdMountedView();
		}
	}

	/*
	 * register application for push server
	 */
	private void registerPushRid() {
		// A registration request is sent only when the saved id equals "-1"; any other stored
		// value skips it.
		String rid = readRid(this);
		LogUtil.e("pushdebug", "get saved rid, rid == "+rid);
		if("-1".equals(rid)){
			registerRid();
		}
	}

	private void registerRid() {
		// The intent carries this package's name, and setPackage limits delivery to the one target
		// package.
		Intent intent = new Intent().setAction("com.obtatec.cloud.intent.REGISTER")
	            .putExtra("packagename", getPackageName());
		intent.setPackage("com.obtatec.cloud.gpe");
		startService(intent);
	}
	
	@SuppressWarnings("unused")
	private void unregisterRid(){
		 Intent intent = new Intent()
	        .setAction("com.obtatec.cloud.intent.UNREGISTER")
	        .putExtra("packagename", getApplication().getPackageName());
		 startService(intent);
	}

	private String readRid(Context context) {
	    return MusicPreference.getMusicPushRid(getApplicationContext());
	}

	/**
	 * notes that there dialog will be showed if and only if 
	 * 1. hava cuccCard cucc but have not ordered cucck flow order.
	 * 2. this is the first start-up within the first five days of this month.
	 * @return false - not show a dialog, true - show it.
	 */
	private boolean shouldPopTafficBagDialog() {
		boolean flag = false;
		if (OnlineUtil.isUsingCUCCMusic()
				&& AppConfig.getInstance().getCUCCTrafficBagServerSwitch()
				&& !CUCCMusic.isTrafficPkgOrderByPref(this)) {
			Time time = new Time();
			time.setToNow();
			// Days 1 to 5 form the window, and the flag lets the dialog appear once per window.
			// Launching on the 3rd shows it and sets the flag, the 4th sees the flag and skips, a
			// launch on the 6th or later clears it, and the 2nd of the next month shows it again.
			// The flag is touched only when all three conditions above hold.
			if (time.monthDay < 6) {
				if(!MusicPreference.getTrafficBagPopFlag(this)) {
					flag = true;
					MusicPreference.setTrafficBagPopFlag(this, true);
				}
			} else {
				MusicPreference.setTrafficBagPopFlag(this, false);
			}
		}
		return flag;
	}
	
	class DialogButtonListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the negative button opens the flow-order screen; any other button does nothing
			// here.
			switch(which) {
			case DialogInterface.BUTTON_NEGATIVE:
				Intent intent = new Intent();
				intent.setClass(MusicCenterActivity.this, CUCCFlowOrderActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private void showCUCCTrafficBagAlertDialog() {
		if (shouldPopTafficBagDialog()) {
			DialogButtonListener dbl = new DialogButtonListener();
			AlertDlgFac.createCuccTrafficBagAlertDlg(this, dbl).show();
			// Along with the dialog, an activation request is started on a worker thread through
			// runSearchOperation.
			runSearchOperation();
		}
	}
	
	private String getVersionMainNumber() {
		String versionName = null;
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName != null) {
				// Cuts off the last dot-separated part, so versionName "1.2.3" becomes "1.2".
				int idx = versionName.lastIndexOf(".");
				versionName = versionName.substring(0, idx);
			}
            
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/** The network came after the start: the requests the start skipped without it are made now. */
	public void initWhenHasNetwork() {
		// Each of these three guards itself, by the Wi-Fi check, the network-enabled flag and a
		// stored daily date, so calling them again repeats only the work still due.
		refreshOnlineZoneDirectlyIfInWLAN();
		initServerSwitch();
		getAppRecommendVersion();
	}

	private void initServerSwitch() {
		if (!AppConfig.getInstance().isEnableNetwork()) {
			return;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String time = MusicPreference.getServerSwitchUpdateTime(this);
		 
		// The date is compared as a yyyyMMdd string, so the fetch runs at most once per calendar
		// day. Today's date is stored before the request is made, so later calls on the same day
		// return here whatever the request's outcome.
		if(!time.equals(str)) {
			MusicPreference.setServerSwitchUpdateTime(this, str);
		} else {
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String versionFrontName = getVersionMainNumber();
				String requestString;
				String requestHttpHead;
				// true selects SERVER_SWITCH_HTTP, false selects TEST_SERVER_SWITCH_HTTP.
				if(OnlineUtil.readCommunicationEnvironment()) {
				    requestHttpHead = SERVER_SWITCH_HTTP;
				} else {
					requestHttpHead = TEST_SERVER_SWITCH_HTTP;
				}				
				if (versionFrontName == null) {
					requestString = requestHttpHead;
				} else {
					// Example: versionFrontName "1.2" gives the endpoint followed by
					// "?v=1.2&tp=0".
					requestString = requestHttpHead + "?v=" + versionFrontName + "&tp=" + "0";
				}
				String JsonStr = OnlineUtil.getResponseStringByHttpsURLConnection(requestString, "get", null);
				// Parsing happens on this worker thread, so the AppConfig and preference writes
				// also happen off the UI thread.
				parseConfigJsonStr(JsonStr);
			}
		}).start();
	}
	
	/**
	 * Expects a top-level object with a "cl" child. For each known key, the value "1" turns its
	 * switch on and any other string turns it off, while an absent key leaves that switch
	 * unchanged. Each switch is written both to AppConfig for this run and to MusicPreference for
	 * later launches. A parse error is printed and stops the keys that remain, while keys already
	 * handled keep their new values.
	 */
	private void parseConfigJsonStr(String JsonStr) {
		if(JsonStr !=null ) {
			try {
				JSONObject jsonObjet = new JSONObject(JsonStr);
				JSONObject jsonObjetChild = jsonObjet.getJSONObject("cl");
				
				boolean ret;
				
				if(jsonObjetChild.has("cuccmusic")) {
					String cuccMusic =jsonObjetChild.getString("cuccmusic");
					ret = "1".equals(cuccMusic);
					AppConfig.getInstance().setCuccSongsServerSwitch(ret);
					MusicPreference.setCuccSongsServerSwitch(this, ret);
				}
				
				if(jsonObjetChild.has("cuccring")) {
					String cuccRing =jsonObjetChild.getString("cuccring");
					ret="1".equals(cuccRing);
					AppConfig.getInstance().setCRBTServerSwitch(ret);
					MusicPreference.setCRBTServerSwitch(this, ret);
				}
				
				if(jsonObjetChild.has("cuccflowpacket")) {
					String cuccFlowPacket =jsonObjetChild.getString("cuccflowpacket");
					ret="1".equals(cuccFlowPacket);
					AppConfig.getInstance().setCUCCTrafficBagServerSwitch(ret);
					MusicPreference.setCUCCTrafficBagServerSwitch(this, ret);
				}
				
				if(jsonObjetChild.has("baidu")) {
					String baidu =jsonObjetChild.getString("baidu");
					ret="1".equals(baidu);
					AppConfig.getInstance().setBaiduMusicServerSwitch(ret);
					MusicPreference.setBaiduMusicServerSwitch(this, ret);
				}
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void startGetCUCCNumberThread() {
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The factory result for index 3 is cast to CUCCMusic, and a null number from it
				// is treated as no traffic package ordered.
				OnlineMusicServer mn = RealServerFactory.getOnlineMusicServer(3);
				String number = ((CUCCMusic) mn).getCUCCNoCostPhoneNumber();
				if (number != null) {
					Log.d(LOG_TAG, "traffic packge oredered");
					MusicPreference.setCUCCNoCostNumber(MusicCenterActivity.this, number);
					// A found number is stored and AppConfig is told to use CUCC music only.
					AppConfig.getInstance().setIsOnlyUsingCUCCMusic(true);
				} else {
					Log.d(LOG_TAG, "traffic packge NOT oredered");
					// No free-traffic number found: store a placeholder number instead.
					MusicPreference.setCUCCNoCostNumber(MusicCenterActivity.this,
							"1111111111111");
					//If cucc proxy work already, need to disable it.
					CUCCMusic.disableProxy();
				}
			}
		});
		mThread.start();
	}
	
	private void initCUCCTraficPkgNumber() {
		if (AppConfig.getInstance().hasCUCCCard()) {
			//to valid the network, use proxy. when mobile
			CUCCMusic.enableProxy();
			if(OnlineUtil.isUsingCUCCAndMobileConnected(this)) {
				// With an order already recorded in preferences, the number is queried again only
				// on day 15 of the month (Date.getDate is the day of the month); without one, it
				// is queried on every launch that reaches here.
				if (CUCCMusic.isTrafficPkgOrderByPref(getApplicationContext())) {
	                Date today = new Date(System.currentTimeMillis());
					if (today.getDate() == 15) {
						startGetCUCCNumberThread();
					}
				} else {
					startGetCUCCNumberThread();
				}
			}
			// Checked after the number request has started, so an active Wi-Fi connection turns
			// off the proxy enabled above.
			if (NetworkUtil.isWifiConnected(this)) {
				CUCCMusic.disableProxy();
			}
		} else {
			//If without cucc card, need to disable proxy.
			CUCCMusic.disableProxy();
		}
	}
	
    private void registerPlayStatusReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("com.android.music.playstatechanged");
		registerReceiver(mStatusListener, new IntentFilter(f));
    }
    
    private void registerPlayChangeReceiver() {
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.music.metachanged");
		intentFilter.addAction("com.android.music.queuechanged");
		intentFilter.addAction("com.android.music.refreshbar");
		registerReceiver(mTrackListListener, intentFilter);
    }
	
	/**
	 * Builds the song and bill board lists, binds them to the pull-to-refresh list and attaches
	 * the scroll listener that moves the collapse zone; the adapter's margin callback repositions
	 * the spider view without the wink offset.
	 */
	private void displayOnlineZone() {
		fillSongBoardList();
		fillBillBoardList();
		
		mOnlineAdapter = new OnlineAdapter(this, mSongBoardList, mBillBoardList);
		mOnlineAdapter.setSpiderTopMaginChangeListener(new OnSpiderTopMarginChangeListener() {
			@Override
			public void onSpiderTopMaginChanged() {
				initSpiderView(false);
			}
		});
		mPullToRefreshView.setAdapter(mOnlineAdapter);
		//AT default, we do not support scroll on overscroll mode
	    mPullToRefreshView.setStretchEnable(false);
		
		// Building this listener also records the collapse zone's starting Y in RefreshHelper.
		mScrollListener = new ListViewOnScrollListener(this, mOnlineAdapter, mCollapseZone);
		mPullToRefreshView.setOnScrollListener(mScrollListener);
	}
	
	private void refreshOnlineZoneDirectlyIfInWLAN() {
		// Refreshes directly only when OnlineUtil.checkWifiInfo reports Wi-Fi; otherwise the
		// cached or default boards stay until a later refresh.
		if(OnlineUtil.checkWifiInfo(this)) {
		    RefreshHelper.getInstance().refreshOnlineZoneDirectly();
		}
	}
    
	private void fillSongBoardList() {
		ArrayList<BoardItem> songBoardList = BoardHelper.loadCachedSongBoard(this);
		LogUtil.d(LOG_TAG, "songBoardList.size ==" + songBoardList.size());
		// An empty cache falls back to the bundled defaults and leaves RefreshHelper's begin index
		// alone; a cache of n items sets the begin index to n.
		if(songBoardList.size() == 0) {
			mSongBoardList = XmlHelper.getDefaultSongBoardList(this);
		} else {
			mSongBoardList = songBoardList;
			RefreshHelper.getInstance().setBeginIndex(songBoardList.size());
		}
	}
	
	private void fillBillBoardList() {
		ArrayList<BoardItem> billBoardList = BoardHelper.loadCachedBillBoard(this);
		LogUtil.d(LOG_TAG, "billBoardList.size ==" + billBoardList.size());
		
		if(billBoardList.size() == 0) {
			mBillBoardList = XmlHelper.getDefaultBillBoardList(this);
		} else {
			mBillBoardList = billBoardList;
		}
	}

	@Override
	public void refreshFeedback() {
		super.refreshFeedback();
		// Redraws the native grid after the base class's refresh so its entries show the change.
		mNativeAdapter.notifyDataSetChanged();
	}
	
	private void showNativeZone() {
		// The grid is filled from XmlHelper's default config list, and the adapter supplies its
		// own item-click handler.
		mNativeList = XmlHelper.getDefaultConfigList(this);
		
		mNativeAdapter = new NativeAdapter(this, mNativeList);
		mGridView.setAdapter(mNativeAdapter);
		mGridView.setOnItemClickListener(mNativeAdapter.onGridViewItemClick());
	}
	
	
	/**
	 * Plays the spider's wink, and once the wink ends slides the spider back into place.
	 */
	private void startWink() {
		mSpiderLayout.startWink(new OnSpiderWinkEndListener() {
			@Override
			public void onSpiderWinkEnd() {
				startSpiderInAnimation();
			}
		});
	}
	
	/**
	 * Part of a chain: this slides the spider down 600 px over 2 s and holds it there through
	 * fillAfter, then starts the wink, whose end runs startSpiderInAnimation to bring it back.
	 */
	private void startSpiderOutAnimation() {
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 600.0F);
		animation.setDuration(2000);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				startWink();
			}
		});
		
		mSpiderLayout.startAnimation(animation);
	}

	public void startSpiderInAnimation() {
		// Mirror of the out animation: it starts 600 px lower and ends at the laid-out position,
		// and fillAfter keeps that final state.
		TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 600.0F, 0.0F);
		animation.setFillAfter(true);
		animation.setDuration(2000);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());

		mSpiderLayout.startAnimation(animation);
		
	}
    
	/**
	 * Top margin is the collapse-zone margin plus the head view height, or plus the text-chain
	 * head height when a text chain exists, and isNeedWink adds another 300 px. Example: a margin
	 * of 100 and a head of 200 give 300, or 600 with the wink.
	 */
	private void initSpiderView(boolean isNeedWink) {
		mSpiderLayout = (SpiderView) findViewById(R.id.spider_view);

		float collapseZoneMarginTop = getResources().getDimensionPixelSize(R.dimen.collapse_zone_margin_top);
		float headViewHeight = getResources().getDimensionPixelSize(R.dimen.head_view_height);
		float textChainExistHeadViewHeight = getResources().getDimensionPixelSize(R.dimen.text_chain_exist_headview_height);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
    			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		int topMargin;
		// TEXT_CHAIN_EXIST: a text chain is shown above the collapse zone
		if (TextChainHelper.getInstance().getTextChainState() == TextChainHelper.TEXT_CHAIN_EXIST) {
			topMargin = (int) (collapseZoneMarginTop + textChainExistHeadViewHeight);
		} else {
			topMargin = (int) (collapseZoneMarginTop + headViewHeight);
		}
		layoutParams.topMargin = isNeedWink ? topMargin + 300 : topMargin;
		mSpiderLayout.setLayoutParams(layoutParams);	
	}
	
    private void initialViews() {
    	mWholeLayout = (RelativeLayout) findViewById(R.id.whole_layout);
    	
    	mSearchZone = (RelativeLayout) findViewById(R.id.search_zone);
    	// Setting a click listener makes the zone clickable, so taps on empty parts of the search
    	// zone are consumed there and do not reach views behind it.
    	mSearchZone.setOnClickListener(onSearchZoneClickListener);
    	mSearchEditText = (TextView) findViewById(R.id.search_text);
    	mSearchEditText.setOnClickListener(onSearchClickListener);
    	
    	mRecognizedBtn = (ImageButton) findViewById(R.id.recognized_button);
    	
    	mPullToRefreshView = (CustomListView) findViewById(R.id.boardListView);
    	
    	mGridView = (GridView) findViewById(R.id.gridView);
    	
    	mCollapseZone = (LinearLayout) findViewById(R.id.collapseZone);
    	
    	mRefreshLayout = (RefreshZoneLayout) findViewById(R.id.refresh_zone_layout);
    	
    	mBacktoTopView = (RelativeLayout) findViewById(R.id.backto_top_view);
    	mBacktoTopButton = (Button) findViewById(R.id.backto_top_button);
    	mBacktoTopButton.setOnClickListener(onBacktoTopClickListener);
    	RefreshHelper.getInstance().setBacktoTopView(mBacktoTopView);	
    	
    	mSeperate = findViewById(R.id.seperator);
    	TextChainHelper.getInstance().setSeperate(mSeperate);
    }
    
    private boolean isSDUnmount() {
    	return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    View.OnClickListener onSearchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MusicCenterActivity.this, SearchActivity.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener onSearchZoneClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//do nothing when onSearchZone clicked
		}
	};
	
	View.OnClickListener onBacktoTopClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Log.d(LOG_TAG, "mFirstVisibleItem ==" + mFirstVisibleItem);
			if(mFirstVisibleItem >= 0) {
				int dividerHeight = getResources().getDimensionPixelSize(R.dimen.song_board_divider_height);
				int songItemHeight = getResources().getDimensionPixelSize(R.dimen.song_board_item_height);
				// Scrolls up by the rows above the first visible one plus two more, each one
				// divider and one item tall. Example: first item 10, divider 2 px and item 100 px
				// give -(12 × 102) = -1224 px over 2000 ms.
				int distance = -(mFirstVisibleItem + 2) * (dividerHeight + songItemHeight);
				Log.d(LOG_TAG, "distance=" + distance);
				
				mPullToRefreshView.smoothScrollBy(distance, 2000);
				// Once the scroll has started, the back-to-top view is hidden and RefreshHelper
				// refreshes the song board.
				RefreshHelper.getInstance().updateBacktoTopViewVisible(View.GONE);
				RefreshHelper.getInstance().refreshBacktoTopSongBoard();
			}
		}
	};
    
    /**
     * Moves the collapse zone in step with the list so the header scrolls with the first rows and
     * then parks above the screen; the spider view follows it, and scrolling to a stop asks the
     * adapter to download song-board pictures.
     */
    public class ListViewOnScrollListener implements AbsListView.OnScrollListener{
    	private static final String LOG_TAG = "ListViewOnScrollListener";
    	private float mFirstItemLastY;
    	private float mSecondItemLastY;
    	private int mCollapseZoneMarginTop;
    	private float mTextChainExistCollapseZoneHeight;
    	
    	private LinearLayout mCollapseZone;
    	private OnlineAdapter mAdapter;
    	private Activity mContext;
    	
    	
    	public ListViewOnScrollListener(Activity context, OnlineAdapter adapter, LinearLayout collapseZone) {
    		mContext = context;
    		mAdapter = adapter;
    		mCollapseZone = collapseZone;
    		
    		mCollapseZoneMarginTop = mContext.getResources().getDimensionPixelSize(R.dimen.collapse_zone_margin_top);
    		// Parked offset used while a text chain is shown: the text-chain head height plus the
    		// refresh zone's minimum height.
    		mTextChainExistCollapseZoneHeight = mContext.getResources().getDimensionPixelSize(R.dimen.text_chain_exist_headview_height) 
    				+ mContext.getResources().getDimensionPixelSize(R.dimen.refresh_zone_min_height);
    		RefreshHelper.getInstance().setCollapseZoneInitY(mCollapseZoneMarginTop);
    	}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			LogUtil.i(LOG_TAG, "firstVisibleItem==" + firstVisibleItem);
			float correctY = getCorrectYOfCollapseZone(view, firstVisibleItem);
			LogUtil.i(LOG_TAG, "correctY ==" + correctY);
			mCollapseZone.setY(correctY);
			if (mSpiderLayout != null) {
				// The spider view follows the collapse zone, kept 144 px above it.
				mSpiderLayout.setY(correctY - 144.0F);
			}
			RefreshHelper.getInstance().setCollapseZoneCurrentY(correctY);
			
			// Sets the outer activity's field, which the back-to-top click reads.
			mFirstVisibleItem = firstVisibleItem;
		}
		
		/**
		 * Y is chained through the first three rows. With row 0 on top, Y is the margin plus the
		 * first child's top, saved as mFirstItemLastY; with row 1, mFirstItemLastY plus that top,
		 * saved as mSecondItemLastY; with row 2, mSecondItemLastY plus that top. Example: margin
		 * 200 and a top of -50 give 150, then -30 gives 120. From row 3 on, the zone parks at
		 * minus its height, or minus mTextChainExistCollapseZoneHeight when a text chain exists.
		 */
		private float getCorrectYOfCollapseZone(AbsListView view, int firstVisibleItem) {
			int collapseZoneHeight = mCollapseZone.getHeight();
			float y = mCollapseZone.getY();
			// keeps the current position when no new one can be computed
			float correctY = y;
			LogUtil.i(LOG_TAG, "collapseZoneHeight ==" + collapseZoneHeight);
			if(view.getChildAt(0) != null) {
			    LogUtil.i(LOG_TAG, "view.getChildAt(0).getY() ==" + view.getChildAt(0).getY());
			}
			if(firstVisibleItem == 0) {
				// A zone that is already above minus its own height is pinned at -height instead
				// of following the row.
				if(y >= (float)-collapseZoneHeight) {
				    if(view.getChildAt(0) != null) {
				    	correctY = mCollapseZoneMarginTop + view.getChildAt(0).getY();
				    	mFirstItemLastY = correctY;
				    }
				} else {
					correctY = -collapseZoneHeight;
				}
			} else if (firstVisibleItem == 1) {
				// For row 1, a zone already beyond -height keeps its current Y, and a missing
				// child moves it to -height.
				if(y >= (float)-collapseZoneHeight) {
					if(view.getChildAt(0) != null) {
						correctY = mFirstItemLastY + view.getChildAt(0).getY();
						mSecondItemLastY = correctY;
					} else {
						correctY = -collapseZoneHeight;
					}
				}
			} else if(firstVisibleItem == 2) {
				if(y >= (float)-collapseZoneHeight) {
				    if(view.getChildAt(0) != null) {
				    	correctY = mSecondItemLastY + view.getChildAt(0).getY();
				    }
				} else {
					correctY = -collapseZoneHeight;
				}
			} else {
				// TEXT_CHAIN_EXIST: a text chain is shown above the collapse zone
				if (TextChainHelper.getInstance().getTextChainState() == TextChainHelper.TEXT_CHAIN_EXIST) {
					correctY = -mTextChainExistCollapseZoneHeight;
				} else {
					correctY = -collapseZoneHeight;
				}
			}
		    return correctY;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Pictures are requested only when scrolling stops, not while the list is moving.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if(mAdapter != null) {
					Log.d(LOG_TAG, "downloadSongBoardPic");
					mAdapter.downloadSongBoardPic();
				}
				
			}
		}
    }
	
	private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(LOG_TAG, "action ==" + intent.getAction());
            // Unlike mTrackListListener below, this refreshes the bar on every play-state
            // broadcast, whether or not the service is bound.
            MusicUtils.updateNowPlaying(MusicCenterActivity.this);
        }
    };
    
    private BroadcastReceiver mTrackListListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Log.d(LOG_TAG, "action ==" + intent.getAction());
            if(mService != null){
            	MusicUtils.updateNowPlaying(MusicCenterActivity.this);
            }
        }
    };
    
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.d(LOG_TAG, "mNetworkStateReceiver in musicCenter:"+action);
			// Mobile data with a CUCC card enables the proxy and may query the free number again,
			// with no day-15 limit here; any other connectivity, Wi-Fi or none at all, disables
			// the proxy.
			if(intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetworkUtil.isMobileConnected(context)) {
					if(AppConfig.getInstance().hasCUCCCard()) {
						CUCCMusic.enableProxy();
						if(OnlineUtil.isUsingCUCCAndMobileConnected(MusicCenterActivity.this)) {
							startGetCUCCNumberThread();
						}
					}
		        } else {	
		        	CUCCMusic.disableProxy();
		        }
			}
		}
    };
    
    private BroadcastReceiver mRefreshTimelyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null && action.equals("com.android.music.refresh_timingly")) {
				LogUtil.d(LOG_TAG, "refreshBillBoardTimingly");
				// The timed bill-board refresh runs only between onStart and onStop, while the
				// flag is true.
				if (mIsShowingMusicCenter.get()) {
					RefreshHelper.getInstance().refreshBillBoardTimingly();
				}
			}
		}
    };

	/**
	 * Two presses within 3000 ms exit the app. Example: with the last press at 0, a press at
	 * elapsed 50,000 ms is over the gap, so it shows the tip and records 50,000. A press at 51,500
	 * is 1,500 later and exits, while one at 54,000 is 4,000 later and shows the tip again.
	 */
	private void handleBackKeyPressed() {
		mCurrentPressedBackKeyTime = SystemClock.elapsedRealtime();
		LogUtil.d(LOG_TAG, "mCurrentPressedBackKeyTime ==" + mCurrentPressedBackKeyTime);
		LogUtil.d(LOG_TAG, "mLastPressedBackKeyTime ==" + mLastPressedBackKeyTime);
		//mLastPressedBackKeyTime = 0 when first enter this interface
		if((mCurrentPressedBackKeyTime - mLastPressedBackKeyTime) > BACK_KEY_PRESS_INTERVAL_TIME) {
			Toast.makeText(this, getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
			mLastPressedBackKeyTime = mCurrentPressedBackKeyTime;
		} else {
			LogUtil.d(LOG_TAG, "exit music app");
			exitMusicApplication();
		}
	}
	
	private void exitMusicApplication(){
		MusicUtils.exitMusicApplication(this);
	}
	
	private void registerNetworkStateReceiver() {
		IntentFilter refreshTimelyFilter = new IntentFilter();
		refreshTimelyFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, refreshTimelyFilter);
	}
	
	private void registerRefreshTimingReceiver() {
		IntentFilter refreshTimingFilter = new IntentFilter();
		refreshTimingFilter.addAction("com.android.music.refresh_timingly");
		registerReceiver(mRefreshTimelyReceiver, refreshTimingFilter);
	}
    
	/**
	 * Activation is wanted only on a mobile-only connection (connected but not on Wi-Fi) and while
	 * fewer than CUCC_ACTIVATE_TIMES_MAX activations have been counted in the current month. With
	 * the cap of 2, a third call in the same month is skipped.
	 */
	private boolean isNeedActivateUser() {
		Date lastDate = MusicPreference.getCuccActivateDate(this);
		Date today = new Date(System.currentTimeMillis());
		// A missing stored date counts as a new month, so the stored count cannot block the first
		// activation.
		boolean isNewMonth = lastDate == null
				|| today.getMonth() != lastDate.getMonth()
				|| today.getYear() != lastDate.getYear();
		boolean result = NetworkUtil.isNetworkConnected(this)
				&& !NetworkUtil.isWifiConnected(this)
				&& (isNewMonth || MusicPreference.getCuccActivateTimes(this) < CUCC_ACTIVATE_TIMES_MAX);
		return result;
	}
	
	/**
	 * With no stored date the count becomes 1, and a later date in another month also resets it to
	 * 1. In the same month and year, a second call on the same day returns without saving, so each
	 * day counts once; otherwise the count rises, capped at 2. Example: activations on the 3rd and
	 * 7th give 1 then 2, and isNeedActivateUser then refuses for the rest of that month.
	 */
	private void saveActivateInfo() {
	    int activateTimes = MusicPreference.getCuccActivateTimes(this);
	    Date lastDate = MusicPreference.getCuccActivateDate(this);
		Date today = new Date(System.currentTimeMillis());
		if (lastDate == null) {
		    activateTimes = 1; // first time;
		} else {
		   if (today.after(lastDate)) {
			   if (today.getMonth() != lastDate.getMonth()) {
				   activateTimes = 1;
			   } else {
				   if (today.getYear() == lastDate.getYear()) {
					   if(today.getDate() == lastDate.getDate()) {
						   return;
					   }
					   if (activateTimes < CUCC_ACTIVATE_TIMES_MAX) {
						   activateTimes++;
					   }
				   }
			   }
		   }
		}
		MusicPreference.setCuccActivateDate(this, today);
		MusicPreference.setCuccActivateTimes(this, activateTimes);
	}
	
	private void runSearchOperation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				OnlineMusicServer musicServer;
				musicServer = RealServerFactory.getOnlineMusicServer(3);
				// The count and date are saved only when activation reports success, so a failed
				// attempt does not use up the monthly allowance.
				boolean res = CUCCMusic.activateCUCC(MusicCenterActivity.this);
				if (res) {
					saveActivateInfo();
				}
			}
		}).start();
	}
	
	private void runCUCCActivateInterface() {
		// All three must hold: a CUCC card, a mobile connection, and isNeedActivateUser's
		// mobile-only and monthly-limit checks.
		if (AppConfig.getInstance().hasCUCCCard()
				&& NetworkUtil.isMobileConnected(this)
				&& isNeedActivateUser()) {
			runSearchOperation();
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	MusicUtils.updateNowPlaying(MusicCenterActivity.this);
    	// Started on each resume and cancelled in onPause, so the board refresh timer runs only
    	// while this screen is in the foreground.
    	RefreshHelper.getInstance().startTiming(this);
    	if(mOnlineAdapter != null) {
    	    mOnlineAdapter.refreshWlanStateNotice();
    	}
		
		// A launch from the widget sets this extra and gets the launcher transition; other
		// launches keep the default.
		boolean bFromWidget = this.getIntent().getBooleanExtra("startbywidget", false);
		if(bFromWidget) {
			overridePendingTransition(R.anim.launcher_to_app_enter, R.anim.launcher_to_app_exit);
		}
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// The same AtomicBoolean instance is handed to BoardHelper on start and on stop, so both
		// sides read one flag.
		mIsShowingMusicCenter.set(true);
		BoardHelper.setIsShowingMusicCenter(mIsShowingMusicCenter);
		// The token kept here is what onStop passes to unbindFromService.
		mToken = MusicUtils.bindToService(this, this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mIsShowingMusicCenter.set(false);
		BoardHelper.setIsShowingMusicCenter(mIsShowingMusicCenter);
		// Cleared so that after the user returns, the first back press shows the tip again instead
		// of exiting.
		resetBackKeyPressTime();
		MusicUtils.unbindFromService(mToken);
	}
	
	private void resetBackKeyPressTime(){
		mCurrentPressedBackKeyTime = 0;
		mLastPressedBackKeyTime = 0;
	}
	
	/**
	 * The timer is cancelled before the superclass pause; it is started again in onResume.
	 */
	@Override
	protected void onPause() {
		// cancel the timer that refreshes the boards
		RefreshHelper.getInstance().cancelTiming(this);
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
		BoardHelper.clearCachedSongBoardList();
	    
		unRegisterAllReceivers();
	    
	    FactoryAppUpgrade.destoryGnAppUpgrade();
		super.onDestroy();
	}
	
	private void unRegisterAllReceivers(){
		// An exception from unregisterReceiver is caught and printed, so onDestroy still reaches
		// super.onDestroy().
		try {
			if(mNetworkStateReceiver != null){
			    unregisterReceiver(mNetworkStateReceiver);
			}
			if(mRefreshTimelyReceiver != null){
				unregisterReceiver(mRefreshTimelyReceiver);
			}
			if(mStatusListener != null){
			    unregisterReceiver(mStatusListener);
			}
			if(mTrackListListener != null){
				unregisterReceiver(mTrackListListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private void getAppRecommendVersion() {
		if (!AppConfig.getInstance().isEnableNetwork()) {
			return;
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		String time = MusicPreference.getThirdAppUpdateTime(this);
		 
		// Same once-a-day gate as initServerSwitch, with its own stored date; only a non-null
		// version is saved, so a failed lookup keeps the earlier value.
		if(!time.equals(str)) {
			MusicPreference.setThirdAppUpdateTime(this, str);
		} else {
			Log.d(LOG_TAG, "str ==" + str + "," + "time ==" + time);
			return;
		}
        
		new Thread(new Runnable() {
			@Override
			public void run() {
				String appnewVersion = OnlineUtil.getVersionByAppName(getApplicationContext(), "ThirdApp");
				Log.d(LOG_TAG, "appnewVersion ==" + appnewVersion);
				
				if (appnewVersion != null) {
			        MusicPreference.saveThirdAppNewVersion(getApplicationContext(), appnewVersion);
				}
			}
		}).start();
		
	}

	private void checkUpgradeInfo() {
		// Initialises the upgrade singleton with this activity, then asks it for upgrade info.
		AppUpgradeCheck.getInstance().initAppUpgrade(this);
    	AppUpgradeCheck.getInstance().checkUpgradeInfo();
	}
    
    @Override
	public void setBackground() {
    	Log.i("bgdebug", "musiccenter setback");
		// Both checks cover calls made before onCreate has fetched the background service or
		// looked up the layout.
		if (mBgService != null && mWholeLayout != null) {
			mWholeLayout.setBackground(mBgService.getBgDrawable());
		}
    }
	
}
