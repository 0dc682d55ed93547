/*
 * Caches the equalizer preset names read through ControlPanelEffect, once per process. getInstance
 * reads the preset count and then each name on the first call. Later calls ignore their arguments
 * and return the cached names. The lookup methods map between names and indexes and guard against
 * a missing array or an index past the end.
 */
package com.android.music.audioEffect;

import android.content.Context;

public class PresetSingleton {
	private static PresetSingleton instance = null;

	private PresetSingleton() {
	}

	private String[] mEQPresetNames;

	private static int initPresets(Context context, String callingPkgName, int audioSession) {
		int numPresets = ControlPanelEffect.getParameterInt(context, 
				callingPkgName, 
				audioSession,
				ControlPanelEffect.Key.eq_num_presets);
        return numPresets;
    }
	public static synchronized PresetSingleton getInstance(Context context, String callingPkgName, int audioSession) {
		if (instance == null) {
			instance = new PresetSingleton();
			// The count drives the array size, and each slot is filled by index in order.
			int n = initPresets(context,callingPkgName,audioSession);
			instance.mEQPresetNames = new String[n];
			for( short i = 0; i < n; i++ )
				instance.mEQPresetNames[i] = ControlPanelEffect.getParameterString(context, 
					callingPkgName, 
					audioSession,
					ControlPanelEffect.Key.eq_preset_name, i);
		}
		return instance;
	}

	public int getPresetIdByName(String presetName) {
		// For example, with six presets an unknown name maps to 6, the slot that EquilizerFragment
		// gives its user entry.
		int res = mEQPresetNames.length; // use user as default
		for (int i = 0; i < mEQPresetNames.length; i++) {
			// presetName must not be null, since equals is called on it.
			if (presetName.equals(mEQPresetNames[i])) {
				res = i;
				break;
			}
		}
		return res;
	}

	public int getPresetNum() {
		int res = 0;
		if (mEQPresetNames != null)
			res = mEQPresetNames.length;
		return res;
	}
	
	public String getEqName(int preset) {
		String res = null;
		// An index at or past the length returns null. A negative index is not checked.
		if (mEQPresetNames != null && preset < mEQPresetNames.length)
			res = mEQPresetNames[preset];
		return res;
	}
}
