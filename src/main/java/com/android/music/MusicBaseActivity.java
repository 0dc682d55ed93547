/*
 * Base screen for the music app's activities. It wraps each subclass layout in a gradient
 * background container and colors the status bar and navigation bar by skin, theme and business
 * mode. It also reacts to storage, play-state and background-color broadcasts, and keeps an
 * app-wide count of started activities that decides when the desktop-lyrics service is started or
 * stopped. onCreate registers three receivers that onDestroy unregisters. setContentView must run
 * before any helper that touches mLayout can take effect. onResume may launch
 * MusicScanResultActivity once the configured ad interval has passed.
 */
package com.android.music;

import amigo.app.AmigoActivity;
import amigo.changecolors.ChameleonColorManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.activity.PhotoScanActivity;
import com.android.music.backgroundcontrol.PicCutActivity;
import com.android.music.desktoplrc.DeskTopLrcService;
import com.android.music.identifysong.IdentifyRecommendActivity;
import com.android.music.identifysong.IdentifySongHistory;
import com.android.music.identifysong.IdentifySongsActivity;
import com.android.music.utils.AdIntervalTimeUtil;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.android.music.view.GradientRelativeLayout;
import com.obtatec.music.alert.CloseOnlyWlanHelper;
import com.obtatec.music.facade.HomePageActivity;
import com.obtatec.youju.statistics.sdk.YouJuAgent;

public class MusicBaseActivity extends AmigoActivity {

	public static final String TAG = "Activity";
	private boolean isChangeStatusbarColorMode = true; // 状态栏颜色是否可以从主题模式改
	private boolean isChangeStatusbarBussinessMode = true; // 状态栏颜色是否可以从业务模式改
	public static final int BM_DEFAULT_MAIN_BG = 0xfffafafa;
	/**
	 * Null until setContentView runs. Every helper that uses it checks for null, except
	 * setLayoutAttr, which catches the failure instead.
	 */
	protected GradientRelativeLayout mLayout;
	private boolean mIsChangeStatusbarColorModeForSplash = true; // 启动页需要变成状态栏主题颜色,其他界面都是透过状态栏
	private AlertDialog mDialog;
	/**
	 * Cleared in onResume and set in onPause. While it is true, play-state broadcasts are dropped,
	 * so a screen in the background does no now-playing refresh.
	 */
	private boolean mIspaused = false;
	private static final String HOT_LAUNCH = "hot_launch";
	/**
	 * getNavigationBarType picks one of these three values, and setNavigationBarBgColor maps each
	 * to a color resource. Any other value leaves the bar color as it was.
	 */
	private static final int TYPE_NAVIGATIONBAR_WHITE_BG                             = 1; //导航栏是白色背景
	private static final int TYPE_NAVIGATIONBAR_TRANSLUCENCE_MASK                    = 2; //导航栏是半透明背景，加了渐变色Mask
	private static final int TYPE_NAVIGATIONBAR_TRANSLUCENCE_NO_MASK                 = 3; //导航栏是半透明背景，未加渐变色Mask

	/**
	 * Any Throwable from the launch, such as a missing target activity, is logged and swallowed.
	 * Callers therefore never see a failure and cannot tell whether the screen opened.
	 */
	@Override
	public void startActivity(Intent intent, Bundle options) {
		try {
			super.startActivity(intent, options);
		} catch (Throwable t) {
			LogUtil.i(TAG, "MusicBase startActivity fail, error == "
					+ t.toString());
		}
	}

	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
		} catch (Throwable t) {
			LogUtil.i(TAG, "MusicBase startActivity fail, error == "
					+ t.toString());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, before any content view exists, so the bar color is in
		// place for the first frame.
		setNavigationBarBgColor(getNavigationBarType());
		// Paired with removeActivity in onDestroy, so the app's list holds only activities that
		// are not yet destroyed.
		GnMusicApp.getInstance().addActivity(this);

		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		f.addAction(Intent.ACTION_MEDIA_EJECT);
		f.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media mount broadcasts carry a file: URI as data, and a filter with no data scheme would
		// not match them.
		f.addDataScheme("file");
		registerReceiver(mSdcardStatusListener, f);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.music.playstatechanged");
		filter.addAction("com.android.music.metachanged");
		registerReceiver(mPlayStatusListener, filter);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("musicbgcolorchanged");
		registerReceiver(mColorChangedBroadcast, filter2);

		// The dialog is built once and reused for every storage error. Because it is
		// non-cancelable, only dialog_OnKeyListener reacts to the back key.
		mDialog = new AlertDialog.Builder(this).setCancelable(false).create();
		mDialog.setOnKeyListener(dialog_OnKeyListener);

		LogUtil.i(TAG, "activity create:" + this.getClass().getSimpleName());

		// 初始化得到设备屏幕的宽度和高度及密度
		DisplayMetrics metric = new DisplayMetrics();
		// Stored app-wide on every create, so the metrics from the most recently created activity
		// are the ones kept.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		GnMusicApp.getInstance().setDisplayMetrics(metric);
	}

	private BroadcastReceiver mColorChangedBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshBgColor();
		}
	};

	private BroadcastReceiver mSdcardStatusListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DeviceUtil.isExternalStorageBroadcast(intent)) {
				handleSdAction(action);
			}
		}

	};

	/**
	 * Protected so subclasses can change the reaction. An unmount or eject shows the blocking
	 * full-screen error dialog, a mount dismisses it, and any other action is ignored.
	 */
	protected void handleSdAction(String action) {
		LogUtil.d(TAG, "mSdcardStatusListener.onReceive:" + action);
		if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
				|| Intent.ACTION_MEDIA_EJECT.endsWith(action)) {
			showSdMountedView();
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			dismissSdMountedView();
		}
	}

	/**
	 * Undoes onCreate in reverse. All three receivers must be unregistered here, and the dialog is
	 * dismissed before super.onDestroy so its window is not left attached to a finished activity.
	 */
	protected void onDestroy() {
		GnMusicApp.getInstance().removeActivity(this);

		unregisterReceiver(mSdcardStatusListener);
		unregisterReceiver(mPlayStatusListener);
		unregisterReceiver(mColorChangedBroadcast);
		dismissSdMountedView();
		CloseOnlyWlanHelper.closeDialog();
		super.onDestroy();
	}
	
	/**
	 * Logs the receiver and activity class names, then delegates. A null receiver throws at
	 * getClass before the platform call is reached.
	 */
	public android.content.Intent registerReceiver (
			BroadcastReceiver receiver, IntentFilter filter, 
			String broadcastPermission, Handler scheduler) {
		LogUtil.i(TAG, "registerReceiver receiver: " +receiver.getClass().getSimpleName() + "  and in activity:" + this.getClass().getSimpleName() );

		return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
	}

	
	/**
	 * Same logging as the four-argument overload. The receivers in onCreate go through this one.
	 */
	public Intent registerReceiver (BroadcastReceiver receiver, IntentFilter filter) {
		LogUtil.i(TAG, "registerReceiver receiver: " +receiver.getClass().getSimpleName() + "  and in activity:" + this.getClass().getSimpleName() );
		return super.registerReceiver(receiver, filter);
	}
	

	@Override
	protected void onResume() {
		try {
		    // An interval of zero or less turns the check off. isAlive stays true until onStop
		    // finds the app no longer in the foreground, so only the first resume after returning
		    // can launch the screen. For example, with a 30000 ms interval and lastDisplayAdTime
		    // at 0, a resume at 45000 ms gives 45000 > 30000 and launches it.
		    long adIntervalTime = MusicPreference.getAdIntervalTime(GnMusicApp.getInstance());
			if(adIntervalTime > 0 && !AdIntervalTimeUtil.isAlive){
				
				AdIntervalTimeUtil.isAlive = true;
				long currentTime = System.currentTimeMillis();
				if(currentTime - AdIntervalTimeUtil.lastDisplayAdTime > MusicPreference.getAdIntervalTime(GnMusicApp.getInstance())){
					Intent intent = new Intent();
					intent.setClass(MusicBaseActivity.this, MusicScanResultActivity.class);
					intent.putExtra(HOT_LAUNCH, true);
					startActivity(intent);
				}
				
			}
            mIspaused = false;
            // The desktop lyrics are stopped whenever an app screen comes back while the lyrics
            // option is on.
            if (shouldStartDeskTopServiceWithStop()) {
            	LogUtil.i(TAG, "关闭桌面歌词服务");
            	Intent intent = new Intent();
    			intent.setAction("com.obtatec.music.desktop_lrc_stop");
    			intent.setClass(this, DeskTopLrcService.class);
    			startService(intent);
            }
            // The statistics agent is notified only when the app config enables it. onPause
            // mirrors this.
            if(AppConfig.getInstance().getYujuStatics()) {
            	YouJuAgent.onResume(this);
    		}
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            MusicUtils.updateNowPlaying(this);
        } catch (Throwable e) {
        	LogUtil.i(TAG, "onResume e="+e.toString());
		}
		super.onResume();
		// Runs after super.onResume, so the color set here is the last one applied on each resume.
		setStatusbarColorAfterSuperOnResume();
	}
	
	public void onUserLeaveHint(){  
	    LogUtil.i(TAG, "onUserLeaveHint");  
	    super.onUserLeaveHint();  
	}

	@Override
	protected void onPause() {
        try {
        	// Set first, so play broadcasts arriving during and after the pause are ignored by
        	// mPlayStatusListener.
        	mIspaused = true;
        	if(AppConfig.getInstance().getYujuStatics()) {
        		YouJuAgent.onPause(this);
        	}
        	GnMusicApp.getInstance().setNowplayingPicClass("");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there.
	 * Only MSG_PLAY_STATE_CHANGE does anything.
	 */
	private Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY_STATE_CHANGE:
				MusicUtils.updateNowPlaying(MusicBaseActivity.this);
				onMusicChanged();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Subclasses override this to supply a different solid color for white-background mode.
	 */
	protected int getBackgroudColorForBusinessMode() {
		return SkinMgr.getInstance().getBackgroudColor();
	}

    protected void setLayotMask(boolean isMask) {
    	if (mLayout != null) {
    		mLayout.setMask(isMask);
    	}
    }
    
    protected void setDrawingGradientBgColor(boolean isDrawing) {
    	if (mLayout != null) {
    		mLayout.setIsDrawGradientColor(isDrawing);
    	}
    }
    
    protected void setBgLayoutColor(int color) {
    	if (mLayout != null) {
    		mLayout.setBackgroundColor(color);
    	}
    }
	
	/**
	 * Needs mLayout, so it only acts after setContentView. A white background gets a solid skin
	 * color with no mask and no gradient; otherwise, when the background service exists, the
	 * layout is prepared for gradient drawing. Errors are printed and swallowed.
	 */
	public void setBackground() {
		try {
			GnMusicApp app = (GnMusicApp) this.getApplication();
			if (app != null && mLayout != null) {
				
				if (isWhiteBg()) {
					LogUtil.i(TAG, "IsBusinessModel");
					mLayout.setMask(false);
					mLayout.setIsDrawGradientColor(false);
					mLayout.setBackgroundColor(getBackgroudColorForBusinessMode());
					LogUtil.i(TAG, "setBackgroundColor: " + SkinMgr.getInstance().getBackgroudColor());
				} else if (app.getBgService() != null) {
					LogUtil.i(TAG, "Is not BusinessModel");
					BitmapDrawable bitmapDrawable = null;
					if (bitmapDrawable != null) {
						LogUtil.i(TAG, "setBackground BitmapDrawable");
						mLayout.setMask(true);
						if (this instanceof MediaPlaybackActivity  || this instanceof IdentifySongsActivity) {
							mLayout.setBackground(bitmapDrawable);
						} else {
							getWindow().setBackgroundDrawable(bitmapDrawable);
							mLayout.setBackgroundColor(0x00ffffff);
						}

						mLayout.setIsDrawGradientColor(false);
					} else {
						// A transparent fill lets the gradient show. Its two colors come from
						// refreshBgColor, which also runs on later color-change broadcasts.
						mLayout.setBackgroundColor(0x00ffffff);
						mLayout.setIsDrawGradientColor(true);
						refreshBgColor();
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private static final int MSG_PLAY_STATE_CHANGE = 0;

	/**
	 * Hook for subclasses. It runs on the main thread about 200 ms after the last play-state or
	 * metadata broadcast, once the now-playing view has been updated.
	 */
	protected void onMusicChanged() {
	}

	private BroadcastReceiver mPlayStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "mPlayStatusListener mIspaused=" + mIspaused);
			if (!mIspaused) {
				// Removing the pending message first debounces bursts. For example,
				// playstatechanged at 0 ms and metachanged at 50 ms lead to a single update at
				// about 250 ms.
				mBaseHandler.removeMessages(MSG_PLAY_STATE_CHANGE);
				Message msg = mBaseHandler.obtainMessage(MSG_PLAY_STATE_CHANGE);
				mBaseHandler.sendMessageDelayed(msg, 200);
			}
		}
	};
	
	private OnKeyListener dialog_OnKeyListener = new OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent keyEvent) {
			// Back on the storage-error dialog exits the whole app. Returning false leaves the key
			// to the dialog, which ignores it because it is non-cancelable.
			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				MusicUtils.exitMusicApplication(MusicBaseActivity.this);
			}
			return false;
		}
	};

	/**
	 * The content is swapped after show(), so the dialog's window holds the sd_error layout
	 * stretched to full screen.
	 */
	public void showSdMountedView() {
		if (mDialog != null) {
			mDialog.show();
			Window window = mDialog.getWindow();
			window.setContentView(R.layout.sd_error);
			window.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}
	}

	public void dismissSdMountedView() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

    /**
     * Used by onStop after the count has dropped. It is true when lyrics are enabled and either no
     * activity is started or the app is not in the foreground. For example, the last visible
     * screen stopping takes the count from 1 to 0 and starts the service.
     */
    private boolean shouldStartDeskTopServiceWithPlay() {
        boolean should = false;
        boolean isDeskTopLrcOpen = MusicPreference.getDeskTopLrcOpenStatus(this);
        if (isDeskTopLrcOpen) {
        	int num = GnMusicApp.getInstance().getmActivityRunningNum();
        	LogUtil.i(TAG, "num =" + num);
            if (num == 0 || (!MusicUtils.isForeground(this))) {
               should = true;
            }
        }
        return should;
	}
    
    /**
     * Counterpart used on resume. Lyrics are stopped when they are enabled and some activity is
     * started or the app is in the foreground.
     */
    private boolean shouldStartDeskTopServiceWithStop() {
        boolean should = false;
        boolean isDeskTopLrcOpen = MusicPreference.getDeskTopLrcOpenStatus(this);
        if (isDeskTopLrcOpen) {
            int num = GnMusicApp.getInstance().getmActivityRunningNum();
            if (num > 0 ||  MusicUtils.isForeground(this)) {
               should = true;
            }
        }
        return should;
	}

	@Override
	protected void onStop() {
		super.onStop();
		long adIntervalTime = MusicPreference.getAdIntervalTime(GnMusicApp.getInstance());
		if(adIntervalTime > 0){
			if(!AdIntervalTimeUtil.isForeground(this)){
				AdIntervalTimeUtil.isAlive = false;
			}
		}
		LogUtil.i(TAG, "onStop");
		// Balanced by the increment in onStart. The decrement happens before the lyrics check, so
		// that check sees the count without this activity.
		int num = GnMusicApp.getInstance().getmActivityRunningNum();
		num--;
		GnMusicApp.getInstance().setmActivityRunningNum(num);
		
		if (shouldStartDeskTopServiceWithPlay()) {
			LogUtil.i(TAG, "启动桌面歌词服务");
			Intent intent = new Intent();
			intent.setAction("com.obtatec.music.desktop_lrc_play");
			intent.setClass(this, DeskTopLrcService.class);
			startService(intent);
		}
		
	}
	 @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
        // Read-modify-write on the shared app counter. It is only consistent while onStart and
        // onStop of every subclass reach this base code.
        int num = GnMusicApp.getInstance().getmActivityRunningNum();
        num++;
        GnMusicApp.getInstance().setmActivityRunningNum(num);
    }
	 
	 /**
	  * The overlay feature must be requested before any content is set. It is used unless the
	  * background is white and business mode is allowed to change the status bar.
	  */
	 protected void requestActionBarOverlay() {
		 if (!isWhiteBg() || !isChangeStatusbarBussinessMode) {
			 requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		 }
	 }

	 /**
	  * Inflates the shared base layout. The home screen gets the home status-bar color and
	  * layout-fullscreen flags; every other screen goes through setWindowAttr.
	  */
	 private void setContentViewAndFeature() {
		 requestActionBarOverlay();
		 super.setContentView(R.layout.musicbaselayout);
		 
		 if (GnMusicApp.isOnlineHomeActivity(this)) {
			setStatusBarColorForHomeActivity();
			setFullScreenAttrForHomeActivity();
		} else {
			setWindowAttr();
		}
	 }
	 
	 /**
	  * The subclass layout is inflated with no parent, so its root's XML layout params are dropped
	  * before it is added to mLayout. Title coloring is skipped only when the skin background is
	  * white and the screen is one of the three song-identify screens.
	  */
	 public void setContentView(int resId) {
		 LogUtil.i(TAG, "VERSION.SDK_INT " + android.os.Build.VERSION.SDK_INT);
		 setContentViewAndFeature();
		 mLayout = (GradientRelativeLayout) findViewById(R.id.musicbaselayout);

		 setLayoutAttr();
		 View view =  LayoutInflater.from(this).inflate(resId, null);
		 mLayout.addView(view);
		 if (!SkinMgr.getInstance().getIsWhiteBackgound() || !((this instanceof IdentifySongsActivity) || (this instanceof IdentifySongHistory)||(this instanceof IdentifyRecommendActivity))) {
			 initTitleColor();
		 }
		 setNavigationBarIconWhite();
	 }

	/**
	 * Same flow as the resource overload, but it tests isWhiteBg instead of the skin flag and does
	 * not call setNavigationBarIconWhite.
	 */
	public void setContentView(View view) {
		LogUtil.i(TAG, "VERSION.SDK_INT " + android.os.Build.VERSION.SDK_INT);
		setContentViewAndFeature();
		mLayout = (GradientRelativeLayout) findViewById(R.id.musicbaselayout);

		setLayoutAttr();
		mLayout.addView(view);
        if (!isWhiteBg() || !((this instanceof IdentifySongsActivity) || (this instanceof IdentifySongHistory)||(this instanceof IdentifyRecommendActivity))) {
            initTitleColor();
        }
	}

   /**
    * fitsSystemWindows pads the base layout clear of the system bars. Any failure, including a
    * layout without the expected id, is printed and ignored.
    */
   protected void setLayoutAttr() {
       try {
    	   mLayout.setFitsSystemWindows(true);
    	   setBackground();
       } catch (Throwable e) {
		e.printStackTrace();
       }
   }
	
	/**
	 * setStatusBarColor needs API 21. The color only shows once the translucent flag is cleared
	 * and the window draws system-bar backgrounds.
	 */
	@TargetApi(21)
	private void setStatusBarColorForHomeActivity() {
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		int statusBarColor = SkinMgr.getInstance().getStatusbarBackgroudColorForHome();
		getWindow().setStatusBarColor(statusBarColor);
	}

	private void setFullScreenAttrForHomeActivity() {
		addSystemUiVisibilityFlags(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
	
	/**
	 * ORs the new flags into the current ones so flags set earlier are kept.
	 */
	protected void addSystemUiVisibilityFlags(int FlagsAdded) {
		View decorView = getWindow().getDecorView();  
		int flags = decorView.getSystemUiVisibility();  
		decorView.setSystemUiVisibility(flags | FlagsAdded);  
	}
	
	@SuppressLint("NewApi")
	protected void setWindowAttr() {
		try {
			if (mIsChangeStatusbarColorModeForSplash) {
				Window window = this.getWindow();
				if (SkinMgr.getInstance().getIsWhiteBackgound() && isChangeStatusbarBussinessMode) {
					if (isChangeStatusbarColorMode) {
						if (SkinMgr.getInstance().getExactlyThemeType() == SkinMgr.THEME_TYPE_WHITE) {
							window.getDecorView().setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						} else {
							window.getDecorView().setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						}
					} else {
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					}
				} else {
					if (isChangeStatusbarColorMode) {
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.setStatusBarColor(0);
						window.getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					} else {
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					}
				}
			}
		} catch (Throwable t) {
			LogUtil.i(TAG, "setWindowAttr e=" + t.toString());
			t.printStackTrace();
		}
	}

	/**
	 * Runs on every resume and clears the translucent flag that setWindowAttr may have added. Home
	 * gets the home color, playback screens keep their current color, and all others get the skin
	 * status-bar color.
	 */
	protected void setStatusbarColorAfterSuperOnResume() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (GnMusicApp.isOnlineHomeActivity(this)) {
			int color = SkinMgr.getInstance().getStatusbarBackgroudColorForHome();
			window.setStatusBarColor(color);
		} else if (!GnMusicApp.isPlaybackActivity(this)){
			int color = SkinMgr.getInstance().getStatusbarBackgroudColor();
			window.setStatusBarColor(color);
		} else {
			LogUtil.d(TAG, "setStatusbarColorAfterSuperOnResume else block");
		}
	}
	
	/**
	 * Both flags default to true and are read by requestActionBarOverlay and setWindowAttr, so
	 * this must be called before setContentView to have any effect.
	 */
	public void initChangeStatusbar(boolean colorChangeMode, boolean bussinessChangeMode) {
		isChangeStatusbarColorMode = colorChangeMode;
		isChangeStatusbarBussinessMode = bussinessChangeMode;
	}
	
	/**
	 * Does nothing when the layout has no actionbar_layout view. A white skin tints the icons
	 * through SkinMgr when the color manager asks for recoloring, and otherwise uses the
	 * white-skin drawables; other skins get the default drawables. Missing icons are skipped in
	 * the drawable branches.
	 */
	private void initTitleColor() {
		View view = findViewById(R.id.actionbar_layout);
		LogUtil.i(TAG, "titlebar1= "+ view);
		if (view != null) {
			view.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
			TextView title = (TextView) findViewById(R.id.title);
			if (title != null ) {
				title.setTextColor( SkinMgr.getInstance().getContentColorPrimaryOnAppbar());			}
			ImageView mButton = (ImageView) findViewById(R.id.back);
			ImageView question =(ImageView) findViewById(R.id.qestion);
			ImageView search = (ImageView) findViewById(R.id.search);
			ImageView modify = (ImageView) findViewById(R.id.modify);
			ImageView scan = (ImageView) findViewById(R.id.scan);
			if (SkinMgr.getInstance().getIsWhiteBackgound()) {
				if(ChameleonColorManager.isNeedChangeColor()){
					SkinMgr.getInstance().changeIconColor(mButton);
					SkinMgr.getInstance().changeIconColor(question);
					SkinMgr.getInstance().changeIconColor(search);
					SkinMgr.getInstance().changeIconColor(modify);
					SkinMgr.getInstance().changeIconColor(scan);
				}else{
					if (mButton != null) {
						mButton.setImageResource(R.drawable.icon_title_back_skin_white);
					}
					if (question != null) {
						question.setImageResource(R.drawable.faq_icon_skin_white);
					} 
					if (search != null) {
						search.setImageResource(R.drawable.icon_title_search_skin_white);
					}
					if ( modify != null) {
						modify.setImageResource(R.drawable.icon_title_modify);
					}
					if ( scan != null) {
						scan.setImageResource(R.drawable.icon_scan_white_skin_white);
					}
				}
				
			} else {
				if (mButton != null) {
					mButton.setImageResource(R.drawable.icon_title_back);
				}
				if (question != null) {
					question.setImageResource(R.drawable.faq_icon);
				} 
				if (search != null) {
					search.setImageResource(R.drawable.icon_title_search);
				}
				if ( modify != null) {
					modify.setImageResource(R.drawable.icon_title_modify);
				}
				if ( scan != null) {
					scan.setImageResource(R.drawable.icon_scan_white);
				}
			}
		}
	}

    /**
     * The pair's first and second values are the two gradient colors. It is a no-op before
     * setContentView.
     */
    public void refreshBgColor() {
        if (mLayout != null) {
            Pair<Integer, Integer> bgColor = SkinMgr.getInstance().getColorfulModeBgColor();
    		mLayout.setColor(bgColor.first.intValue(), bgColor.second.intValue());
        }
    }
    
    /**
     * Empty hook that subclasses with a playing-item list override.
     */
    public void refreshPlayingItem() {
    }

    /**
     * Hook for screens that show the feedback-reply badge; they redraw it here.
     */
    public void refreshFeedback() {
    }
	
    /**
     * True in business mode, and also with the default background on any screen except
     * HomePageActivity.
     */
    private boolean isWhiteBg() {
    	return AppConfig.getInstance().getIsBusinessModel() || (AppConfig.getInstance().getIsDefautBackground() && !(this instanceof HomePageActivity));
    }
    
	/**
	 * Does nothing on devices the config marks as having no navigation bar. An unknown type still
	 * clears the translucent flag but sets no color.
	 */
	protected void setNavigationBarBgColor(int navigationBarType) {
		try {
			if (AppConfig.getInstance().getIsHasNavigationBar()) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				if (navigationBarType == TYPE_NAVIGATIONBAR_WHITE_BG) {
					getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationbar_white_color));
				} else if (navigationBarType == TYPE_NAVIGATIONBAR_TRANSLUCENCE_MASK) {
					getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationbar_half_black_color));
				} else if (navigationBarType == TYPE_NAVIGATIONBAR_TRANSLUCENCE_NO_MASK) {
					getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationbar_half_black_color_nomask));
				}
			}
		} catch (Throwable e) {
			LogUtil.i(TAG, "setNavigationBarColor():e:" + e);
		}
	}
	
	/**
	 * The translucent list takes priority and gives MASK. Otherwise NO_MASK is used unless the
	 * background is white or this is the playback screen, which gives WHITE_BG. For example,
	 * MediaPlaybackActivity on a dark background gets WHITE_BG.
	 */
	protected int getNavigationBarType() {
		return isTranslucenceNavigationBarActivity(this) ? TYPE_NAVIGATIONBAR_TRANSLUCENCE_MASK :
				(!(AppConfig.getInstance().getIsWhiteBackground() ||(this instanceof MediaPlaybackActivity))) ? TYPE_NAVIGATIONBAR_TRANSLUCENCE_NO_MASK :
					TYPE_NAVIGATIONBAR_WHITE_BG;
	}

	private boolean isTranslucenceNavigationBarActivity(Activity activity) {
		// HomePageActivity counts as translucent only outside business mode.
		return (activity instanceof IdentifySongsActivity) || (this instanceof IdentifySongHistory) || (activity instanceof PicCutActivity)
				|| (this instanceof PhotoScanActivity)
				|| (this instanceof HomePageActivity && !AppConfig.getInstance().getIsBusinessModel());
	}

	/**
	 * 设置导航图标为白色图标（非黑色图标）
	 */
	protected void setNavigationBarIconWhite() {
		// Applies to white-type bars on API 26 and up, and to the other types below 26. The bit is
		// ORed into the current visibility so other flags stay set.
		if (AppConfig.getInstance().getIsHasNavigationBar()
				&& ((getNavigationBarType() == TYPE_NAVIGATIONBAR_WHITE_BG && Build.VERSION.SDK_INT >= 26)
				|| (getNavigationBarType() != TYPE_NAVIGATIONBAR_WHITE_BG && Build.VERSION.SDK_INT < 26))) {
			int ui = getWindow().getDecorView().getSystemUiVisibility();
			ui |= 16;
			getWindow().getDecorView().setSystemUiVisibility(ui);
		}
	}
}
