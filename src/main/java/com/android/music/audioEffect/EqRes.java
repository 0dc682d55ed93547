package com.android.music.audioEffect;

/**
 * One equalizer mode of the effect screens: its name (the preset's name, "eq_off" or
 * "eq_user_mode"), its label and icon, and the platform preset it selects.
 */
public class EqRes {
    public String name;
    public int strId;
    public int imgId;
    public int presetId;

    public EqRes(String name, int strId, int imgId) {
        this.name = name;
        this.strId = strId;
        this.imgId = imgId;
    }
}
