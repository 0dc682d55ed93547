package com.android.music;

import com.android.music.audioEffect.ActivityDtsSetting;

/**
 * The SRS sound-effect screen that the settings open on SRS devices: the knob screen of
 * ActivityDtsSetting.
 */
public class SrsActivity extends ActivityDtsSetting {
}
