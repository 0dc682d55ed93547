/*
 * Shows a grid of equalizer presets for the playback service's audio session, lets the user pick
 * one, and draws the picked preset's band levels as a curve. onCreate binds to the service. When
 * it connects, setupEqNames reads the session id, builds mEqs as an off entry, the known presets
 * and a user entry, and attaches the adapter and the click listener. eqFlag is the selected grid
 * position; the adapter, the click handlers and onResume all share it, and onResume restores it
 * from the saved name. A selection writes the enabled flag and preset through ControlPanelEffect
 * and saves the entry name through MusicPreference.
 */
package com.android.music.audioEffect;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.GnMusicApp;
import com.android.music.IMediaPlaybackService;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;

public class EquilizerFragment extends Fragment {
	private ImageAdapter eqImageAdapter;
	private MusicUtils.ServiceToken mToken;
	private IMediaPlaybackService mService;
	private int mAudioSession;
	/**
	 * Index into mEqs of the selected entry. Position 0 is the off entry, which the EQ button
	 * treats as the equalizer being closed.
	 */
	private int eqFlag;
	/**
	 * These four item views are reassigned on every getView call, so they refer to whichever grid
	 * cell was inflated last.
	 */
	private ImageView eqImage;
	private RelativeLayout eqRl;
	private ImageView eqImageFlag;
	private TextView eqText;
	private GridView mEquilizergridView;
	private RelativeLayout mDAButtonLayout;
	private RelativeLayout mEQButtonLayout;
	private EqCurveView curveView;
	private  Integer[] mEqIds = { 
			R.drawable.effect_normal,R.drawable.effect_classical,
			R.drawable.effect_dance, R.drawable.effect_folk,  
			R.drawable.effect_heavy_metal, R.drawable.effect_jazz, R.drawable.effect_pop,
			R.drawable.effect_rock,R.drawable.effect_user };
	/**
	 * Grid contents in display order: the off entry at 0, up to seven presets known to
	 * EqModesSingleton, then the user entry last, so at most nine entries.
	 */
	private ArrayList<EqRes> mEqs = new ArrayList<EqRes>();

	private ArcProgressbar buttonVertical;
	private ArcProgressbar button3D;
	private ArcProgressbar buttonLow;

	public EquilizerFragment() {
	}
	
	/**
	 * This constructor creates the adapter up front; onCreate creates it otherwise.
	 */
	public EquilizerFragment(Context context) {
		eqImageAdapter = new ImageAdapter(context, mEqIds);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    if (eqImageAdapter == null)
	    	eqImageAdapter = new ImageAdapter(getActivity(), mEqIds);
	    // mService, mAudioSession and mEqs stay unset or empty until the connection callback runs
	    // setupEqNames.
	    mToken = MusicUtils.bindToService(getActivity(), osc);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.equilizerfragment, container, false);
		mEquilizergridView = (GridView) view.findViewById(R.id.eq_gridview);
		mEQButtonLayout = (RelativeLayout)view.findViewById(R.id.eq_button_layout);
		mDAButtonLayout=(RelativeLayout)view.findViewById(R.id.da_button_layout);
		mDAButtonLayout.setVisibility(View.GONE);
		TextView soundModesTv = (TextView)view.findViewById(R.id.sound_modes);
		soundModesTv.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		curveView = (EqCurveView)view.findViewById(R.id.eq_curve);
		
		if(!ActivityAudioEffect.isSupportDTS){
			mDAButtonLayout.setVisibility(View.GONE);
		}
		mEQButtonLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Once the service is connected, the detail screen opens for the selected entry's
				// name and session. A click before the connection does nothing.
				if (eqFlag == 0)
					Toast.makeText(getActivity(), R.string.eq_close, Toast.LENGTH_SHORT)
							.show();
				else if (mService != null) {
					
					Intent intent = new Intent();
					intent.putExtra(
							"eqEffectName",
							mEqs.get(eqFlag).name);
					
					intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
							mAudioSession);
					intent.setClass(getActivity(),
							ActivityAndroidEQEffect.class);
					startActivity(intent);
				}

			
			}
			
		});
		 buttonVertical = (ArcProgressbar) view.findViewById(R.id.button_vertical);
		 buttonVertical.addProgress(170);
		 button3D = (ArcProgressbar) view.findViewById(R.id.button_3d);
		 button3D.addProgress(200);
		 buttonLow = (ArcProgressbar) view.findViewById(R.id.button_low);
		 buttonLow.addProgress(70);
		return view;
	}
	
	/**
	 * Returns the last index whose name matches. It falls back to 0, the off entry, for a null or
	 * unknown name or while mEqs is still empty.
	 */
	private int getPosByName(String androidEqName) {
		int res = 0;
		for (int i = 0; i < mEqs.size(); i++) {
			if (mEqs.get(i).name.equals(androidEqName))
				res = i;
		}
		return res;
	}

	@Override
	public void onResume(){
		// The saved name is read again on each resume, so a change stored while the fragment was
		// paused shows up in the highlight and the curve.
		String androidEqName = MusicPreference.getAndroidEqName(GnMusicApp.getInstance().getApplicationContext());
		eqFlag = getPosByName(androidEqName);
		if (eqImageAdapter!= null)
			eqImageAdapter.notifyDataSetChanged();
		updateCurveView();
		super.onResume();
	}
	
	private void earseCurveView(){
		curveView.setPoints(null);
		curveView.invalidate();
	}
	private void updateCurveView() {
		 // The size is read inside a runnable posted 200 ms later, not at call time, so it comes
		 // from the view after layout.
		 curveView.postDelayed(new Runnable() {
	          @Override
	          public void run() {
	        	 int h = curveView.getHeight();
	        	 int w = curveView.getWidth();
	      	     int x0 = 100;
	        	 curveView.setPoints(getCurvePoints(w,h,x0));
                 curveView.invalidate();
	          }
	      }, 200);
	}

	/**
	 * Spaces the points evenly at w/(bands+1), centres level 0 vertically and scales levels by
	 * (h-2)/1500. Example: with h=302 the ratio is 0.2, so a level of 500 gives y = 151-100 = 51.
	 * With five bands and w=600, x runs 100, 200, 300, 400, 500.
	 */
	private ArrayList<PointF> getCurvePoints(int w, int h,int x0) {
		ArrayList<PointF> res = new ArrayList<PointF>();
		String s = MusicPreference.getAndroidEqName(GnMusicApp.getInstance().getApplicationContext());
		// An empty list, and so an empty curve, is returned only when the saved name is "eq_off".
		// A missing (null) name still draws the curve.
		if (s == null || !s.equals("eq_off")){
			
			float ratio =  (h-2)/1500f;
			int[] bandLevels = ControlPanelEffect.getParameterIntArray(GnMusicApp.getInstance().getApplicationContext(), 
					GnMusicApp.getInstance().getPackageName(), mAudioSession,ControlPanelEffect.Key.eq_band_level);
			int n = bandLevels.length+1;
			float x = (float)w/n;
			
			for (int i = 0; i < bandLevels.length; i++) {
				float y = h/2f-bandLevels[i]*ratio;
				// Clamps y to stay 5 px inside the view. In the h=302 example, a level of -1500
				// gives 451, which becomes 297.
				if (y > h-5)
					y = h-5;
				if (y < 5)
					y = 5;
				PointF p = new PointF(x,y);
				res.add(p);
				x += (float)w/n;
			}
		}
		return res;
	}
	
	private ServiceConnection osc = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder obj) {
			mService = IMediaPlaybackService.Stub.asInterface(obj);
			setupEqNames();
		}
	};
	
	/**
	 * Any failure, including a remote call error, is caught and printed. It can leave mEqs partly
	 * built and the grid without an adapter or listener.
	 */
	private void setupEqNames(){
		try{
		mAudioSession = mService.getAudioSessionId();
		final String mCallingPackageName = GnMusicApp.getInstance().getPackageName();
		ControlPanelEffect.initEffectsPreferences(getActivity(), mCallingPackageName, mAudioSession);
		// Clearing mEqs makes a reconnection rebuild the list instead of appending duplicates.
		mEqs.clear();
		EqRes eq = new EqRes("eq_off",R.string.bluetooth_off,R.drawable.effect_normal);
		// The off entry's presetId is never written as a preset, because a click at position 0
		// takes the disable branch.
		eq.presetId = -1;
		mEqs.add(eq);
		
		// The preset names are read only on the first call, with that call's session; later
		// sessions reuse them.
		PresetSingleton presetSingleton = PresetSingleton.getInstance(getActivity(), mCallingPackageName, mAudioSession);
		int numPresets = presetSingleton.getPresetNum();
		
		for (short i = 0; i < numPresets; i++) {
			String eqName = presetSingleton.getEqName(i);
			
			// The catalogue returns shared entries, so presetId is set on the shared object. Names
			// unknown to the catalogue are skipped, which is why a grid position can differ from
			// its preset index.
			eq = EqModesSingleton.getInstance().getEqResByName(eqName);
			if (eq != null){
				eq.presetId = i;
				if (mEqs.size() < 8)
					mEqs.add(eq);
			}
			
		}
		eq = new EqRes("eq_user_mode",R.string.eq_user,R.drawable.effect_user);
		// One past the last preset index, the same default that PresetSingleton.getPresetIdByName
		// gives for an unknown name.
		eq.presetId = numPresets;
		mEqs.add(eq);
		
		mEquilizergridView.setAdapter(eqImageAdapter);
		String androidEqName = MusicPreference.getAndroidEqName(GnMusicApp.getInstance().getApplicationContext());
		eqFlag = getPosByName(androidEqName);
		mEquilizergridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				eqFlag=arg2;
		    	eqImageAdapter.notifyDataSetChanged();
		    	// Position 0 disables the equalizer and clears the curve. Any other position
		    	// enables it, selects that entry's presetId and redraws the curve after the delay.
		    	if (arg2 == 0){
		    		ControlPanelEffect.setParameterBoolean(GnMusicApp.getInstance().getApplicationContext(), 
							mCallingPackageName,
							mAudioSession,ControlPanelEffect.Key.eq_enabled, false);
		    		earseCurveView();
		    	}else{
		    		ControlPanelEffect.setParameterBoolean(GnMusicApp.getInstance().getApplicationContext(), 
							mCallingPackageName,
							mAudioSession,ControlPanelEffect.Key.eq_enabled, true);
		    	
		    		ControlPanelEffect.setParameterInt(GnMusicApp.getInstance().getApplicationContext(), 
							mCallingPackageName,
							mAudioSession,ControlPanelEffect.Key.eq_current_preset, mEqs.get(arg2).presetId);
			    	updateCurveView();
		    	}
				// Saving the name, including "eq_off", is what onResume, getPosByName and
				// getCurvePoints read back later.
				MusicPreference.setAndroidEqName(GnMusicApp.getInstance().getApplicationContext(), mEqs.get(eqFlag).name);
			}
		
		});
		
		}
		catch (Throwable e) {
            e.printStackTrace();
        }
	}
	/**
	 * Reads mEqs and eqFlag directly from the fragment, so notifyDataSetChanged after either one
	 * changes redraws the labels and the selection mark.
	 */
	private class ImageAdapter extends BaseAdapter {
	
		private LayoutInflater mInfalter;

		// Gets the context so it can be used later
		public ImageAdapter(Context c,Integer[] imageWraper) {
			
			mInfalter = LayoutInflater.from(c);
		}

		// Total number of things contained within the adapter
		public int getCount() {
			return mEqs.size();
		}

		public Object getItem(int position) {
			
			return position<mEqs.size()?mEqs.get(position):null;
			
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Always inflates a fresh item view; the recycled view is not reused
			convertView = mInfalter.inflate(R.layout.audio_effect_item, null);
			eqRl=(RelativeLayout) convertView.findViewById(R.id.re);
			eqImage=(ImageView)eqRl.findViewById(R.id.chooseImage);
			eqImageFlag=(ImageView)eqRl.findViewById(R.id.eq_flagImage);
			eqText=(TextView)eqRl.findViewById(R.id.chooseText);
			eqText.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
			if (position < mEqs.size()){
				EqRes eq = mEqs.get(position);
				eqText.setText(eq.strId);
				eqImage.setImageResource(eq.imgId);
				// Only the selected cell gets the selection icon. Other cells keep the freshly
				// inflated layout's default.
				if(eqFlag==position){
					eqImageFlag.setImageResource(R.drawable.icon_select);
				}
			}
			return eqRl;
		}
	}
}
