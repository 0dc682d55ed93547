/*
 * Shows a grid of playback device types for the DTS sound effect, with a switch that turns DTS on
 * or off. onCreateView builds two parallel resource-id lists, trims them to seven cells by device
 * model, and picks the selected cell from the saved device type. It also wires the DTS switch and
 * the grid click handler. Tapping a cell applies that type's DTS parameters through DtsEffectParam
 * and saves the type name. DeviceAdapter redraws each cell against the current headset and DTS
 * state, sharing the fragment's switch, status text and scroll offset.
 */
package com.android.music.audioEffect;

import amigo.app.AmigoAlertDialog;
import amigo.widget.AmigoSwitch;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.audioEffect.DtsEffectParam.PlayDeviceType;
import com.android.music.utils.AudioEffects;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.PlatformUtils;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends Fragment implements MyScrollView.ScrollViewListener {

	private static final String TAG = "DeviceFragment";

	/**
	 * Grid positions used as daFlag values and as list indices in isW900SMode; positions 3 to 6
	 * are written as plain numbers elsewhere.
	 */
	private static final int LIST_ONE = 0;
	private static final int LIST_TWO = 1;
	private static final int LIST_THREE = 2;

	/**
	 * Parallel lists of drawable and string resource ids, one pair per grid cell; listAdd fills
	 * nine pairs and isW900SMode trims them to seven, so both lists must change together to stay
	 * aligned.
	 */
	private List<Integer> mDaIds;
	private List<Integer> mTextValues;
	private TextView tv,tv2;
	private GridView mDevicegridView;
	private DeviceAdapter daImageAdapter;
	private RelativeLayout daRl;
	private ImageView daImage, daBg;
	private TextView daText;
	private ImageView daImageFlag;
	/**
	 * Position of the selected grid cell, 0 by default; getView draws the selection mark only on
	 * the cell whose position equals it.
	 */
	int daFlag;
	private DtsEffectParam.PlayDeviceType headphoneType;
    private GridView rl;
    private MyScrollView sl;
    /**
     * Vertical scroll offset saved by onScrollChanged and restored by showTop.
     */
    int ScrollY = 0;//记录的滚动位置
	private AudioManager mAudioMan = null;
	public AmigoSwitch mDtsSwitch;
	public ImageView mDtsSwitchPicture;
	private Context mContext;
    /**
     * Device model, compared exactly and case-sensitively against the model lists below.
     */
    final String mode=Build.MODEL;

    // DTS机型列表

    private String[] HeadphonePistonModeList={ "GN9001","M3","F103","F103L","M5","M3S","GN9007","GN5001","F100", "GN3001","GN3002","GN3003"};
    /**
     * Models that need a wired headset for DTS: they get a toast when the view is built, and
     * getView forces their switch off and disabled while no headset is plugged in.
     */
    private String[] closeDtsPhoneModeList={ "GN9005","F103","F103S","F103L","M5","M3S","GN9000L" };
    /**
     * Models whose stored selection is always shown at position 0, whatever type is saved.
     */
    private String[] FirstDefaultModeList={ "GN9006","W900S","F103S" };
	/**
	 * Both constructors take the application context from the app singleton, so toasts and
	 * preference calls use a context that outlives any single activity.
	 */
	public DeviceFragment() {
		if (mContext == null) {
			mContext = GnMusicApp.getInstance().getApplicationContext();
		}
	}

	public DeviceFragment(Context context) {
		mContext = GnMusicApp.getInstance().getApplicationContext();
	}

    /**
     * Linear search for an exact match of the device model; an empty list gives false.
     */
    private boolean phoneModeEqualsModeList(String[] modelist){
        boolean flag=false;
      for (int i=0;i<modelist.length;i++){
          if(modelist[i].equals(mode)){
              flag=true;
              break;
          }
      }
        return flag;
    }

	/**
	 * Both getters return the same adapter, which is null until onCreateView runs.
	 */
	public DeviceAdapter getDeviceAdapter() {
		return daImageAdapter;
	}

	public DeviceAdapter getAdapter() {
		return daImageAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The adapter reads mDaIds only when the grid asks for its count, which happens after
		// listAdd and isW900SMode below have built and trimmed the lists.
		daImageAdapter = new DeviceAdapter(getActivity());
		mAudioMan = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		View view = inflater.inflate(R.layout.devicefragment, container, false);
		tv = (TextView) view.findViewById(R.id.tv);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		TextView tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		tv1.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        rl = (GridView) view.findViewById(R.id.da_layout);
        sl = (MyScrollView) view.findViewById(R.id.sl);
        sl.setVerticalScrollBarEnabled(false);
        sl.setScrollViewListener(this);
        // Restores ScrollY; it needs sl assigned just above.
        showTop();
		listAdd();
		// Without DTS support the grid is hidden and the explanatory text shown instead; the
		// adapter is still attached below.
		if (!ActivityAudioEffect.isSupportDTS) {
			rl.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
   	     }
		mDevicegridView = (GridView) view.findViewById(R.id.da_layout);
		mDevicegridView.setAdapter(daImageAdapter);
		isW900SMode();
		// type is the stored device type name and may be null when none has been saved.
		String type = MusicPreference.getPlayDeviceType(getActivity());
		// On first launch the flag is cleared at once, piston-list models get HEADPHONE_PISTON as
		// their default, and any resulting type is saved to the app-level preferences.
		if (MusicPreference.getFirstIn(getActivity())) {
			MusicPreference.setFirstIn(getActivity(), false);
            if(phoneModeEqualsModeList(HeadphonePistonModeList)){
            	type = PlayDeviceType.HEADPHONE_PISTON.toString();
            }
			if (null != type) {
				MusicPreference.setPlayDeviceType(GnMusicApp.getInstance(), type.toString());
			}
		}
		// Maps the stored type name to a grid position. Models in FirstDefaultModeList always
		// select position 0. A name matching none of these types, such as HEADPHONE_W900S, leaves
		// daFlag at 0.
		if (null != type) {
                if (phoneModeEqualsModeList(FirstDefaultModeList)) {
                    daFlag = LIST_ONE;
                }else if (PlayDeviceType.BECKONING_HEADPHONE.toString().equals(
                        type)) {
                    daFlag = LIST_TWO;
                } else if (PlayDeviceType.HEADPHONE_IN_EAR.toString().equals(
                        type)) {
                    daFlag = LIST_THREE;
                } else if (PlayDeviceType.HEADPHONE_PISTON.toString().equals(
                        type)) {
                    daFlag = 3;
                } else if (PlayDeviceType.HEADPHONE_HEADSET.toString().equals(
                        type)) {
                    daFlag = 4;
                } else if (PlayDeviceType.ACTIVE_SPEAKERS.toString().equals(
                        type)) {
                    daFlag = 5;
                } else if (PlayDeviceType.CUSTOM.toString()
                        .equals(type)) {
                    daFlag = 6;
                    // The custom profile is stored as five comma-separated numbers in the order
                    // center, trubass, space, definition, focus, and falls back to all zeros when
                    // missing. A string with fewer than five fields or a non-numeric field would
                    // throw here.
                    String str = MusicPreference
                            .getDtsParam(getActivity());
                    if (str == null)
                        str = "0,0,0,0,0";
                    String[] sArray = str.split(",");
                    Double center = Double.valueOf(sArray[0]);
                    Double trubass = Double.valueOf(sArray[1]);
                    Double space = Double.valueOf(sArray[2]);
                    Double definition = Double.valueOf(sArray[3]);
                    Double focus = Double.valueOf(sArray[4]);
                    // Enables the effect through the audio parameter string before applying the
                    // five values, so a saved custom profile is re-applied each time the view is
                    // built.
                    mAudioMan.setParameters("srs_mus_ext:wowhd_srs_enable=1");

                    AudioEffects.setHeadsetParamsCustom(mAudioMan,
                            center, trubass,
                            space, definition,
                            focus);
                }
        }

		mDtsSwitchPicture = (ImageView) view.findViewById(R.id.dts_switch);
		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mDtsSwitchPicture.setBackgroundResource(R.drawable.dts_icon_skin_white);
        }

		// Two listeners split the work: the checked-change listener switches DTS on or off and
		// dims the icon to alpha 150 when off, while the click listener only shows messages. A
		// programmatic setChecked that changes the state also runs the checked-change listener.
		mDtsSwitch = (AmigoSwitch) view.findViewById(R.id.dts_switch2);
		mDtsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if (isChecked) {
					AudioEffects.openDts(mAudioMan);
					mDtsSwitchPicture.getBackground().setAlpha(255);
				} else {					
					AudioEffects.closeDts(mAudioMan);	
					mDtsSwitchPicture.getBackground().setAlpha(150);
				}
				// Redraws every cell so each re-evaluates its overlay against the new DTS state.
				daImageAdapter.notifyDataSetChanged();
			}
		});
			// F103无耳机提示用户当前无法使用DTS
        if (phoneModeEqualsModeList(closeDtsPhoneModeList) && !mAudioMan.isWiredHeadsetOn()) {
            Toast.makeText(mContext, R.string.dts_f103, Toast.LENGTH_SHORT)
                    .show();
        }
		mDtsSwitch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A checked switch is treated as DTS just turned on, an unchecked one as turned
				// off.
				if (arg0 instanceof AmigoSwitch) {
					AmigoSwitch orderSwitch = (AmigoSwitch) arg0;
					if (orderSwitch.isChecked()) {
						// 需要提示用户开启DTS后会关闭惠威的HIFI功能
						if (AudioEffects.isHiFiCfgOk(mAudioMan)) {				
							processDtsStatus();
						}else{
							if (!PlatformUtils.isBasedOnQC() &&  MusicPreference.getIsNeedShowDtsUAlert(mContext)) {
								showDtsUAlert();
								MusicPreference.setIsNeedShowDtsUAlert(mContext,false);
							}else{
								Toast.makeText(mContext, R.string.dts_on,Toast.LENGTH_SHORT).show();					
							}						
						}	
					} else {
						
						Toast.makeText(mContext, R.string.dts_off,Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// Syncs the switch with the real DTS state; the checked-change listener is already set, so
		// a state change here also runs openDts or closeDts.
		if (AudioEffects.isDtsOpen(mAudioMan)) {
			mDtsSwitchPicture.getBackground().setAlpha(255);
			mDtsSwitch.setChecked(true);
		}else {
			mDtsSwitchPicture.getBackground().setAlpha(150);
			mDtsSwitch.setChecked(false);
		}
		

		// Marks the tapped cell, maps its position to a play device type, applies that type's
		// parameters and saves its name. Position 0 depends on the model: W900S, F103S, or S3 for
		// any other. Position 6 also opens the custom DTS settings screen before the parameters
		// are applied.
		mDevicegridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				daFlag = position;
				daImageAdapter.notifyDataSetChanged();
				if (position == 0) {
					if (mode.equals("W900S")){
						headphoneType = PlayDeviceType.HEADPHONE_W900S;
						Log.d("liuj", "W900S");
					} else if (mode.equals("F103S")) {
						headphoneType = PlayDeviceType.HEADPHONE_F103S;
					} else {
						headphoneType = PlayDeviceType.HEADPHONE_S3;
					}
				} else if (position == 1) {
					headphoneType = PlayDeviceType.BECKONING_HEADPHONE;
				} else if (position == 2) {
					headphoneType = PlayDeviceType.HEADPHONE_IN_EAR;

				} else if (position == 3) {
					headphoneType = PlayDeviceType.HEADPHONE_PISTON;

				} else if (position == 4) {
					headphoneType = PlayDeviceType.HEADPHONE_HEADSET;
				} else if (position == 5) {
					headphoneType = PlayDeviceType.ACTIVE_SPEAKERS;
				} else if (position == 6) {
					headphoneType = PlayDeviceType.CUSTOM;
					Intent intent = new Intent();
					intent.setClass(getActivity(), ActivityDtsSetting.class);
					startActivity(intent);

				}
				// The grid has seven cells and positions 0 to 6 each set headphoneType, so it is
				// not null here.
				DtsEffectParam param = DtsEffectParam.getInstance();
				param.setHeadphoneParam(mAudioMan, headphoneType);
				MusicPreference.setPlayDeviceType(getActivity(), headphoneType.toString());
			}
		});
		return view;
	}

    /**
     * Stores a default device type for W900S and F103S when none is saved. For every model it
     * removes two entries by int index, leaving seven for grid positions 0 to 6; each removal
     * shifts later entries down.
     */
    private void isW900SMode() {
        if (mode.equals("W900S")) {
            if (null == MusicPreference.getPlayDeviceType(getActivity())) {
                MusicPreference.setPlayDeviceType(GnMusicApp.getInstance(), "HEADPHONE_W900S");
            }
            // Removing index 0 then index 1 drops the S3 and F103S entries, leaving W900S first.
            mDaIds.remove(LIST_ONE);
            mTextValues.remove(LIST_ONE);
            mDaIds.remove(LIST_TWO);
            mTextValues.remove(LIST_TWO);

        } else if (mode.equals("F103S")) {
            if (null == MusicPreference.getPlayDeviceType(getActivity())) {
                MusicPreference.setPlayDeviceType(GnMusicApp.getInstance(), "HEADPHONE_F103S");
            }
            // Removing index 0 twice drops S3 and then W900S, leaving F103S first.
            mDaIds.remove(LIST_ONE);
            mTextValues.remove(LIST_ONE);
            mDaIds.remove(LIST_ONE);
            mTextValues.remove(LIST_ONE);
        } else{
            // Removing index 2 twice drops the F103S entry and then the beckoning entry that
            // shifted into its place, leaving S3 first.
            mDaIds.remove(LIST_TWO);
            mTextValues.remove(LIST_TWO);
            mDaIds.remove(LIST_TWO);
            mTextValues.remove(LIST_TWO);
        }
    }

    /**
     * Called at view creation and from every getView, so redrawing the grid keeps the scroll view
     * at the saved offset.
     */
    public void showTop(){
        //将滚动视图滚动到记录的位置
        sl.scrollTo(0,ScrollY);
    }
	/**
	 * Creates fresh lists of nine drawable and string pairs in matching order; calling it again
	 * would discard any trimming done by isW900SMode.
	 */
	public void listAdd() {
		mDaIds = new ArrayList<Integer>();
		mTextValues = new ArrayList<Integer>();
		mDaIds.add(R.drawable.s3_device_adapter);
		mDaIds.add(R.drawable.w900s_device_adapter); //w900s
        mDaIds.add(R.drawable.f103s_device_adapter); //f103s
        mDaIds.add(R.drawable.beckoning_device_adapter);
		mDaIds.add(R.drawable.device_adapter_0);
		mDaIds.add(R.drawable.device_adapter_1);		
		mDaIds.add(R.drawable.device_adapter_2);
		mDaIds.add(R.drawable.device_adapter_3);
		mDaIds.add(R.drawable.device_custom);

		mTextValues.add(R.string.da_s3_headset);
		mTextValues.add(R.string.da_w900s_headset);
		mTextValues.add(R.string.da_f103s_earphone);
		mTextValues.add(R.string.beckoning_device_adapter);
		mTextValues.add(R.string.da_ears_headset);
		mTextValues.add(R.string.da_earphone);
		mTextValues.add(R.string.da_headset);
		mTextValues.add(R.string.da_soundbox);
		mTextValues.add(R.string.da_custom);
	}

	// 自动调用
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx,
								int oldy) {
		// Saves y as the restore offset, except when the previous offset was 0, which stores 0.
		// For example, a scroll from 0 to 40 stores 0, and a later one from 40 to 90 stores 90.
		Log.d("liuj","y="+y+"oldy=="+oldy);
		if (oldy == 0){
			ScrollY = 0;
		}else{
			ScrollY = y;
		}
	}

	/**
	 * Serves grid cells from mDaIds and mTextValues and applies the headset and DTS state each
	 * time a cell is drawn. It writes the cell views into fragment fields, so those fields always
	 * refer to the most recently drawn cell.
	 */
	public class DeviceAdapter extends BaseAdapter
	{

		private LayoutInflater mInfalter;

		public DeviceAdapter(Context context) {
			mInfalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDaIds.size();
		}

		@Override
		public Object getItem(int position) {
			// Items carry no data object; the grid works only with positions.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每次都重新创建条目视图
			convertView = mInfalter.inflate(
					R.layout.audio_sound_effect_item, null);
			daRl = (RelativeLayout) convertView
					.findViewById(R.id.re);
			daImage = (ImageView) daRl.findViewById(R.id.chooseImage);
			daText = (TextView) daRl.findViewById(R.id.chooseText);
			daImageFlag = (ImageView) daRl.findViewById(R.id.da_flagImage);
			daBg = (ImageView) daRl.findViewById(R.id.da_bg);
			showTop();//将滚动视图滚动到记录的位置
			// Because each cell is freshly inflated, its selection mark starts unset and only the
			// daFlag cell gets one.
			if (daFlag == position) {
				daImageFlag.setImageResource(R.drawable.icon_select);
			}
			// Headset state decides the status text. On closeDtsPhoneModeList models without a
			// wired headset, each cell draw also switches DTS off and disables the switch.
			if (mAudioMan.isWiredHeadsetOn()){
				tv2.setText(R.string.dts_tv2);
			}else{
				tv2.setText(R.string.dts_tv2_close);
                if(phoneModeEqualsModeList(closeDtsPhoneModeList)){
                    mDtsSwitch.setChecked(false);
                    mDtsSwitch.setEnabled(false);
                    AudioEffects.closeDts(mAudioMan);
                    mDtsSwitchPicture.getBackground().setAlpha(150);
                }
			}

			// The overlay hides only when a wired headset is in and DTS is on. Otherwise it covers
			// the cell and takes its taps, so a tap explains why the device cannot be chosen.
			if (mAudioMan.isWiredHeadsetOn() && AudioEffects.isDtsOpen(mAudioMan)){
				daBg.setVisibility(View.INVISIBLE);
				mDevicegridView.setEnabled(true);
			}else {
				daBg.setVisibility(View.VISIBLE);
			}

			daBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
						// Checks the combined case first so that a missing headphone with DTS off
						// gets its own message; the cast requires the host activity to be
						// ActivityAudioEffect.
						if (!((ActivityAudioEffect)getActivity()).mIsHeadphoneInserted && !AudioEffects.isDtsOpen(mAudioMan)) {
							Toast.makeText(getActivity(), R.string.dts_toast, Toast.LENGTH_SHORT).show();
							tv2.setText(R.string.dts_tv2_close);
						} else if (!((ActivityAudioEffect)getActivity()).mIsHeadphoneInserted){
							Toast.makeText(getActivity(), R.string.dts_toast_head, Toast.LENGTH_SHORT).show();
							tv2.setText(R.string.dts_tv2_close);
						} else if (!AudioEffects.isDtsOpen(mAudioMan)) {
							Toast.makeText(getActivity(), R.string.dts_toast_dts, Toast.LENGTH_SHORT).show();
						}
				}
			});
			
			// Icon and label come from the same position in the two lists, so the lists must stay
			// aligned.
			daImage.setBackgroundResource(mDaIds.get(position));
			daText.setText(mTextValues.get(position));

			return daRl;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the DTS state on every resume, because it can change while the fragment is not
		// in front.
		if (AudioEffects.isDtsOpen(mAudioMan)) {
			mDtsSwitchPicture.getBackground().setAlpha(255);
			mDtsSwitch.setChecked(true);
		}else {
			mDtsSwitchPicture.getBackground().setAlpha(150);
			mDtsSwitch.setChecked(false);
		}
	}
	
	/**
	 * Runs when DTS is switched on. If HiFi is on, it is closed after a one-time explanatory
	 * dialog or a toast. Otherwise it shows the one-time DTS dialog on non-QC platforms, or a
	 * toast. Each dialog clears its preference flag so it appears only once.
	 */
	private void processDtsStatus(){
		if (AudioEffects.isHiFiOpen(mAudioMan)) {
			if (MusicPreference.getIsNeedShowDtsAlert(mContext)) {
				showDtsAlert();
				MusicPreference.setIsNeedShowDtsAlert(mContext, false);
			}else{				
				Toast.makeText(mContext, R.string.dts_on_hifi_off,Toast.LENGTH_SHORT).show();
			}										
			AudioEffects.closeHiFi(mAudioMan);
		} else if (!PlatformUtils.isBasedOnQC() &&  MusicPreference.getIsNeedShowDtsUAlert(mContext)) {
			showDtsUAlert();
			MusicPreference.setIsNeedShowDtsUAlert(mContext,false);
		}else{
			Toast.makeText(mContext, R.string.dts_on,Toast.LENGTH_SHORT).show();
		}
	}
	
	//开启DTS并关闭HIFI时的提示对话框
	private void showDtsAlert(){		
		// Builds the dialog on the app's top activity and does nothing when there is none; any
		// Throwable is caught and printed, so a dialog failure does not reach the caller.
		try {
			LogUtil.d(TAG, "showDtsAlert ");
			Activity topActivity = GnMusicApp.getInstance().getTopActivity();
			if (topActivity != null){
				LogUtil.d(TAG, "showDtsAlert 1");
				AmigoAlertDialog mDtsDialog = new AmigoAlertDialog.Builder(topActivity).create();
				mDtsDialog.setTitle(R.string.dts_on_alert_title);
				mDtsDialog.setMessage(getString(R.string.dts_on_alert_msg));
				mDtsDialog.setButton(getString(R.string.once_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.d(TAG, "onClick");					
					}
				});
				// On dismissal, a toast confirms HiFi is off, and the one-time DTS dialog may
				// follow, so the two dialogs appear in sequence rather than together.
				mDtsDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						LogUtil.d(TAG, "onDismiss");
                        Toast.makeText(mContext, R.string.dts_on_hifi_off, Toast.LENGTH_SHORT).show();
						if (!PlatformUtils.isBasedOnQC() &&  MusicPreference.getIsNeedShowDtsUAlert(mContext)) {
							showDtsUAlert();
							MusicPreference.setIsNeedShowDtsUAlert(mContext,false);
						}										
					}
				});
				mDtsDialog.show();
			}			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	//开启DTS后的提示对话框
	private void showDtsUAlert(){		
		// Same structure as showDtsAlert, but with the post-DTS message and no follow-up on
		// dismiss.
		try {
			LogUtil.d(TAG, "showDtsUAlert ");
			Activity topActivity = GnMusicApp.getInstance().getTopActivity();
			if (topActivity != null){
				LogUtil.d(TAG, "showDtsUAlert 1");
				AmigoAlertDialog mDtsDialog = new AmigoAlertDialog.Builder(topActivity).create();
				mDtsDialog.setTitle(R.string.dts_on_alert_title);
				mDtsDialog.setMessage(getString(R.string.dts_on_U_alert_msg));
				mDtsDialog.setButton(getString(R.string.once_button), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.d(TAG, "onClick");										
					}
				});
				mDtsDialog.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						LogUtil.d(TAG, "onDismiss");																		
					}
				});
				mDtsDialog.show();
			}			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
