// Stand-in for the song recognition SDK's result callbacks.
package com.doreso.sdk;

import com.doreso.sdk.utils.DoresoMusicTrack;

public interface DoresoListener {
    void onRecognizeSuccess(DoresoMusicTrack[] tracks, String taginfo);

    void onRecognizeFail(int errorcode, String msg);

    void onRecognizeEnd();
}
