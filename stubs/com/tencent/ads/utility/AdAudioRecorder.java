// Stand-in for the Tencent ad SDK's audio recorder (ad services are not rebuilt): records nothing.
package com.tencent.ads.utility;

public class AdAudioRecorder {
    public interface AudioVolumeObserver {
        void audioVolumeUpdate(int volume);
    }

    private final String mPath;

    public AdAudioRecorder(String path) {
        mPath = path;
    }

    public void startRecord(AudioVolumeObserver observer) {
    }

    public void stopRecord() {
    }
}
