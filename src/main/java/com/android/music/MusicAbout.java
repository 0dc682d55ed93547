package com.android.music;

import android.os.Bundle;

/**
 * The "about" screen: the app's version, and a tap on it checks for an upgrade (VersionLayout).
 */
public class MusicAbout extends MusicBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_about);
    }
}
