/*
 * Base activity for pages built from two stacked fragment layers under a title bar. onCreate picks
 * one of two layouts through the subclass's isLayoutBottomToTitle, binds to the music service and
 * caches the layer views in initLayout. Subclasses then place fragments with setLayout,
 * setLayoutDown or setLayoutUp, each of which begins and commits its own transaction, and read the
 * cached views through the getters. The service binding made in onCreate is released in onDestroy.
 */
package com.android.music;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.activity.WhiteBackgroundActivity;
import com.android.music.utils.DisplayUtils;
import com.android.music.view.CircularProgressBar;

public abstract class GnMusicLayeredPageActivity extends WhiteBackgroundActivity
		implements ServiceConnection {

	private RelativeLayout mLayoutUp;
	private RelativeLayout mLayoutDown;
	private LinearLayout mTitleLayout;
	
	private RelativeLayout mRefurbishView;
	private CircularProgressBar mCpBar;
	private TextView mTextView;
	
    private MusicUtils.ServiceToken mToken; 
	private FragmentTransaction mTransaction;

	/**
	 * Decides the layout in onCreate: true inflates gnlayerpage and false inflates gnlayerpage1,
	 * and initLayout expects its ids in whichever one is inflated.
	 */
	protected abstract boolean isLayoutBottomToTitle();

	protected View.OnClickListener getDelAllClickListener() {
		return null;
	}
	
	public RelativeLayout getLayoutUp() {
		return mLayoutUp;
	}
	public RelativeLayout getLayoutDown() {
		return mLayoutDown;
	}
	public LinearLayout getTitleLayout(){
		return mTitleLayout;
	}
	public RelativeLayout getRefurbishView(){
		return mRefurbishView;
	}
	public CircularProgressBar getCPBar(){
		return mCpBar;
	}
	public TextView getDragTextView(){
		return mTextView;
	}
	
	/**
	 * Puts down into layer1 and up into layer2_child2 in one transaction, then makes layer1
	 * visible. Does nothing if either fragment is null, or before onCreate has set mTransaction.
	 */
	public void setLayout(Fragment up,Fragment down) {
		if(up==null||down==null||mTransaction==null){
			return;
		}
		// A committed transaction cannot be reused, so each call begins a new one, and
		// commitAllowingStateLoss avoids an exception when state has already been saved.
		mTransaction = getFragmentManager().beginTransaction();
		mTransaction.replace(R.id.layer1, down);
		mTransaction.replace(R.id.layer2_child2, up).commitAllowingStateLoss();
		((RelativeLayout)findViewById(R.id.layer1)).setVisibility(View.VISIBLE);
	}
	public void setLayoutDown(Fragment f){
		if(f==null||mTransaction==null){
			return;
		}
		mTransaction = getFragmentManager().beginTransaction();
		mTransaction.replace(R.id.layer1, f).commitAllowingStateLoss();
	}
	public void setLayoutUp(Fragment f){
		if(f==null||mTransaction==null){
			return;
		}
		mTransaction = getFragmentManager().beginTransaction();
		mTransaction.replace(R.id.layer2_child2, f).commitAllowingStateLoss();
	}
	/**
	 * 获取分层页的高度
	 * 
	 */
	public int getLayeredPageHeight() {
		int mLayeredPageHeight;
		int mScreenHeight;
		int mStatusBarHeight;
		int mTitleBarHeight;
		int play_height;

		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		mStatusBarHeight = DisplayUtils.getStatusBarHeight(this);
		mTitleBarHeight = (int)getResources().getDimension(R.dimen.titlebar_height);
		play_height = getResources().getDimensionPixelSize(R.dimen.nowplaying_height);
		// Height left for the layers, e.g. a screen of 1920 minus now-playing 150, status bar 75
		// and title bar 168 gives 1527 px. The title bar size is truncated by the int cast, while
		// the now-playing size is rounded to whole pixels.
		mLayeredPageHeight = mScreenHeight - play_height - mStatusBarHeight 
				- mTitleBarHeight;
		
		return mLayeredPageHeight;
	}

	/**
	 * Must run after setContentView, because it looks up the layer views in the inflated layout
	 * and adds a new CircularProgressBar to the showprogress container.
	 */
	private void initLayout() {
		mLayoutDown = (RelativeLayout) findViewById(R.id.layer1);
		mLayoutUp = (RelativeLayout) findViewById(R.id.layer2);
		mTitleLayout = (LinearLayout) findViewById(R.id.appbar_layout);
		
		mRefurbishView = (RelativeLayout)findViewById(R.id.layer2_child1);
		mTextView = (TextView)findViewById(R.id.showcue);
		LinearLayout layout = (LinearLayout)findViewById(R.id.showprogress);
		mCpBar = new CircularProgressBar(this);
		mCpBar.hideBitmap();
		// ARGB colours: a translucent white and an opaque white.
		mCpBar.setPaintColor(0x50FFFFFF, 0xFFFFFFFF);
		layout.addView(mCpBar);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if(isLayoutBottomToTitle()){
        	setContentView(R.layout.gnlayerpage);
        }else{
        	setContentView(R.layout.gnlayerpage1);
        }
        // The token is kept so that onDestroy can unbind.
        mToken = MusicUtils.bindToService(this, this);
        // The setLayout methods only check that this field is non-null, and they replace this
        // first transaction with a new one instead of committing it.
        mTransaction = getFragmentManager().beginTransaction();
        initLayout();
        
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		MusicUtils.unbindFromService(mToken);
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
}
