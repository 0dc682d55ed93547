package com.android.music;

import android.os.Bundle;
import android.widget.TextView;

/**
 * A catalogue entry's page, opened from the catalogue list with the entry's title and bill id
 * ("requestType").
 */
public class OnlineMusicTrackActivity extends MusicBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_music_track);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
    }
}
