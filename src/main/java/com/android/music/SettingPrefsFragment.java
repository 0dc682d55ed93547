/*
 * Builds the music app's settings screen from one of two preference XML resources, chosen by
 * whether AppConfig reports local-only mode, and wires the switches to this fragment as their
 * change listener. Each toggle is written through MusicPreference, and some keys also send a
 * broadcast or act on playback. onCreate inflates and initializes the items, then binds to the
 * playback service, and the connection callbacks fill or clear mService. onResume refreshes the
 * desktop-lyrics switch, the sleep-timer summary and the save-path summary. onActivityCreated
 * registers a receiver that re-syncs the desktop-lyrics switch, and onDestroy unbinds, unregisters
 * it and releases the sleep-timer view.
 */
package com.android.music;

import amigo.app.AmigoAlertDialog;
import amigo.preference.AmigoPreference;
import amigo.preference.AmigoPreferenceCategory;
import amigo.preference.AmigoPreferenceFragment;
import amigo.preference.AmigoSwitchPreference;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.music.activity.SaveLocationActivity;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.WavesFXContract;

public class SettingPrefsFragment extends AmigoPreferenceFragment implements
									AmigoPreference.OnPreferenceChangeListener, ServiceConnection{
	private static final String TAG = "SettingPrefsFragment";
	private AmigoSwitchPreference mSongChangePre;
	private AmigoSwitchPreference mScreenOnPre;
	private AmigoSwitchPreference mWlanConnectPre;
	private AmigoSwitchPreference mListenToSavePre;
	private AmigoSwitchPreference mGetCoverPre;
	private AmigoSwitchPreference mHeadsetControlPre;
	private AmigoSwitchPreference mSleepTimer;
	private AmigoSwitchPreference mDesktopLrcPre;
	private AmigoSwitchPreference mDirectseeding;
	/**
	 * Shared ShowSleepTime singleton, fetched in onResume and used again in onDestroy to detach
	 * the sleep-timer preference.
	 */
	private ShowSleepTime showSleepTime;
	private AmigoSwitchPreference mLockScreenMusic;
	/**
	 * Created and registered in onActivityCreated, unregistered in onDestroy.
	 */
	private NotificationStatusReceiverSet mNotificationReceiver;
	private AmigoPreference mUserBg;
	private AmigoSwitchPreference songs_savelocation;
	private AmigoPreferenceCategory listern_download;
	private AmigoPreferenceCategory lyrics_andplay;
	private AmigoPreferenceCategory mAboutGioneeMusic,mAppRecommend;
	private AmigoSwitchPreference mBusinessModal;

	private AmigoPreference mCommonQuestions;
	private AmigoPreference mHelpAndFeedBack;
	private AmigoPreference mContactUs;

	private AmigoPreferenceCategory mPlaySettings;
	private AmigoPreference mEffectPre;
	private AmigoPreferenceCategory mTopicalSubject;
	/**
	 * Byte counts: 15 * 1024 * 1024 is 15,728,640 bytes (15 MiB), and 200 * 1024 is 204,800 bytes
	 * (200 KiB).
	 */
	public static final int DEFAULT_MAX_SIZE = 15 * 1024 * 1024;
	public static final int DEFAULT_MIN_SIZE = 200 * 1024;
	public static final int DEFAULT_FILETER_SIZE = 200 * 1024;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected, so every use must
	 * check it first.
	 */
	private IMediaPlaybackService mService = null;
	/**
	 * Returned by bindToService in onCreate and handed back to unbindFromService in onDestroy.
	 */
	private MusicUtils.ServiceToken mToken;

	/**
	 * The resource must be inflated before any init method calls findPreference. The network
	 * branch wires its extra items first, then the items shared by both resources are wired. The
	 * service bind completes later, so mService stays null until the connection callback arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(AppConfig.getInstance().getIsLocal()){
			initPureLocalSettingView();
		}else{
			initNetSettingView();
			initNetSettingItem();
		}
		initLocalNetPoolingSettingItem();
		mToken = MusicUtils.bindToService(getActivity(), this);
	}

	/**
	 * initContactUs runs before initCommonQuestions. The latter looks up mAboutGioneeMusic itself
	 * before it removes from it. On the network path, initHelpAndFeedBack
	 * assigns it first.
	 */
	private void initLocalNetPoolingSettingItem() {
		initShakeToChangeSong();
		initScreenOn();
		initHeadSetControl();
		initDesktopLrc();
		initLockScreenMusic();
		initSleepTimer();
		initContactUs();
		initCommonQuestions();
	}

	/**
	 * Removes the whole app-recommendation category from the screen when MusicPreference says not
	 * to show it; the field still refers to the detached category.
	 */
	private void initAppRecommend() {
		mAppRecommend = (AmigoPreferenceCategory) findPreference("app_category");
		if (!MusicPreference.isShowAppRecommend(getActivity())) {
			getPreferenceScreen().removePreference(mAppRecommend);
		}
	}

	private void initHeadSetControl() {
		// This runs on both the local and network paths and uses the cast result directly, so the
		// key is expected in both XML resources.
		mHeadsetControlPre = (AmigoSwitchPreference) findPreference("headsetcontrol");
		mHeadsetControlPre.setOnPreferenceChangeListener(this);
	}

	private void initShakeToChangeSong() {
		mSongChangePre = (AmigoSwitchPreference)findPreference("song_change");
		mSongChangePre.setOnPreferenceChangeListener(this);
	}

	private void initSleepTimer(){
		mSleepTimer = (AmigoSwitchPreference)findPreference("sleep_timer");
		// A click opens the SleepTime activity and returns false, so the click is not reported as
		// consumed.
		mSleepTimer.setOnPreferenceClickListener(new AmigoPreference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(AmigoPreference preference) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SleepTime.class);
				getActivity().startActivity(intent);
				return false;
			}

		});
	}

	private void initScreenOn() {
		mScreenOnPre = (AmigoSwitchPreference)findPreference("screenon");
		mScreenOnPre.setOnPreferenceChangeListener(this);
	}

	private void initDesktopLrc(){
		mDesktopLrcPre = (AmigoSwitchPreference)findPreference("desktoplrc");
		mDesktopLrcPre.setOnPreferenceChangeListener(this);
		
	}

	private void initLockScreenMusic(){
		mLockScreenMusic = (AmigoSwitchPreference)findPreference("LockScreenMusic");
		mLockScreenMusic.setOnPreferenceChangeListener(this);
		
	}
	

	/**
	 * When isOverseaProduct is true, the contact entry is removed from the about category; this
	 * also assigns mAboutGioneeMusic on that path. Otherwise a click opens MusicContact and is
	 * reported as consumed.
	 */
	private void initContactUs() {
		mContactUs = findPreference("contact_us");
		if (AppConfig.getInstance().isOverseaProduct()) {
			mAboutGioneeMusic = (AmigoPreferenceCategory) findPreference("about_gioneemusic");
			mAboutGioneeMusic.removePreference(mContactUs);
		} else {
			mContactUs.setOnPreferenceClickListener(new AmigoPreference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(AmigoPreference preference) {
					Intent intent = new Intent(preference.getContext(), MusicContact.class);
					startActivity(intent);
					return true;
				}
			});
		}
	}

	/**
	 * A null URL removes the entry from the about category. A non-null but empty URL keeps the
	 * entry, and a click then only logs an error and returns false.
	 */
	private void initCommonQuestions() {
		final String commonQuestionsUrl = MusicPreference.getCommonQuestionsUrl(getActivity());
		mCommonQuestions = findPreference("get_common_questions");

		if (commonQuestionsUrl == null) {
			mAboutGioneeMusic = (AmigoPreferenceCategory) findPreference("about_gioneemusic");
			mAboutGioneeMusic.removePreference(mCommonQuestions);
		} else {
			mCommonQuestions.setOnPreferenceClickListener(new AmigoPreference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(AmigoPreference preference) {
					boolean isValidUrl = false;
					if(TextUtils.isEmpty(commonQuestionsUrl)){
						LogUtil.e(TAG, "initCommonQuestions  the commonQuestionsUrl is null ");
					}else{
						Intent intent = new Intent();
						intent.putExtra("link_url","https://"+ commonQuestionsUrl);
						intent.setClass(getActivity(), MusicJumpWebView.class);
						startActivity(intent);
						isValidUrl = true;
					}				
					return isValidUrl;
				}
			});
		}
	}

	/**
	 * The switch shows the inverse of AppConfig's business-model flag: checked means the business
	 * model is off, which matches the business_modal branch of onPreferenceChange.
	 */
	private void initBussinessModel(){
		mBusinessModal = (AmigoSwitchPreference)findPreference("business_modal");
		mBusinessModal.setOnPreferenceChangeListener(this);
		if(mBusinessModal !=null){ 
			mBusinessModal.setChecked(!AppConfig.getInstance().getIsBusinessModel());
		}
	}

	/**
	 * On the network path the user-background entry is always removed from the theme category.
	 */
	private void initMusicBackground(){
		mTopicalSubject = (AmigoPreferenceCategory) findPreference("topical_subject");
		mUserBg = mTopicalSubject.findPreference("userbackground");
		mTopicalSubject.removePreference(mUserBg);
	}

	private void initNetSettingView(){
		addPreferencesFromResource(R.xml.setting_prefrences);
	}

	/**
	 * The keys looked up here are expected in the network resource, so this runs only after
	 * initNetSettingView.
	 */
	private void initNetSettingItem() {
		initWlanConnect();
		initDownLoadSongPic();
		initListenToSave();
		initSongSaveLocation();
		initEffect();
		initBussinessModel();
		initMusicBackground();
		initHelpAndFeedBack();
		initAppRecommend();
		initDirectseeding();
	}

	private void initWlanConnect() {
		mWlanConnectPre = (AmigoSwitchPreference) findPreference("connect_wlan");
		mWlanConnectPre.setOnPreferenceChangeListener(this);
	}

	/**
	 * The direct-seeding entry is removed from its category without a change listener being
	 * attached.
	 */
	private void initDirectseeding(){
		lyrics_andplay = (AmigoPreferenceCategory) findPreference("lyrics_andplay");
		mDirectseeding = (AmigoSwitchPreference)findPreference("directseeding");
		lyrics_andplay.removePreference(mDirectseeding);
	}

	/**
	 * Devices at API 20 (KITKAT_WATCH) or below lose the feedback entry, and newer ones keep it:
	 * SDK 19 removes it, SDK 21 keeps it.
	 */
	private void initHelpAndFeedBack() {
		mAboutGioneeMusic = (AmigoPreferenceCategory) findPreference("about_gioneemusic");
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
			mHelpAndFeedBack = findPreference("userfeedback");
			mAboutGioneeMusic.removePreference(mHelpAndFeedBack);
		}
	}

	/**
	 * A click opens SaveLocationActivity. The summary is rebuilt in onResume by getPathSummary, so
	 * it shows the choice made there once this screen resumes.
	 */
	private void initSongSaveLocation() {
		songs_savelocation = (AmigoSwitchPreference)findPreference("songs_savelocation");
		songs_savelocation.setOnPreferenceClickListener(new AmigoPreference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(AmigoPreference preference) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SaveLocationActivity.class);
				startActivity(intent);
				return false;
			}
		});
	}

	private void initDownLoadSongPic() {
		mGetCoverPre = (AmigoSwitchPreference)findPreference("getCover");
		mGetCoverPre.setOnPreferenceChangeListener(this);
	}

	/**
	 * The change listener is attached, then the entry is removed from the listen-and-download
	 * category.
	 */
	private void initListenToSave(){
		listern_download = (AmigoPreferenceCategory) findPreference("listern_download");
		mListenToSavePre = (AmigoSwitchPreference)findPreference("listening_tosave");
		mListenToSavePre.setOnPreferenceChangeListener(this);
		listern_download.removePreference(mListenToSavePre);
	}

	private void initPureLocalSettingView(){
		addPreferencesFromResource(R.xml.setting_local_preference);
	}


	/**
	 * When the MaxxAudio flag is on, the effect entry is removed. Otherwise it is retitled, and a
	 * click opens SrsActivity if SRS is supported or calls MusicUtils.intentAudioEffect.
	 */
	private void initEffect() {
		mPlaySettings = (AmigoPreferenceCategory) findPreference("play_category");
		mEffectPre = mPlaySettings.findPreference("effect");
		if (WavesFXContract.GN_MAXXAUDIO_SUPPORT) {
			LogUtil.i(TAG, "remove yitingyinxiao");
			mPlaySettings.removePreference(mEffectPre);
		} else {
			LogUtil.d(TAG, "dts =" + MusicUtils.GN_DTS_SUPPORT +" "+" srs ==" +MusicUtils.GN_SRS_SUPPORT );
			mEffectPre.setTitle(R.string.dts_effect);
			mEffectPre.setOnPreferenceClickListener(new AmigoPreference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(AmigoPreference preference) {
					if (MusicUtils.GN_SRS_SUPPORT) {
						Intent srsIntent = new Intent();
						srsIntent.setClass(preference.getContext(), SrsActivity.class);
						startActivity(srsIntent);
					}else{
					   MusicUtils.intentAudioEffect();
				    }
					return true;
				}
			});
		}
	}

	/**
	 * Every preference registered with this listener is a switch, so newValue is cast to Boolean
	 * for every key, and isShakeEnable holds the new checked state in all branches. Keys are
	 * compared in order and the first equal branch wins. Returning true lets the switch store the
	 * new value.
	 */
	@Override
	public boolean onPreferenceChange(AmigoPreference preference,
			Object newValue) {
		LogUtil.i(TAG, "onPreferenceChange----->" + String.valueOf(preference.getKey()));
		boolean isShakeEnable = (Boolean) newValue;
		if(preference.getKey().equals("song_change")){
			MusicPreference.setShakeEnabled(getActivity(), isShakeEnable);
			Intent intent = new Intent();
			intent.setAction("com.obtatec.music.shake_pref_change");
			// Broadcast so that listeners of this action re-read the shake setting.
			getActivity().sendBroadcast(intent);
		}else if(preference.getKey().equals("bgchange")){
			MusicPreference.setBgChange(getActivity(), isShakeEnable);
			getActivity().sendBroadcast(new Intent("gionee_music.intent.action.ALARM_TICK"));
		}else if(preference.getKey().equals("headsetcontrol")){
			MusicPreference.setHeadsetControlFlag(getActivity(), isShakeEnable);
		}else if(preference.getKey().equals("getCover")){
			MusicPreference.setGetCoverEnabled(getActivity(), isShakeEnable);
		}else if(preference.getKey().equals("screenon")){
			MusicPreference.setAlwaysScreenOn(getActivity(), isShakeEnable);
		}else if(preference.getKey().equals("connect_wlan")){
			MusicPreference.setConnectNetOnlyWlan(getActivity(), isShakeEnable);
			// Example: online playback at 60% buffered over mobile data is stopped when the switch
			// turns on, but at 100% buffered it keeps playing. Remote-call exceptions are printed,
			// and the toggle is still accepted.
			try {
				// Stop unfinished online playback when only WLAN is allowed and the device is on mobile data
				if (mService != null && mService.isPlaying()
						&& mService.isOnlineMusic()
						&& mService.getBufferPercentage() < 100 && isShakeEnable
						&& NetworkUtil.isNetworkConnected(getActivity())
						&& !NetworkUtil.isWifiConnected(getActivity())) {
					mService.stop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(preference.getKey().equals("bgchange")){
			MusicPreference.setBgChange(getActivity(), isShakeEnable);
			getActivity().sendBroadcast(new Intent("gionee_music.intent.action.ALARM_TICK"));
		}else if(preference.getKey().equals("desktoplrc")){
			MusicPreference.setDeskTopLrcOpenStatus(getActivity(), isShakeEnable);
			// Broadcast that asks for the notification to be refreshed with the new desktop-lyrics
			// state.
			Intent intent = new Intent("com.obtatec.music.updateNotification");
			getActivity().sendBroadcast(intent);

		}else if(preference.getKey().equals("directseeding")){
			MusicPreference.setDirectseedingOpenStatus(getActivity(), isShakeEnable);
		    MusicUtils.showToast(GnMusicApp.getInstance(), R.string.exit_app_enter);

		}else if(preference.getKey().equals("headsetcontrol")){
			MusicPreference.setHeadsetControlFlag(getActivity(), isShakeEnable);
			
		}else if(preference.getKey().equals("listening_tosave")){
			// Writes false whatever the new switch value is.
			MusicPreference.setAutoCacheOnlineSong(getActivity(), false);
		}else if(preference.getKey().equals("business_modal")){
			// Checked gives theme model 1 with the business model off; unchecked gives 0 with it
			// on. enterCenterActivity then returns to the home activity.
			int themeModel = isShakeEnable ? 1 : 0;
			MusicPreference.setThemeModel(getActivity(), themeModel);
			AppConfig.getInstance().setIsBusinessModel(!isShakeEnable);
			enterCenterActivity();
		}else if(preference.getKey().equals("LockScreenMusic")){
			MusicPreference.setLockScreenMusicFlag(getActivity(), isShakeEnable);
		}
		return true;
	}

	private void showDialogWhenCloseColorfulMode() {
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(getActivity(), 6);
		builder.setTitle(getActivity().getString(R.string.note));
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enterCenterActivity();
				dialog.dismiss();
				AppConfig.getInstance().setIsBusinessModel(true);
				MusicPreference.setThemeModel(getActivity(), 0);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBusinessModal.setChecked(true);
			}
		});
		builder.setCancelable(true);
		builder.setMessage(getActivity().getString(R.string.business_open_note));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mBusinessModal.setChecked(true);
			}
		});
		builder.create().show();
	}

	private void enterCenterActivity() {
		GnMusicApp.getInstance().returnHomeActivity(true);
	}

	/**
	 * Wraps the binder as an IMediaPlaybackService proxy; until this runs, the WLAN branch skips
	 * its stop check.
	 */
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		mService = IMediaPlaybackService.Stub.asInterface(arg1);
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		mService = null;

	}
	/**
	 * Also detaches the preference held by the ShowSleepTime singleton, so its later ticks no
	 * longer write to this screen.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
		getActivity().unregisterReceiver(mNotificationReceiver);
		showSleepTime.releaseView();
	}

	/**
	 * The sleep-timer preference is re-attached to the singleton on every resume, so
	 * remaining-time updates restart after returning from SleepTime.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mDesktopLrcPre != null) {
			mDesktopLrcPre.setChecked(MusicPreference.getDeskTopLrcOpenStatus(getActivity()));
		}
		showSleepTime = ShowSleepTime.getInstance();
		showSleepTime.showSleepTime(getActivity(), mSleepTimer);
		if(songs_savelocation!=null){
			songs_savelocation.setSummary(getPathSummary());
		}
	}

	/**
	 * Download path index 1 means external storage. If that storage is missing, the stored index
	 * is reset to 0 and the summary uses getCorrectVolumePath instead. Any other index also uses
	 * getCorrectVolumePath. The current_savelocation label always prefixes the resulting path plus
	 * MUSIC_DOWNLOADS_DIR.
	 */
	private String getPathSummary(){
		String gionesAudioPath;

		int currentPosition = MusicPreference.getDownloadPath(GnMusicApp.getInstance());
		if (currentPosition == 1) {
			if (FilePathUtils.isExternalExist()) {
				gionesAudioPath = this.getResources().getString(R.string.current_savelocation)+FilePathUtils.getSdPath() + FilePathUtils.MUSIC_DOWNLOADS_DIR;
			} else {
				MusicPreference.setDownloadPath(GnMusicApp.getInstance(), 0);
				 gionesAudioPath =  this.getResources().getString(R.string.current_savelocation) + FilePathUtils.getCorrectVolumePath() + FilePathUtils.MUSIC_DOWNLOADS_DIR;
			}
		}else{
			gionesAudioPath = this.getResources().getString(R.string.current_savelocation) +FilePathUtils.getCorrectVolumePath() + FilePathUtils.MUSIC_DOWNLOADS_DIR;
			}
		return gionesAudioPath;
		
	}
	/**
	 * Listens only for the freshDesktopLrcStatus action, sent when the desktop-lyrics state
	 * changes elsewhere.
	 */
	private void registerNotificationReceiver() {
		mNotificationReceiver = new NotificationStatusReceiverSet();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtatec.music.freshDesktopLrcStatus");
		getActivity().registerReceiver(mNotificationReceiver, filter);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerNotificationReceiver();
	}
	
		
	/**
	 * Re-reads the stored desktop-lyrics status so the switch matches changes made outside this
	 * screen.
	 */
	class NotificationStatusReceiverSet extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mDesktopLrcPre != null) {
				mDesktopLrcPre.setChecked(MusicPreference
						.getDeskTopLrcOpenStatus(getActivity()));
			}
		}
	}
	
}
