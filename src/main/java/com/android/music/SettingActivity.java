/*
 * Shows the settings layout with a back button that finishes the activity, and registers with the
 * shared MusicExitController so an app-wide exit finishes it too. onResume and onPause pair the
 * version-callback registration and the statistics calls, and onDestroy removes the exit listener.
 */
package com.android.music;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.android.music.utils.MusicExitController;
import com.obtatec.statistics.GNStatisticsAgent;

public class SettingActivity extends Activity implements MusicExitController.MusicExitListener {
    private ImageButton mBack;
    private MusicExitController mMusicExitController;

    private View.OnClickListener mBackClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMusicExitController = MusicExitController.getInstance();
        mMusicExitController.setMusicExitListener(this);
        setContentView(R.layout.setting_fragment);
        mBack = (ImageButton) findViewById(R.id.back);
        mBack.setOnClickListener(mBackClickListener);  
    }

    public void onResume() {
        super.onResume();
        ((GnMusicApp) getApplication()).regiserVersionCallback(this);
        GNStatisticsAgent.onResume(this);
    }

    /**
     * Unregisters before super.onPause(), mirroring onResume, which registers after
     * super.onResume().
     */
    @Override
    public void onPause() {
        ((GnMusicApp) getApplication()).unregiserVersionCallback(this);
        GNStatisticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in onCreate, so the controller no longer calls onExit on
        // this destroyed activity.
        mMusicExitController.removeMusicExitListener(this);
        super.onDestroy();
    }

    @Override
    public void onExit() {
        finish();     
    }

}
