package com.android.music.audioEffect;

import android.app.Activity;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.music.utils.MusicPreference;

/**
 * Edits the equalizer's bands by hand: one slider per band from -15 dB to +15 dB. Moving one
 * makes these levels the user's mode and selects it.
 */
public class ActivityAndroidEQEffect extends Activity {
    private static final int RANGE = 1500;
    private int mAudioSession;
    private int[] mLevels;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mAudioSession = getIntent().getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
        setTitle(getIntent().getStringExtra("eqEffectName"));
        mLevels = ControlPanelEffect.getParameterIntArray(this, getPackageName(), mAudioSession,
                ControlPanelEffect.Key.eq_band_level);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mLevels.length; i++) {
            final int band = i;
            final TextView label = new TextView(this);
            SeekBar bar = new SeekBar(this);
            bar.setMax(2 * RANGE);
            bar.setProgress(mLevels[i] + RANGE);
            label.setText(mLevels[i] / 100 + " dB");
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        mLevels[band] = progress - RANGE;
                        label.setText(mLevels[band] / 100 + " dB");
                        saveUserLevels();
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            root.addView(label);
            root.addView(bar);
        }
        setContentView(root);
    }

    private void saveUserLevels() {
        ControlPanelEffect.setParameterIntArray(this, getPackageName(), mAudioSession,
                ControlPanelEffect.Key.eq_user_band_level, mLevels);
        int user = ControlPanelEffect.getParameterInt(this, getPackageName(), mAudioSession,
                ControlPanelEffect.Key.eq_num_presets);
        ControlPanelEffect.setParameterInt(this, getPackageName(), mAudioSession,
                ControlPanelEffect.Key.eq_current_preset, user);
        MusicPreference.setAndroidEqName(this, "eq_user_mode");
    }
}
