package com.android.music.audioEffect;

import android.media.AudioManager;

import com.android.music.utils.AudioEffects;

/**
 * The DTS sound settings per playing device: each device type is a preset of the platform's
 * "srs_cfg" audio parameters (the ones AudioEffects switches on and off).
 */
public class DtsEffectParam {
    /** The devices of the device page; the order is the preset number. */
    public enum PlayDeviceType {
        HEADPHONE_W900S, HEADPHONE_F103S, HEADPHONE_S3, BECKONING_HEADPHONE, HEADPHONE_IN_EAR,
        HEADPHONE_PISTON, HEADPHONE_HEADSET, ACTIVE_SPEAKERS, CUSTOM
    }

    /** The headphones of the older effect screen. */
    public enum HeadphoneType {
        HEADPHONE_IN_EAR, HEADPHONE_PISTON, HEADPHONE_HEADSET
    }

    private static final String PRESET = "srs_cfg:trumedia_preset=";
    private static DtsEffectParam sInstance;

    public static synchronized DtsEffectParam getInstance() {
        if (sInstance == null) {
            sInstance = new DtsEffectParam();
        }
        return sInstance;
    }

    public void setHeadphoneParam(AudioManager audioManager, PlayDeviceType type) {
        audioManager.setParameters(PRESET + type.ordinal());
    }

    public void setHeadphoneParam(AudioManager audioManager, HeadphoneType type) {
        setHeadphoneParam(audioManager, PlayDeviceType.valueOf(type.name()));
    }

    /** The sound values the device plays with now, read back from its audio parameters. */
    public DtsParameter getCurHeadphoneParam(AudioManager audioManager) {
        double center = read(audioManager, AudioEffects.MUS_EXT_CENTER);
        double focus = read(audioManager, AudioEffects.MUS_EXT_FOCUS);
        double definition = read(audioManager, AudioEffects.MUS_EXT_DEFINITION);
        double truBass = read(audioManager, AudioEffects.MUS_EXT_TRUBASS_SLIDE);
        double space = read(audioManager, AudioEffects.MUS_EXT_SPACE);
        double compressor = read(audioManager, AudioEffects.MUS_EXT_COMPRESSOR);
        return new DtsParameter(null, center, focus, definition, truBass, truBass, space, 0, 0, 0,
                0, compressor, compressor);
    }

    /** A parameter "name=value" as the audio system answers it; 0 when it has none. */
    private static double read(AudioManager audioManager, String key) {
        String answer = audioManager.getParameters(key.substring(0, key.length() - 1));
        int eq = answer == null ? -1 : answer.lastIndexOf('=');
        try {
            return eq < 0 ? 0 : Double.parseDouble(answer.substring(eq + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
