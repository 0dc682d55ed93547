/*
 * Shows the current equalizer, effect, music-menu and visualization settings as rows, opens a
 * separate screen for each of the first three, and toggles visualization in place. onCreate binds
 * to the player service and registers the headset, media and kill receivers that onDestroy
 * releases. The battery receiver lives only between onResume and onPause. Each onResume rereads
 * stored values through MusicValueSaveController and redraws the rows, so changes made in the
 * sub-screens show on return. The three setting values are static, so every instance of this
 * activity shares them.
 */
package com.android.music.common.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.common.util.BatteryChecker;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicUtils;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.common.util.OnLowBatteryListener;
import com.android.music.common.util.R2vsUtil;
import com.android.music.player.service.ICorePlayerService;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class MusicSettings extends Activity implements OnLowBatteryListener {
    private static final String TAG = MusicSettings.class.getSimpleName();
    /**
     * Kept so the anonymous click listeners can pass this activity as the Intent's Context.
     */
    private Activity mMusicSettings = this;
    /**
     * Index into MusicSettingsEqualizer.mEqualizerString, as mEffectValue is into
     * MusicSettingsEffect.mEffectString.
     */
    private static int mEqualizerValue = 0;
    private static int mEffectValue =0;
    /**
     * 0 means visualization is off and 1 means on, as toggled by the fourth row.
     */
    private static int mVisualizationValue = 0;
    private ArrayList<LinearLayout> mSettingsLayout = null;
    private TextView mEqualizerTextView = null;
    private TextView mEffectTextView = null;
    private TextView mMusicMenuTextView = null;
    private Window settingsWindow = null;
    private CheckBox mVisualizationCheckBox = null;
    private AudioManager mAudioManager = null;
    private Context mContext;
    private BatteryChecker mBatteryChecker;
    private MusicPlayerUtil.ServiceToken mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mContext = this;
        settingsWindow = getWindow();
        // Window features must be requested before setContentView adds content, hence this order.
        settingsWindow.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.music_setting);
        mVisualizationCheckBox = (CheckBox)findViewById(R.id.visualization_check);

        mToken = MusicPlayerUtil.bindToService(this, mConnection);

        // Layout lookup must run first, because settingsEventInit attaches listeners to the list
        // this fills.
        settingsLayoutInit();	// create settings layout
        settingsEventInit();	// set on click events

        IntentFilter audioStateFilter = new IntentFilter();
        audioStateFilter.addAction("musicPlayer.service.HEADSET_PLUG_CHANGE");
        audioStateFilter.addAction("musicPlayer.service.BLUETOOTH_HEADSET_STATE_CHANGE");
        registerReceiver(mStateReceiver, audioStateFilter);

        IntentFilter mediaFilter = new IntentFilter(
                Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file URI, so without this scheme the filter would not match
        // them.
        mediaFilter.addDataScheme("file");
        registerReceiver(mMediaReceiver, mediaFilter);

        IntentFilter killFilter = new IntentFilter("com.android.music.kill.garbageActivity");
        registerReceiver(mKillReceiver, killFilter);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the scanner runs, the screen closes before the battery receiver is registered,
        // which is why onPause guards its unregister.
        if (MusicUtils.isMediaScannerScanning(this)) {
            Toast.makeText(this, R.string.media_scanner_is_running, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        registerReceiver(mLowBatteryReceiver, batteryFilter);

        // Values must be read before drawing, since setDisplayByValues indexes the string arrays
        // with them.
        getValues();
        setDisplayByValues();
    }

    @Override
    protected void onPause() {
        try{
            // This throws when onResume returned early and never registered the receiver; the
            // catch keeps onPause from failing then.
            unregisterReceiver(mLowBatteryReceiver);
        }catch(IllegalArgumentException e){
            Log.e(TAG, "onPause : mLowBatteryReceiver is not registered.");
        }
        if (mBatteryChecker != null) {
            mBatteryChecker.removeCallback();
        }
        // Clears the popup flag so a battery broadcast after the next resume may start a new
        // check.
        BatteryChecker.mShowPopup = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Writes the settings through the controller each time the screen leaves view.
        MusicValueSaveController.saveSettingValue(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MusicPlayerUtil.unbindFromService(mToken);
        unregisterReceiver(mStateReceiver);
        unregisterReceiver(mMediaReceiver);
        unregisterReceiver(mKillReceiver);
        if(mBatteryChecker != null){
            // A check still in progress is cancelled, interrupting its worker thread, before its
            // callback is removed.
            if (mBatteryChecker.getStatus() == AsyncTask.Status.RUNNING) {
                mBatteryChecker.cancel(true);
            }
            mBatteryChecker.removeCallback();
        }
        super.onDestroy();
    }

    private void getValues(){

        mEqualizerValue = MusicValueSaveController.getEqualizer(this);
        // Stored indexes at or past the array end fall back to 0; for example, 9 with a 7-entry
        // array shows entry 0.
        mEqualizerValue = (mEqualizerValue < MusicSettingsEqualizer.mEqualizerString.length)? mEqualizerValue : 0; // Set default value
        mEffectValue = MusicValueSaveController.getEffect(this);
        mEffectValue = (mEffectValue < MusicSettingsEffect.mEffectString.length)? mEffectValue : 0;	// Set default value
        mVisualizationValue = MusicValueSaveController.getVisualization(this);
    }

    private void setDisplayByValues(){

        mEqualizerTextView.setText(MusicSettingsEqualizer.mEqualizerString[mEqualizerValue]);
        mEffectTextView.setText(MusicSettingsEffect.mEffectString[mEffectValue]);
        // Any nonzero value counts as checked.
        if(mVisualizationValue == 0)
        {
            mVisualizationCheckBox.setChecked(false);
        }
        else
        {
            mVisualizationCheckBox.setChecked(true);
        }

        StringBuilder mMusicMenuText = new StringBuilder();
        final String[] mMusicMenuName = getResources().getStringArray(R.array.listType);
        // The music-menu and playlist-menu strings are joined directly, then split on "|"; each
        // token is an index into the listType array.
        String setting = MusicValueSaveController.getMusicMenu(this);
        setting += MusicValueSaveController.getPlaylistMenu(this);
        Log.d(TAG, "setDisplayByValues(): setting=" + setting);
        if (setting != null) {
            StringTokenizer strToken = new StringTokenizer(setting, "|");
            while (strToken.hasMoreElements()) {
                String token = strToken.nextElement().toString();
                // For example, a joined setting of "0|2" shows the names at 0 and 2 separated by
                // ", "; a non-numeric token throws NumberFormatException.
                mMusicMenuText.append(mMusicMenuName[Integer.parseInt(token)]);
                // A separator is added only when another token follows, so the text has no
                // trailing comma.
                if (strToken.hasMoreElements()) {
                    mMusicMenuText.append(", ");
                }
            }
            mMusicMenuTextView.setText(mMusicMenuText.toString());
        }
    }

    private void settingsLayoutInit(){

        //Add settings layout to array list
        mSettingsLayout = new ArrayList<LinearLayout>();
        // Insertion order sets the index settingsEventInit uses: 0 equalizer, 1 effect, 2 music
        // menu, 3 visualization.
        mSettingsLayout.add((LinearLayout) findViewById(R.id.EqualizerLayout));
        mSettingsLayout.add((LinearLayout) findViewById(R.id.EffectLayout));
        mSettingsLayout.add((LinearLayout) findViewById(R.id.MusicMenuLayout));
        mSettingsLayout.add((LinearLayout) findViewById(R.id.VisualizationLayout));

        //Initialize value TextView
        mEqualizerTextView = (TextView) findViewById(R.id.EqualizerTextView);
        mEffectTextView = (TextView) findViewById(R.id.EffectTextView);
        mMusicMenuTextView = (TextView) findViewById(R.id.MusicMenuTextView);
    }


    private void settingsEventInit(){

        // Rows 0 to 2 open their own settings screens; their choices show here on the next
        // onResume.
        mSettingsLayout.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mMusicSettings, MusicSettingsEqualizer.class);
                startActivity(intent);
            }
        });

        mSettingsLayout.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mMusicSettings, MusicSettingsEffect.class);
                startActivity(intent);
            }
        });

        mSettingsLayout.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mMusicSettings, MusicSettingsMusicMenu.class);
                startActivity(intent);
            }
        });

        mSettingsLayout.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1 and keeps the checkbox in step.
                if(mVisualizationValue == 1)
                {
                    mVisualizationValue = 0;
                    mVisualizationCheckBox.setChecked(false);
                }
                else
                {
                    mVisualizationValue = 1;
                    mVisualizationCheckBox.setChecked(true);
                }
                // Saved at once rather than waiting for onStop.
                MusicValueSaveController.setVisualization(mVisualizationValue);
                MusicValueSaveController.saveSettingValue(mContext);

                // Slot 3 of the shared mode array gets one of two constants picked by the new
                // value, then the bound service is told to apply the array.
                R2vsUtil.r2vs_mode_array[3] = mVisualizationValue ==0 ? 
                        16777216 : 8388608;
                ICorePlayerService iMediaPlayer = MusicPlayerUtil.sService;
                // Skipped when the service is not bound; a RemoteException is ignored, leaving the
                // saved value and checkbox as toggled.
                if (iMediaPlayer != null) {
                    try {
                        iMediaPlayer.setR2VSMode();
                    } catch (RemoteException ex) {
                    }
                }
            }
        });
    }

    private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.d(TAG, "mMediaReceiver:onReceive() is called," + action);
            // Mount, unmount and eject all close the screen; mount is also logged.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                finish();
                Log.e(TAG,"MEDIA_MOUNTED");
            } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_EJECT)	) {
                finish();
            }
        }
    };

    private final BroadcastReceiver mLowBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A new check starts on each battery broadcast unless a popup is already up or the
                // app is finishing; this activity serves as both the listener and the task
                // argument.
                if (!BatteryChecker.mShowPopup && !BatteryChecker.mFinishApp) {
                    mBatteryChecker = new BatteryChecker((OnLowBatteryListener) mContext);
                    mBatteryChecker.execute(MusicSettings.this);
                }
            }
        }
    };

    private final BroadcastReceiver mKillReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.music.kill.garbageActivity")) {
                finish();
            }
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
        }

        // Losing the player service closes the settings screen.
        public void onServiceDisconnected(ComponentName classname) {
            finish();
        }
    };

    /**
     * Each call makes a new Handler tied to the calling thread's Looper.
     */
    @Override
    public Handler getHandler() {
        return new Handler();
    }

    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With neither a wired headset nor Bluetooth A2DP active, effects 4 and 5 drop to 0.
            // Only the field and label change here; this receiver does not save the new value.
            if ( !MusicPlayerUtil.mIsHeadsetPlugged && !mAudioManager.isBluetoothA2dpOn() ) {
                if ( mEffectValue == 4 || mEffectValue == 5 ) {
                    mEffectValue = 0;
                    mEffectTextView.setText(MusicSettingsEffect.mEffectString[mEffectValue]);
                    mEffectTextView.invalidate();  // Force refresh
                }
            }
        }
    };
}
