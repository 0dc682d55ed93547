/*
 * Provides a DTS headphone tuning screen with five knobs. Starting angles come from the current
 * headphone parameters via DtsEffectParam, then are overwritten by the comma-separated string
 * saved in MusicPreference, or by zeros when none is saved. Each knob drag turns its degree into a
 * 0 to 1 fraction, sends it through AudioEffects to the AudioManager and keeps it in a field;
 * onPause writes the five fields back in the order center, trubass, space, definition, focus. A
 * title-bar button pushes fixed defaults, and a headset unplug broadcast finishes the screen.
 */
package com.android.music.audioEffect;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.AudioEffects;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

public class ActivityDtsSetting extends MusicBaseActivity {

	private RelativeLayout mTitleLayout;
	private View mTitleBarView;private ImageButton mImageButton;

	AudioManager mAudioManager;
	/**
	 * Gates the reminder toast: cleared by the first knob change, set again by the reset button,
	 * so the toast shows at most once per reset.
	 */
	boolean flag = true;
	private double center;
	private double trubass;
	private double space;
	private double definition;
	private double focus;
	private DtsParameter dtsParam;
	private ImageView mTitleBgView;

	private SrsKnobView mCerterView;

	private SrsKnobView mTrubassView;

	private SrsKnobView mSpaceView;

	private SrsKnobView mFocusView;

	private SrsKnobView mDefinitionView;
	private ImageView closeOpen;
	private ImageView openClose;
	private ImageView pressBg;
	private ImageView onOff;

	String sArray[];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sound_enhancer_activity);
		mTitleLayout = (RelativeLayout) findViewById(R.id.actionbar_layout);
		// initDtsParam must run first because initDtsViews reads dtsParam and its knob listeners
		// use mAudioManager.
		initDtsParam();
		initDtsViews();
		initTitleBar();
		initTextColor();
		String str = MusicPreference.getDtsParam(this);
		Log.d("audiofx","String str = out" + str);
		// With nothing saved, all five knobs start at zero.
		if (str == null){
			str="0,0,0,0,0";
		}
		// The saved string must hold five numeric fields; fewer fields or a non-numeric field
		// makes this parsing throw.
		String[] sArray=str.split(",");
		// Index order matches saveDtsParamStr: center, trubass, space, definition, focus.
		center =Double.valueOf(sArray[0]);
		trubass =Double.valueOf(sArray[1]);
		space =Double.valueOf(sArray[2]);
		definition =Double.valueOf(sArray[3]);
		focus =Double.valueOf(sArray[4]);
		
		// These overwrite the angles taken from dtsParam in initDtsViews, so the saved values win.
		mCerterView.setAngle(center);
		mTrubassView.setAngle(trubass);
		mSpaceView.setAngle(space);
		mFocusView.setAngle(focus);
		mDefinitionView.setAngle(definition);

		IntentFilter f = new IntentFilter();
		f.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(mHead, f);
	}
	private void initTextColor() {
		TextView textView01=(TextView) findViewById(R.id.tv_01);
		TextView textView02=(TextView) findViewById(R.id.tv_02);
		TextView textView03=(TextView) findViewById(R.id.tv_03);
		TextView textView04=(TextView) findViewById(R.id.tv_04);
		TextView textView05=(TextView) findViewById(R.id.tv_05);
		textView01.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		textView02.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		textView03.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		textView04.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		textView05.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
	}

	private void saveDtsParamStr() {
		// Doubles are joined in parsing order, e.g. center 0.4 and trubass 0.6 give "0.4,0.6,...".
		String str =center+","+trubass+","+space+","+definition+","+focus;
		Log.d("audiofx","String str = saveDtsParamStr" + str);
		MusicPreference.setDtsParam(this,str);
	}
	
	private void customToast(){
		if (flag){
		      flag = false;
		      Toast.makeText(this, R.string.friendly_reminder, Toast.LENGTH_LONG).show();
		      }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("audiofx","String str");
		// Saving on every pause stores the latest knob values before the activity can be
		// destroyed.
		saveDtsParamStr();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so the receiver cannot fire on a destroyed activity.
		unregisterReceiver(mHead);
		super.onDestroy();
	}
	
	private void initDtsViews() {
		// 中心频正
		mCerterView = (SrsKnobView) findViewById(R.id.dts_center);
		mCerterView.registerDegListener(new SrsKnobView.DegreeListener() {
			@Override
			public void onDegreeChange(int deg) {
				// Center and space first write the enable parameter; trubass, definition and focus
				// do not.
				mAudioManager
						.setParameters("srs_mus_ext:wowhd_srs_enable=1");
				// Maps the knob's 0 to 270 degree range onto 0 to 1: a drag to 135 degrees gives
				// 0.01 × 50 = 0.5, and 270 gives 1.0.
				center = ((0.01) * (deg * 100 / 270.0));
				// SDK levels above 20 use the wowhd_srs_center key, older ones wowhd_center; space
				// below follows the same split.
				if (Build.VERSION.SDK_INT > 20 ){
					AudioEffects.setParam(mAudioManager,
							"srs_mus_ext:wowhd_srs_center=", center);
				} else {
					AudioEffects.setParam(mAudioManager, "srs_mus_ext:wowhd_center=",
						center);
				}
				customToast();
			}
		});
		double param = dtsParam.getCenter();
		double angle = param * 270;
		mCerterView.setAngle(dtsParam.getCenter());
		// 环绕声
		mTrubassView = (SrsKnobView) findViewById(R.id.dts_trubass);
		mTrubassView.registerDegListener(new SrsKnobView.DegreeListener() {
			@Override
			public void onDegreeChange(int deg) {
				// Same degree-to-fraction mapping as center, sent without the enable parameter or
				// an SDK check.
				trubass = (0.01) * (deg * 100 / 270.0);
				AudioEffects.setParam(mAudioManager, "srs_mus_ext:wowhd_trubass_slide=",
						trubass);
				customToast();
			}
		});
		param = dtsParam.getTruebass_slide();
		angle = param * 270;
		mTrubassView.setAngle(dtsParam.getTruebass_slide());
		// 空间感
		mSpaceView = (SrsKnobView) findViewById(R.id.dts_space);
		mSpaceView.registerDegListener(new SrsKnobView.DegreeListener() {
			@Override
			public void onDegreeChange(int deg) {
				mAudioManager
						.setParameters("srs_mus_ext:wowhd_srs_enable=1");
				space = (0.01) * (deg * 100 / 270.0);
				if (Build.VERSION.SDK_INT > 20 ){
					AudioEffects.setParam(mAudioManager,
							"srs_mus_ext:wowhd_srs_space=", space);
				} else {
					AudioEffects.setParam(mAudioManager,
							"srs_mus_ext:wowhd_space=", space);
				}
				customToast();
			}
		});
		param = dtsParam.getSpace();
		angle = param * 270;
		mSpaceView.setAngle(dtsParam.getSpace());
		// 清晰度
		mDefinitionView = (SrsKnobView) findViewById(R.id.dts_definition);
		mDefinitionView.registerDegListener(new SrsKnobView.DegreeListener() {
			@Override
			public void onDegreeChange(int deg) {
				definition = (0.01) * (deg * 100 / 270.0);
				AudioEffects.setParam(mAudioManager,
						"srs_mus_ext:wowhd_definition_slide=", definition);
				customToast();
			}
		});
		param = dtsParam.getDefinition();
		angle = param * 270;
		mDefinitionView.setAngle(dtsParam.getDefinition());
		// 干枯度
		mFocusView = (SrsKnobView) findViewById(R.id.dts_focus);
		mFocusView.registerDegListener(new SrsKnobView.DegreeListener() {
			@Override
			public void onDegreeChange(int deg) {
				focus = (0.01) * (deg * 100 / 270.0);
				AudioEffects.setParam(mAudioManager, "srs_mus_ext:wowhd_focus=",
						focus);
				customToast();
			}
		});
		param = dtsParam.getFocus();
		angle = param * 270;
		mFocusView.setAngle(dtsParam.getFocus());
		
		closeOpen = (ImageView) findViewById(R.id.dts_8);
		openClose = (ImageView) findViewById(R.id.dts_9);
		pressBg = (ImageView) findViewById(R.id.dts_7);
		onOff = (ImageView) findViewById(R.id.dts_6);
		// The two images swap visibility on each tap; pressBg and onOff are only looked up.
		closeOpen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeOpen.setVisibility(View.INVISIBLE);
				openClose.setVisibility(View.VISIBLE);
			}
		});
		
		openClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openClose.setVisibility(View.INVISIBLE);
				closeOpen.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Sets the title text and back button from the activity's own layout rather than an inflated
	 * bar.
	 */
	private void initTitle() {
		ImageButton image = (ImageButton) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.sound_enhancerr);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Inflates custom_action_bar once, sets its title and back button, wires the reset button and
	 * adds the bar to actionbar_layout.
	 */
	protected void initTitleBar() {
		LayoutInflater inflater = getLayoutInflater();
		if (mTitleBarView == null) {
			mTitleBarView = (RelativeLayout) inflater.inflate(
					R.layout.custom_action_bar, null);
		}
		TextView textView = (TextView) mTitleBarView
				.findViewById(R.id.titlebar);
		textView.setText(R.string.sound_enhancerr);
		mTitleBgView = (ImageView) mTitleBarView.findViewById(R.id.title_bg_view);

		mTitleBarView.setOnClickListener(null);
		mImageButton = (ImageButton) mTitleBarView
				.findViewById(R.id.tracklist_back);
		mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
		ImageView mSet = (ImageView) mTitleBarView.findViewById(R.id.dts_switch);
		// restores the default headset parameters
		mSet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Re-arms the reminder toast so the next knob change shows it again.
				flag = true;
				mAudioManager
				.setParameters("srs_mus_ext:wowhd_srs_enable=1");
				// Enables the effect, pushes the fixed defaults, then moves the knobs and fields
				// to the same values so the next onPause saves them.
				AudioEffects.setHeadsetParamsCustom(mAudioManager,
						0.4, 0.6, 0.26, 0.4,
						0.45);
				mCerterView.setAngle(0.4);
				mTrubassView.setAngle(0.6);
				mSpaceView.setAngle(0.26);
				mFocusView.setAngle(0.45);
				mDefinitionView.setAngle(0.4);
				center = 0.4;
				trubass = 0.6;
				space = 0.26;
				definition = 0.4;
				focus = 0.45;
			}
		});
		mTitleLayout.addView(mTitleBarView);
	};
	
	/**
	 * Fetches the AudioManager and reads the current headphone parameters used for the knobs'
	 * first angles.
	 */
	private void initDtsParam() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		dtsParam = DtsEffectParam.getInstance().getCurHeadphoneParam(
				mAudioManager);
	}
	
	private BroadcastReceiver mHead = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// Unplugging finishes the screen; because HEADSET_PLUG is sticky, a last-known
				// state of 0 at registration closes it at once, while state 1 does nothing.
				if (intent.getIntExtra("state", 0) == 0) {
					finish();
				} else if (intent.getIntExtra("state", 0) == 1) {

				}
			}
		}
	};
}
