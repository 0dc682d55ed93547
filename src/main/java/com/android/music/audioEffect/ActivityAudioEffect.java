/*
 * Hosts the audio effect screen: it builds a device page and an equalizer page, decides from a
 * build flag and an audio config check whether DTS is supported, and commits a two-tab pager
 * fragment into the container. The static isSupportDTS and both page fragments are set up in
 * onCreate before the pager is committed, because the pager reads them from the activity to build
 * its page list and to decide whether the tab strip is hidden. A headset-plug receiver, registered
 * in onCreate and unregistered in onDestroy, updates the device page's DTS switch and refreshes
 * its adapter.
 */
package com.android.music.audioEffect;

import amigo.changecolors.ChameleonColorManager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.ViewPageFragment;
import com.android.music.utils.AudioEffects;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;
import java.util.List;

public class ActivityAudioEffect extends MusicBaseActivity {

	private MyViewPagerFragment mFragment;
	/**
	 * Static so the nested static pager fragment can read it; it is written in onCreate before the
	 * pager is committed.
	 */
	static boolean isSupportDTS;
	private View mTitleBarView;
	private ImageButton mImageButton;
	private LinearLayout mTitleLayout;

	private int flag = 1;
	private MusicUtils.ServiceToken mToken;
	private AudioManager mAudioMan = null;
	private DeviceFragment mDaFragment = null;
	private EquilizerFragment mEqFragment = null;
	/**
	 * Set by the headset receiver: false after a state 0 broadcast, true after state 1, unchanged
	 * for any other state.
	 */
	public boolean mIsHeadphoneInserted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both pages must exist before the pager is committed, since initFragmentList fetches
		// these instances from the activity rather than creating its own.
		mDaFragment = new DeviceFragment(this);
		mEqFragment = new EquilizerFragment(this);
		setContentView(R.layout.audio_effect_activty);
		mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
		mAudioMan = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		isSupportDTS = MusicUtils.GN_DTS_SUPPORT
				&& AudioEffects.isDtsCfgOk(mAudioMan);
		initTitleBar();
		mFragment = new MyViewPagerFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.nativesong, mFragment).commitAllowingStateLoss();
		IntentFilter f = new IntentFilter();
		// HEADSET_PLUG is a sticky broadcast, so the receiver may run right after registration
		// with the current plug state; if the device page has not yet created its switch, that
		// event is ignored.
		f.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(mHead, f);
	}

	/**
	 * Inflates the bar once and adds it to title_layout. The background is the skin's appbar
	 * color, replaced by transparent when the skin is not white-background. The back icon is
	 * tinted by ChameleonColorManager or swapped for the white-skin drawable, and the white theme
	 * type overrides either choice.
	 */
	protected void initTitleBar() {
		LayoutInflater inflater = getLayoutInflater();
		if (mTitleBarView == null) {
			mTitleBarView = (RelativeLayout) inflater.inflate(
					R.layout.action_bar, null);
		}
		mTitleBarView.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
		if(!SkinMgr.getInstance().getIsWhiteBackgound()) {
			mTitleBarView.setBackgroundColor(getResources().getColor(
					R.color.tranceparent));
		}
		TextView textView = (TextView) mTitleBarView.findViewById(R.id.title);
		textView.setText(R.string.dts_effect);
		textView.setTextColor(SkinMgr.getInstance()
				.getContentColorPrimaryOnAppbar());
		// Registering even a null listener marks the bar clickable, so touches on it are consumed
		// rather than passed to views beneath.
		mTitleBarView.setOnClickListener(null);
		mImageButton = (ImageButton) mTitleBarView.findViewById(R.id.back);
		if (SkinMgr.getInstance().getIsWhiteBackgound()) {
			if (ChameleonColorManager.isNeedChangeColor()) {
				SkinMgr.getInstance().changeIconColor(mImageButton);
			} else {
				mImageButton
						.setImageResource(R.drawable.icon_title_back_skin_white);
			}
		} else {
			mImageButton.setImageResource(R.drawable.icon_title_back);
		}
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
			mImageButton.setImageResource(R.drawable.icon_title_back_skin_white);
		}

		mImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mTitleLayout.addView(mTitleBarView, params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
		if(mHead != null) {
			unregisterReceiver(mHead);
		}
	}

	/**
	 * Static nested so the framework can recreate it; it depends on being hosted in
	 * ActivityAudioEffect because it casts getActivity() to reach the page fragments.
	 */
	public static class MyViewPagerFragment extends ViewPageFragment {
		private List<Fragment> mFragments;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		protected String[] getTagText() {
			return new String[] { getResources().getString(R.string.device_adapter),
					getResources().getString(R.string.eq) };
		}

		@Override
		protected List<Fragment> initFragmentList() {
			mFragments = new ArrayList<Fragment>();
			// The device page is added first and only when DTS is supported; the equalizer page is
			// always last.
			if(isSupportDTS) {
				mFragments.add(((ActivityAudioEffect) this.getActivity()).mDaFragment);
			}
			mFragments.add(((ActivityAudioEffect) this.getActivity()).mEqFragment);
			return mFragments;
		}

		@Override
		protected List<View> initLayoutList() {
			return null;
		}

		@Override
		protected View.OnTouchListener getTabOnTouchListener() {
			return null;
		}

		@Override
		protected void doOnPageChange(int pageNo) {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = super.onCreateView(inflater, container, savedInstanceState);
			final FrameLayout fl = (FrameLayout) v.findViewById(R.id.fl_tab);
			if(!isSupportDTS) {
				// only one page without DTS, so hide the tab strip
				v.post(new Runnable() {

					@Override
					public void run() {
						fl.setVisibility(View.GONE);
					}
				});
			}
			return v;
		}
	}

	private BroadcastReceiver mHead = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Until the device page has created its switch, plug events do nothing. On unplug
			// (state 0), only the listed models uncheck and disable the switch, close DTS and dim
			// the switch picture to alpha 150 of 255; plugging in (state 1) re-enables the switch
			// on every model.
			if(null != mDaFragment.mDtsSwitch) {
				if (intent.hasExtra("state")){
					if (intent.getIntExtra("state", 0)== 0){
						mIsHeadphoneInserted = false;
						if (Build.MODEL.equals("F103")||Build.MODEL.equals("F103L")
								||Build.MODEL.equals("GN9005")||Build.MODEL.equals("GN9000L")){
							Log.d("audiofx",""+mDaFragment.mDtsSwitch);
							mDaFragment.mDtsSwitch.setChecked(false);
							mDaFragment.mDtsSwitch.setEnabled(false);
							AudioEffects.closeDts(mAudioMan);
							mDaFragment.mDtsSwitchPicture.getBackground().setAlpha(150);
						}
					}else if (intent.getIntExtra("state", 0)== 1){
						mIsHeadphoneInserted = true;
						mDaFragment.mDtsSwitch.setEnabled(true);	
					}
				}
				// Runs after any plug event once the switch exists, including one without a state
				// extra.
				if(mDaFragment.getAdapter() != null) {
					mDaFragment.getAdapter().notifyDataSetChanged();
				}
			}
		}
	};
}
