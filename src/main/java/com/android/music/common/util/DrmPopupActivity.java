/*
 * Rebuilds a DrmPopupData from the popup.* intent extras and shows it as a DrmServicePopup over
 * this title-less activity.
 */
package com.android.music.common.util;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

public class DrmPopupActivity extends Activity {

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        mIntent = this.getIntent();
        DrmPopupData popupData = new DrmPopupData();
        popupData.popupStrings = mIntent.getIntArrayExtra("popup.string");
        // Missing extras fall back to the defaults DrmPopupData declares: -1 for the type and the
        // remaining count, 0 for the origin, and null for the strings and the path.
        popupData.popupType = mIntent.getIntExtra("popup.type", -1);
        popupData.popupFilePath = mIntent.getStringExtra("popup.filepath");
        popupData.remainCount = mIntent.getIntExtra("popup.remain.counts", -1);
        popupData.popupFrom = mIntent.getIntExtra("popup.from", 0);

        DrmServicePopup newPopup = new DrmServicePopup(this, popupData);
        newPopup.show();

        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
