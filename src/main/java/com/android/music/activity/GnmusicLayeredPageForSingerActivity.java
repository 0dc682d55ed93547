/*
 * Abstract base for a two-layer page. onCreate picks one of two layouts and binds to the music
 * service. It then caches the layer containers, title bar, refresh area, cue text and a progress
 * bar built in code, lets the subclass build its title, and applies skin colours. Subclasses place
 * fragments into the lower layer and the upper layer's child container through the setLayout
 * methods. The service binding is released in onDestroy through the stored token.
 */
package com.android.music.activity;

import amigo.changecolors.ChameleonColorManager;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.SkinMgr;
import com.android.music.view.CircularProgressBar;

public abstract class GnmusicLayeredPageForSingerActivity extends MusicBaseActivity implements ServiceConnection{
	private RelativeLayout mLayoutUp;
	private RelativeLayout mLayoutDown;
	private LinearLayout mTitleLayout;
	private RelativeLayout mRefurbishView;
	private CircularProgressBar mCpBar;
	private TextView mTextView;
	private MusicUtils.ServiceToken mToken;
	/**
	 * Set in onCreate. The setLayout methods treat a non-null value as proof that onCreate has
	 * run, and each one replaces it with a fresh transaction of its own.
	 */
	private FragmentTransaction mTransaction;

	protected abstract void initTitle();
	/**
	 * Read once in onCreate, before setContentView, to choose between gnlayerpage and
	 * gnlayerpage1. An override must answer without touching any views.
	 */
	protected abstract boolean isLayoutBottomToTitle();
	
	public RelativeLayout getLayoutUp() {
		return mLayoutUp;
	}
	
	public RelativeLayout getLayoutDown() {
		return mLayoutDown;
	}
	
	public LinearLayout getTitleLayout() {
		return mTitleLayout;
	}
	
	public RelativeLayout getRefurbishView() {
		return mRefurbishView;
	}
	
	public CircularProgressBar getCPBar() {
		return mCpBar;
	}
	
	public TextView getDragTextView() {
		return mTextView;
	}
	
	/**
	 * Gives no listener by default; subclasses override this to supply one, so callers must allow
	 * for null.
	 */
	protected View.OnClickListener getDelAllClickListener(){
		return null;
	}
	
	/**
	 * Puts fg2 in the lower layer and fg1 in the upper child container in a single commit, then
	 * shows the lower layer. Does nothing if either fragment is null or if called before onCreate.
	 * Because state loss is allowed, the commit does not throw after state is saved, but the
	 * change can be lost on recreation.
	 */
	public void setLayout(Fragment fg1, Fragment fg2) {
		if (fg1 == null || fg2 == null) {
			return;
		}
		
		if (mTransaction != null) {
			mTransaction = getFragmentManager().beginTransaction();
			mTransaction.replace(R.id.layer1, fg2);
			mTransaction.replace(R.id.layer2_child2, fg1).commitAllowingStateLoss();
			RelativeLayout layout=(RelativeLayout)findViewById(R.id.layer1);
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	public void setLayoutDown(Fragment fg) {
		if (fg == null) {
			return;
		}
		
		if (mTransaction != null) {
			mTransaction = getFragmentManager().beginTransaction();
			mTransaction.replace(R.id.layer1, fg).commitAllowingStateLoss();
		}
	}
	
	public void setLayoutUp(Fragment fg) {
		if (fg == null) {
			return;
		}
		
		if (mTransaction != null) {
			mTransaction = getFragmentManager().beginTransaction();
			mTransaction.replace(R.id.layer2_child2, fg).commitAllowingStateLoss();
		}
	}
	
	/**
	 * Works out the room left for the layered page: display height minus the status bar,
	 * now-playing bar and title bar. For example, 1920 - 72 - 150 - 144 = 1554 pixels.
	 */
	public int getLayeredPageHeight() {
		int mScreenHeight = -1;
		int mStatusBarHeight = -1;
		final int play_height = getResources().getDimensionPixelSize(R.dimen.nowplaying_height);
		final int title_height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		mStatusBarHeight = DisplayUtils.getStatusBarHeight(this);
		int mLayeredPageHeight = mScreenHeight - mStatusBarHeight
				- play_height - title_height;
		return mLayeredPageHeight;
	}
	
	private void initLayout(){
		mLayoutDown = (RelativeLayout) findViewById(R.id.layer1);
		mLayoutUp = (RelativeLayout) findViewById(R.id.layer2);
		mTitleLayout = (LinearLayout) findViewById(R.id.appbar_layout);
		mRefurbishView = (RelativeLayout) findViewById(R.id.layer2_child1);
		mTextView = (TextView) findViewById(R.id.showcue);
		LinearLayout layout = (LinearLayout) findViewById(R.id.showprogress);
		// The progress bar is created here and added to the showprogress container; getCPBar
		// returns this same instance.
		mCpBar = new CircularProgressBar(this);
		mCpBar.hideBitmap();
		mCpBar.setPaintColor(0x50ffffff, 0xffffffff);
		layout.addView(mCpBar);
	}
	
	private void initSkin(){
		TextView title_bulk_text = (TextView) findViewById(R.id.title_bulk_titlebar);
		TextView delall = (TextView) findViewById(R.id.title_bulk_check);
		ImageButton title_bulk_back = (ImageButton) findViewById(R.id.title_bulk_back);
		View title_bulk_layout = findViewById(R.id.gnlayer_bulk_layout);

		title_bulk_text.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
		delall.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnAppbar());
		title_bulk_layout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
		// On a white background, the back icon is recoloured through the colour manager when it
		// asks for a change; otherwise the white-skin icon is used. Any other background gets the
		// default icon.
		if(SkinMgr.getInstance().getIsWhiteBackgound()){
			if(ChameleonColorManager.isNeedChangeColor()){
				SkinMgr.getInstance().changeIconColor(title_bulk_back);
			} else {
				title_bulk_back.setImageResource(R.drawable.icon_title_back_skin_white);
			}
		} else {
			title_bulk_back.setImageResource(R.drawable.icon_title_back);
		}
		
		// mTitleLayout is filled by initLayout, which onCreate runs first.
		if (mTitleLayout != null) {
			mTitleLayout.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Do not change the order unless you know why.
		// -----------------------------------------------------------------
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Android throws if a window feature is requested after content is set, so this call must
		// stay before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isLayoutBottomToTitle()) {
			setContentView(R.layout.gnlayerpage);
		} else {
			setContentView(R.layout.gnlayerpage1);
		}
		// -----------------------------------------------------------------
		mToken = MusicUtils.bindToService(this, this);
		mTransaction = getFragmentManager().beginTransaction();
		// initLayout must come before initTitle, so subclasses can use the getters there. It must
		// also come before initSkin, which colours mTitleLayout.
		initLayout();
		initTitle();
		initSkin();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate, using the token it returned.
		MusicUtils.unbindFromService(mToken);
	}
	
	@Override
	public void onServiceConnected(ComponentName comp, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName comp) {

	}
}
