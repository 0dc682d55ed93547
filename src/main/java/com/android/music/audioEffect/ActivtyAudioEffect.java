/*
 * Hosts two tabs of audio-effect settings: a grid of headphone types and a grid of equalizer
 * presets with a curve preview. The preset list can be built only once the playback service is
 * bound, because setupEqNames reads the audio session id from it, and each connection clears and
 * rebuilds mEqs. Choices are written through ControlPanelEffect, DtsEffectParam and
 * MusicPreference. The static eqFlag and daFlag mark which grid cell the adapters draw a check
 * icon on. A headset-plug receiver keeps mIsHeadphoneInserted current, which gates the headphone
 * grid, the grey overlay and the headphone settings screen.
 */
package com.android.music.audioEffect;

import amigoui.widget.AmigoButton;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.IMediaPlaybackService;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.AudioEffects;
import com.android.music.utils.MusicPreference;

import java.util.ArrayList;

public class ActivtyAudioEffect extends MusicBaseActivity {

    private AmigoButton mDevice;

    private AmigoButton mEquilizer;

    private LinearLayout mGradBglayout;

    private GridView mDevicegridView;

    private LinearLayout mEquilizerlayout;

    private GridView mEquilizergridView;

    /**
     * Holds 1 while the headphone tab is showing and 0 while the equalizer tab is; the headset
     * receiver reads it on unplug to decide whether to show the grey overlay.
     */
    private int flag = 1;

    private DeviceAdapter daImageAdapter;

    private ImageAdapter eqImageAdapter;

    private AudioManager mAudioMan;

    /**
     * False until the headset receiver reports a plug state of 1.
     */
    private boolean mIsHeadphoneInserted;

    private DtsEffectParam.HeadphoneType headphoneType;

    private ArcProgressbar buttonVertical;

    private ArcProgressbar button3D;

    private ArcProgressbar buttonLow;

    /**
     * Static, so the selected preset index survives into later instances of this screen. Index 0
     * is the off entry of mEqs.
     */
    static int eqFlag = 0;

    /**
     * Index into mDaIds and mTextValues: 0 in-ear, 1 piston, 2 headset, matching the mapping in
     * onCreate and the grid click handler.
     */
    static int daFlag = 0;

    private CheckBox effctSwith;

    private TextView daText, eqText;

    private ImageView daImage, eqImage, daImageFlag, eqImageFlag;

    private RelativeLayout daRl, eqRl;

    private View mTitleBarView;

    private ImageView mTitleBgView;

    private LinearLayout mTitleLayout;

    private int mAudioSession;

    private EqCurveView eqCurveView;

    private ImageButton mImageButton;

    private RelativeLayout mEQButtonLayout;

    private RelativeLayout mDAButtonLayout;

    /**
     * Positions here, in mTextValues and in daFlag must stay aligned; DeviceAdapter.getCount takes
     * its count from this array's length.
     */
    private Integer[] mDaIds = {
            R.drawable.device_adapter_0, R.drawable.device_adapter_1,
            R.drawable.device_adapter_2
    };

    private Integer[] mEqIds = {
            R.drawable.effect_normal, R.drawable.effect_classical,
            R.drawable.effect_dance, R.drawable.effect_folk,
            R.drawable.effect_heavy_metal, R.drawable.effect_jazz,
            R.drawable.effect_pop, R.drawable.effect_rock, R.drawable.effect_user
    };

    private int[] mTextValues = {
            R.string.da_ears_headset, R.string.da_earphone, R.string.da_headset
    };

    private MusicUtils.ServiceToken mToken;

    private IMediaPlaybackService mService = null;

    /**
     * Entries for the equalizer grid: index 0 is the off entry, then at most seven matched
     * presets, then the user entry last. eqFlag and grid positions index this list.
     */
    private ArrayList<EqRes> mEqs = new ArrayList<EqRes>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_effect_activty);

        mDevice = (AmigoButton) findViewById(R.id.da_button);
        mEquilizer = (AmigoButton) findViewById(R.id.eq_button);
        mDevicegridView = (GridView) findViewById(R.id.da_layout);
        mEquilizerlayout = (LinearLayout) findViewById(R.id.eq_linearLayout);
        mEquilizergridView = (GridView) findViewById(R.id.eq_gridview);
        mGradBglayout = (LinearLayout) findViewById(R.id.grad_bg);
        mTitleLayout = (LinearLayout) findViewById(R.id.title_layout);
        mEQButtonLayout = (RelativeLayout) findViewById(R.id.eq_button_layout);
        mDAButtonLayout = (RelativeLayout) findViewById(R.id.da_button_layout);

        mAudioMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mGradBglayout.setVisibility(View.VISIBLE);
        mDevice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flag = 1;
                // Without headphones, the headphone tab is covered by the grey overlay and its
                // grid ignores clicks.
                if (mIsHeadphoneInserted) {
                    mGradBglayout.setVisibility(View.INVISIBLE);
                    mDevicegridView.setEnabled(true);
                } else {
                    mGradBglayout.setVisibility(View.VISIBLE);
                    mDevicegridView.setEnabled(false);
                }
                showDeviceAdapter();
                Log.d("EffectDebug", "mDevice");
            }
        });
        mEquilizer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flag = 0;
                mGradBglayout.setVisibility(View.INVISIBLE);
                mEquilizerlayout.invalidate();

                showEquilizer();
                Log.d("EffectDebug", "mEquilizer");
            }
        });
        mEQButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The off entry (index 0) has no detail screen. The service check ensures
                // mAudioSession has been read before it is passed on.
                if (eqFlag != 0 && mService != null) {
                    Intent intent = new Intent();
                    intent.putExtra("eqEffectName", mEqs.get(eqFlag).name);
                    intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, mAudioSession);
                    intent.setClass(ActivtyAudioEffect.this, ActivityAndroidEQEffect.class);
                    startActivity(intent);
                }

            }
        });
        mDAButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsHeadphoneInserted) {
                    Toast.makeText(getApplicationContext(),
                            R.string.no_headphone, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ActivtyAudioEffect.this,
                            ActivityDtsSetting.class);
                    startActivity(intent);
                }

            }
        });
        // The headphone tab is shown first; later in onCreate showEquilizer may replace it when
        // that support is missing.
        showDeviceAdapter();

        daImageAdapter = new DeviceAdapter(this);

        mDevicegridView.setAdapter(daImageAdapter);

        String dtsHeadphoneType = MusicPreference.getPlayDeviceType(this);
        // Restores daFlag from the saved type string. A missing or unknown string leaves the
        // static daFlag unchanged, which is 0 on first use.
        if (DtsEffectParam.HeadphoneType.HEADPHONE_IN_EAR.toString()
                .equals(dtsHeadphoneType)) {
            daFlag = 0;
        } else if (DtsEffectParam.HeadphoneType.HEADPHONE_PISTON.toString()
                .equals(dtsHeadphoneType)) {
            daFlag = 1;
        } else if (DtsEffectParam.HeadphoneType.HEADPHONE_HEADSET.toString()
                .equals(dtsHeadphoneType)) {
            daFlag = 2;
        }
        mDevicegridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the clicked position to a headphone type. For example, position 1 becomes
                // HEADPHONE_PISTON, is applied to the audio manager, and is saved so that the next
                // onCreate restores daFlag 1.
                daFlag = position;
                daImageAdapter.notifyDataSetChanged();
                headphoneType = DtsEffectParam.HeadphoneType.HEADPHONE_IN_EAR;
                if (position == 1) {
                    headphoneType = DtsEffectParam.HeadphoneType.HEADPHONE_PISTON;
                } else if (position == 2) {
                    headphoneType = DtsEffectParam.HeadphoneType.HEADPHONE_HEADSET;
                }
                DtsEffectParam dtsEffectParam = DtsEffectParam.getInstance();
                dtsEffectParam.setHeadphoneParam(mAudioMan, headphoneType);
                MusicPreference.setPlayDeviceType(getApplicationContext(), headphoneType.toString());

            }
        });

        // Binding completes asynchronously; the preset list is filled later in
        // osc.onServiceConnected.
        mToken = MusicUtils.bindToService(this, osc);
        effctSwith = (CheckBox) findViewById(R.id.effect_check);
        if (AudioEffects.isDtsOpen(mAudioMan)) {
            effctSwith.setChecked(true);
        }

        effctSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The master switch writes global_enabled for mAudioSession, which is still 0 if
                // the service has not yet connected.
                ControlPanelEffect.setParameterBoolean(getBaseContext(),
                        getPackageName(), mAudioSession,
                        ControlPanelEffect.Key.global_enabled, isChecked);
            }
        });

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_HEADSET_PLUG);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mHeadphoneReceiver, f);

        buttonVertical = (ArcProgressbar) findViewById(R.id.button_vertical);
        // Each arc control starts at a fixed progress value.
        buttonVertical.addProgress(170);
        button3D = (ArcProgressbar) findViewById(R.id.button_3d);
        button3D.addProgress(200);
        buttonLow = (ArcProgressbar) findViewById(R.id.button_low);
        buttonLow.addProgress(70);

        // eqFlag may still be set by an earlier instance. updateCurveView reads the band levels
        // and draws after a delay.
        if (eqFlag != 0) {
            updateCurveView();
        }

        // init title bar
        initTitleBar();

        boolean isSupportDts = false;
        // The headphone features need both the build flag and a passing configuration check on the
        // audio manager.
        if (MusicUtils.GN_DTS_SUPPORT
                && AudioEffects.isDtsCfgOk(mAudioMan)) {
            isSupportDts = true;
        }

        // Without DTS only the equalizer is offered
        if (!isSupportDts) {
            showEquilizer();
            View tabView = findViewById(R.id.minitab);

            mDAButtonLayout.setVisibility(View.GONE);
            tabView.setVisibility(View.GONE);
        }
    }

    protected void initTitleBar() {
        LayoutInflater inflater = getLayoutInflater();

        // Inflated once and kept in a field, then added to mTitleLayout below.
        if (mTitleBarView == null) {
            mTitleBarView = (RelativeLayout)inflater.inflate(R.layout.activity_effect_titlebar, null);
        }

        TextView title = (TextView)mTitleBarView.findViewById(R.id.titlebar);
        title.setText(R.string.dts_effect);

        mTitleBgView = (ImageView)mTitleBarView.findViewById(R.id.title_bg_view);

        mTitleBarView.setOnClickListener(null);

        mImageButton = (ImageButton)mTitleBarView.findViewById(R.id.tracklist_back);
        mImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleLayout.addView(mTitleBarView);
    }

    private void setupEqNames() {

        try {
            // If the call fails, the previous mAudioSession (0 on first run) is kept and used for
            // all the calls below.
            mAudioSession = mService.getAudioSessionId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String mCallingPackageName = getPackageName();
        ControlPanelEffect.initEffectsPreferences(this, mCallingPackageName,
                mAudioSession);

        // The off entry always sits at index 0 with presetId -1. Choosing it disables the
        // equalizer instead of selecting a preset.
        EqRes tempEqRes = new EqRes("eq_off", R.string.bluetooth_off,
                R.drawable.effect_normal);
        tempEqRes.presetId = -1;
        mEqs.add(tempEqRes);

        PresetSingleton mPresets = PresetSingleton.getInstance(this,
                mCallingPackageName,
                mAudioSession);
        // Only presets whose names EqModesSingleton recognises are added, and the size check caps
        // them. For example, if ten match, mEqs grows from 1 to 8 and the rest are dropped; the
        // user entry then makes 9, the same count as mEqIds.
        int pNum = mPresets.getPresetNum();
        for (short i = 0; i < pNum; i++) {
            String presetName = mPresets.getEqName(i);
            EqRes curRes = EqModesSingleton.getInstance().getEqResByName(presetName);
            if (curRes != null) {
                curRes.presetId = i;
                if (mEqs.size() < 8) {
                    mEqs.add(curRes);
                }
            }
        }

        EqRes userRes = new EqRes("eq_user_mode", R.string.eq_user,
                R.drawable.effect_user);
        // The user mode gets presetId pNum, one past the last built-in preset index.
        userRes.presetId = pNum;
        mEqs.add(userRes);

        eqImageAdapter = new ImageAdapter(this, mEqIds);
        mEquilizergridView.setAdapter(eqImageAdapter);

        String selectedEq = MusicPreference.getAndroidEqName(getApplicationContext());
        // Restores the selection by saved name; an unknown name maps to position 0, the off entry.
        eqFlag = getPosByName(selectedEq);

        mEquilizergridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                eqFlag = position;

                eqImageAdapter.notifyDataSetChanged();

                // Position 0 turns the equalizer off and clears the curve. Any other position
                // turns it on, selects that entry's presetId and redraws the curve.
                if (position == 0) {
                    ControlPanelEffect
                            .setParameterBoolean(
                                    getApplicationContext(),
                                    getApplicationContext()
                                            .getPackageName(),
                                    mAudioSession,
                                    ControlPanelEffect.Key.eq_enabled,
                                    false);
                    earseCurveView();
                } else {
                    ControlPanelEffect
                            .setParameterBoolean(
                                    getApplicationContext(),
                                    getApplicationContext()
                                            .getPackageName(),
                                    mAudioSession,
                                    ControlPanelEffect.Key.eq_enabled,
                                    true);
                    ControlPanelEffect.setParameterInt(
                            getBaseContext(),
                            mCallingPackageName,
                            mAudioSession,
                            ControlPanelEffect.Key.eq_current_preset,
                            mEqs.get(position).presetId);
                    updateCurveView();

                }

                // Saving the name lets onResume and a later setupEqNames restore the same cell.
                MusicPreference.setAndroidEqName(getApplicationContext(),
                        mEqs.get(eqFlag).name);
            }

        });
    }

    /**
     * The two show methods toggle the same pair of buttons and panels, so exactly one tab appears
     * selected.
     */
    private void showDeviceAdapter() {
        mDevice.setSelected(true);
        mEquilizer.setSelected(false);
        mDevicegridView.setVisibility(View.VISIBLE);
        mEquilizerlayout.setVisibility(View.INVISIBLE);
    }

    private void showEquilizer() {
        mDevice.setSelected(false);
        mEquilizer.setSelected(true);
        mDevicegridView.setVisibility(View.INVISIBLE);
        mEquilizerlayout.setVisibility(View.VISIBLE);
        mEquilizerlayout.invalidate();
    }

    private class DeviceAdapter extends BaseAdapter {

        private LayoutInflater mInfalter;

        private Context mContext;

        /**
         * Reads mDaIds, mTextValues and daFlag from the enclosing activity rather than holding its
         * own data.
         */
        public DeviceAdapter(Context context) {
            mInfalter = LayoutInflater.from(context);
            this.mContext = context;

        }

        @Override
        public int getCount() {
            return mDaIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            // A fresh item view is inflated for every position
            View conView = mInfalter.inflate(
                    R.layout.audio_sound_effect_item, null);

            // These activity fields are overwritten on every getView call, so they refer only to
            // the last item drawn.
            daRl = (RelativeLayout) conView.findViewById(R.id.re);
            daImage = (ImageView) daRl.findViewById(R.id.chooseImage);
            daText = (TextView) daRl.findViewById(R.id.chooseText);
            daImageFlag = (ImageView) daRl
                    .findViewById(R.id.da_flagImage);
            // Only the selected cell gets the check icon; the others keep whatever the layout
            // defines.
            if (daFlag == pos) {
                daImageFlag
                        .setImageResource(R.drawable.icon_select);
            }

            daImage.setImageResource(mDaIds[pos]);
            daText.setText(mTextValues[pos]);
            // Returns the inner RelativeLayout found in the inflated view, not the inflated root
            // itself.
            return daRl;

        }

    }

    private class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInfalter;

        private Context mContext;

        /**
         * The ids array is not stored; items come from mEqs.
         */
        public ImageAdapter(Context context, Integer[] ids) {
            mInfalter = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return mEqs.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the EqRes at pos, or null past the end of mEqs.
            return (pos < mEqs.size()) ? mEqs.get(pos) : null;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            // A fresh item view is inflated for every position
            View conView = mInfalter.inflate(R.layout.audio_effect_item, null);

            eqRl = (RelativeLayout) conView.findViewById(R.id.re);
            eqImage = (ImageView) eqRl.findViewById(R.id.chooseImage);
            eqImageFlag = (ImageView) eqRl
                    .findViewById(R.id.eq_flagImage);
            eqText = (TextView) eqRl.findViewById(R.id.chooseText);

            // Guards against positions beyond mEqs; such a cell is returned without text or image.
            if (pos < mEqs.size()) {
                EqRes tempEqRes = mEqs.get(pos);
                eqText.setText(tempEqRes.strId);
                eqImage.setImageResource(tempEqRes.imgId);

                if (eqFlag == pos) {
                    eqImageFlag.setImageResource(R.drawable.icon_select);
                }
            }

            return eqRl;

        }

    }

    private ServiceConnection osc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            // Each reconnection clears mEqs before rebuilding it, so entries are not added twice.
            mService = IMediaPlaybackService.Stub.asInterface(obj);
            mEqs.clear();
            setupEqNames();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {

            // With mService null, the equalizer detail screen click does nothing.
            mService = null;
        }
    };

    private BroadcastReceiver mHeadphoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A state of 0 means unplugged and 1 means plugged. Intents without the extra, or with
            // other values, change nothing.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {

                    // On unplug, the overlay is shown only when the headphone tab is active.
                    if (flag == 0) {
                        mGradBglayout.setVisibility(View.INVISIBLE);
                    } else if (flag == 1) {
                        mGradBglayout.setVisibility(View.VISIBLE);
                    }

                    mIsHeadphoneInserted = false;
                    mDevicegridView.setEnabled(false);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    // Plugging in always hides the overlay and re-enables the headphone grid.
                    mGradBglayout.setVisibility(View.INVISIBLE);
                    mIsHeadphoneInserted = true;
                    mDevicegridView.setEnabled(true);
                }

            }
        }
    };

    @Override
    protected void onDestroy() {

        // Undoes the binding and receiver registration made in onCreate.
        MusicUtils.unbindFromService(mToken);
        unregisterReceiver(mHeadphoneReceiver);
        super.onDestroy();
    }

    /**
     * Returns the index of the last entry whose name equals the argument, or 0 when none does,
     * including a null name.
     */
    private int getPosByName(String name) {
        int pos = 0;
        for (int i = 0; i < mEqs.size(); i++) {
            EqRes tempRes = mEqs.get(i);
            if (tempRes.name.equals(name)) {
                pos = i;
            }
        }

        return pos;
    }

    protected void onResume() {
        // Re-reads the saved preset name on every resume and redraws the grid so the check icon
        // follows it.
        String selectedEq = MusicPreference.getAndroidEqName(getApplicationContext());
        eqFlag = getPosByName(selectedEq);

        if (eqImageAdapter != null) {
            eqImageAdapter.notifyDataSetChanged();
        }

        if (eqFlag != 0) {
            updateCurveView();
        }
        super.onResume();

    }

    private void earseCurveView() {
        EqCurveView curveView = (EqCurveView) findViewById(R.id.eq_curve);
        // A null point list clears the drawn curve.
        curveView.setPoints(null);
        curveView.invalidate();
    }

    private void updateCurveView() {
        final EqCurveView curveView = (EqCurveView) findViewById(R.id.eq_curve);
        // The view's width and height are read when the runnable runs, 200 ms after posting, not
        // at the moment of the call.
        curveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = curveView.getHeight();
                int width = curveView.getWidth();
                int midLineXCor = 100;

                curveView.setPoints(getCurvePoints(width, height, midLineXCor));
                curveView.invalidate();

            }
        }, 200);
    }

    /**
     * Computes the points of the EQ curve from the current band levels.
     * 
     * @param width - The width which the curve lies in.
     * @param height - The height which the curve lies in.
     * @param firstInterval - Not used.
     * @return ArrayList<PointF> - The point list, it would be sent to be displayed.
     */
    private ArrayList<PointF> getCurvePoints(int width, int height,
            int firstInterval) {
        ArrayList<PointF> res = new ArrayList<PointF>();

        final float MAX_EQ = 1500;
        final int X_BOUND = 5;

        // Converts band levels to pixels. For example, a height of 302 gives 300 / 1500 = 0.2
        // pixels per level unit; a level of 500 then gives y = 151 - 100 = 51, since height / 2 is
        // integer division.
        float heightPerLevel = (height - 2) / MAX_EQ;

        int[] levels = ControlPanelEffect.getParameterIntArray(
                getApplicationContext(),
                getPackageName(), mAudioSession,
                ControlPanelEffect.Key.eq_band_level);
        // Spacing uses integer division before becoming a float. For example, 5 levels and width
        // 600 give pointCount 6 and a step of 100, so points fall at x = 100 to 500 with equal
        // margins at each end.
        int pointCount = levels.length + 1;
        float x = width / pointCount;
        for (int i = 0; i < levels.length; i++) {
            float y = height / 2 - levels[i] * heightPerLevel;

            // Clamps y into the range X_BOUND to height - X_BOUND. For example, with height 302 a
            // very high level is held at y = 5 and a very low one at y = 297.
            if (y > height - X_BOUND)
                y = height - X_BOUND;
            if (y < X_BOUND)
                y = X_BOUND;

            PointF pointF = new PointF(x, y);
            res.add(pointF);
            x += width / pointCount;
        }

        return res;
    }
}
