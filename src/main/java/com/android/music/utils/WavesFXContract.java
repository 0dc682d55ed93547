package com.android.music.utils;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

/**
 * The MaxxAudio (Waves) sound effect of devices that ship it: whether the device has it, and its
 * on/off state, kept in the system settings.
 */
public class WavesFXContract {
    public static final boolean GN_MAXXAUDIO_SUPPORT = SystemProperties.getBoolean("ro.gn.maxxaudio.support", false);
    private static final String WAVES_STATE = "waves_fx_state";

    /** Reads the state (1 on, 0 off) and hands it to the callback. */
    public static void getWavesState(Context context, WavesCallbackInterface callback) {
        callback.stateCallback(Settings.System.getInt(context.getContentResolver(), WAVES_STATE, 0));
    }

    public static void setWavesState(Context context, int state) {
        Settings.System.putInt(context.getContentResolver(), WAVES_STATE, state);
    }
}
