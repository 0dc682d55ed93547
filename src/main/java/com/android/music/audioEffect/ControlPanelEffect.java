package com.android.music.audioEffect;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.util.Log;

import java.util.HashMap;

/**
 * The effect settings of the effect screens: kept in the calling package's preferences and put
 * on the platform Equalizer of the player's audio session. The presets are the Equalizer's own;
 * the preset after them is the user's, with the band levels last stored.
 */
public class ControlPanelEffect {
    private static final String TAG = "ControlPanelEffect";

    public enum Key {
        global_enabled, eq_enabled, eq_num_presets, eq_preset_name, eq_band_level, eq_current_preset,
        eq_num_bands, eq_user_band_level
    }

    private static final HashMap<Integer, Equalizer> sEqualizers = new HashMap<Integer, Equalizer>();

    private static SharedPreferences prefs(Context context, String packageName) {
        return context.getSharedPreferences(packageName + ".effects", Context.MODE_PRIVATE);
    }

    private static Equalizer equalizer(int audioSession) {
        Equalizer eq = sEqualizers.get(audioSession);
        if (eq == null) {
            try {
                eq = new Equalizer(0, audioSession);
                sEqualizers.put(audioSession, eq);
            } catch (RuntimeException e) {
                Log.e(TAG, "no equalizer for session " + audioSession + ": " + e);
            }
        }
        return eq;
    }

    /** Reads the Equalizer's presets and bands into the preferences the first time. */
    public static void initEffectsPreferences(Context context, String packageName, int audioSession) {
        SharedPreferences p = prefs(context, packageName);
        if (p.contains(Key.eq_num_presets.name())) {
            return;
        }
        Equalizer eq = equalizer(audioSession);
        SharedPreferences.Editor e = p.edit();
        int presets = eq == null ? 0 : eq.getNumberOfPresets();
        e.putInt(Key.eq_num_presets.name(), presets);
        for (short i = 0; i < presets; i++) {
            e.putString(Key.eq_preset_name.name() + i, eq.getPresetName(i));
        }
        int bands = eq == null ? 5 : eq.getNumberOfBands();
        e.putInt(Key.eq_num_bands.name(), bands);
        e.putString(Key.eq_band_level.name(), join(new int[bands]));
        e.putString(Key.eq_user_band_level.name(), join(new int[bands]));
        e.putInt(Key.eq_current_preset.name(), presets);
        e.apply();
    }

    public static int getParameterInt(Context context, String packageName, int audioSession, Key key) {
        return prefs(context, packageName).getInt(key.name(), 0);
    }

    public static String getParameterString(Context context, String packageName, int audioSession,
            Key key, int index) {
        return prefs(context, packageName).getString(key.name() + index, null);
    }

    public static int[] getParameterIntArray(Context context, String packageName, int audioSession,
            Key key) {
        String s = prefs(context, packageName).getString(key.name(), "");
        if (s.isEmpty()) {
            return new int[0];
        }
        String[] parts = s.split(",");
        int[] res = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            res[i] = Integer.parseInt(parts[i]);
        }
        return res;
    }

    public static void setParameterIntArray(Context context, String packageName, int audioSession,
            Key key, int[] values) {
        prefs(context, packageName).edit().putString(key.name(), join(values)).apply();
    }

    public static void setParameterBoolean(Context context, String packageName, int audioSession,
            Key key, boolean value) {
        prefs(context, packageName).edit().putBoolean(key.name(), value).apply();
        Equalizer eq = equalizer(audioSession);
        if (eq != null && (key == Key.eq_enabled || key == Key.global_enabled)) {
            eq.setEnabled(value);
        }
    }

    /**
     * Selecting a preset puts it on the Equalizer and stores its band levels; the user preset
     * puts the user's band levels back.
     */
    public static void setParameterInt(Context context, String packageName, int audioSession,
            Key key, int value) {
        SharedPreferences p = prefs(context, packageName);
        p.edit().putInt(key.name(), value).apply();
        if (key != Key.eq_current_preset) {
            return;
        }
        Equalizer eq = equalizer(audioSession);
        int presets = p.getInt(Key.eq_num_presets.name(), 0);
        int[] levels;
        if (value >= 0 && value < presets && eq != null) {
            eq.usePreset((short) value);
            levels = new int[eq.getNumberOfBands()];
            for (short b = 0; b < levels.length; b++) {
                levels[b] = eq.getBandLevel(b);
            }
        } else {
            levels = getParameterIntArray(context, packageName, audioSession, Key.eq_user_band_level);
            if (eq != null) {
                for (short b = 0; b < levels.length && b < eq.getNumberOfBands(); b++) {
                    eq.setBandLevel(b, (short) levels[b]);
                }
            }
        }
        p.edit().putString(Key.eq_band_level.name(), join(levels)).apply();
    }

    private static String join(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
