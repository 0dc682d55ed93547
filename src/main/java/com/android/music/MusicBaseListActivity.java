/*
 * Base list screen that registers itself in the app-wide activity registry and running-activity
 * count, and reacts to storage and playback broadcasts. onCreate registers two receivers and
 * builds one non-cancelable dialog; onDestroy unregisters the receivers and dismisses that dialog.
 * Storage broadcasts pass through handleSdAction, which shows the dialog as a full-screen storage
 * error view or hides it. onStart and onStop raise and lower the shared running count and send the
 * desktop lyric service a stop or play action, so subclasses must call through to these lifecycle
 * methods to keep the count balanced.
 */
package com.android.music;

import amigo.app.AmigoListActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.android.music.desktoplrc.DeskTopLrcService;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.obtatec.youju.statistics.sdk.YouJuAgent;

public class MusicBaseListActivity extends AmigoListActivity {
    private static final String TAG = "MusicBaseListActivity";
    private AlertDialog mDialog;

    /**
     * Broadcasts that DeviceUtil classifies as OTG or SD are ignored here. Every other mount,
     * unmount or eject broadcast reaches handleSdAction, which subclasses may override.
     */
    private BroadcastReceiver mSdcardStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!DeviceUtil.isOtgOrSDBroadcast(intent)) {
                handleSdAction(action);
            }
        }
    };

    private BroadcastReceiver mPlayStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the activity the app reports as topmost refreshes the now-playing display, so
            // stacked list screens do not all update on each play-state or metadata broadcast.
            if (MusicBaseListActivity.this.equals(GnMusicApp.getInstance().getTopActivity())) {
                MusicUtils.updateNowPlaying(MusicBaseListActivity.this);
            }
        }
    };

    /**
     * Back on the storage error dialog exits the whole music application, because the dialog is
     * built non-cancelable. Returning false still lets the dialog's default key handling run.
     */
    private OnKeyListener dialog_OnKeyListener = new OnKeyListener() {
        public boolean onKey(DialogInterface dialog, int keyCode,
                KeyEvent event) {
            int action = event.getKeyCode();
            if (action == KeyEvent.KEYCODE_BACK) {
                MusicUtils.exitMusicApplication(MusicBaseListActivity.this);
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GnMusicApp.getInstance().addActivity(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_EJECT);
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount broadcasts carry a file URI, so without this data scheme the filter would
        // match none of them.
        f.addDataScheme("file");
        registerReceiver(mSdcardStatusListener, f);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.playstatechanged");
        filter.addAction("com.android.music.metachanged");
        registerReceiver(mPlayStatusListener, filter);
        // Built once and reused: showSdMountedView shows it and swaps in the error layout, and the
        // key listener below handles Back while it is up.
        mDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        mDialog.setOnKeyListener(dialog_OnKeyListener);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mSdcardStatusListener);
        unregisterReceiver(mPlayStatusListener);
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        GnMusicApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Deregistration happens on an explicit finish(), and again in onDestroy.
        GnMusicApp.getInstance().removeActivity(this);
        super.finish();
    }

    @Override
    protected void onResume() {
        try {
            // The statistics agent runs only when AppConfig enables it. Any Throwable it raises is
            // printed, so a statistics failure cannot stop super.onResume from running.
            if (AppConfig.getInstance().getYujuStatics()) {
                YouJuAgent.onResume(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            if (AppConfig.getInstance().getYujuStatics()) {
                YouJuAgent.onPause(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Both registerReceiver overrides log the receiver class and activity class before delegating,
     * tracing every registration made by this class or its subclasses.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
            String broadcastPermission, Handler scheduler) {
        LogUtil.i(TAG, "registerReceiver receiver: "+ receiver.getClass().getSimpleName() + "  and in activity:" + this.getClass().getSimpleName());
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LogUtil.i(TAG, "registerReceiver receiver: "+ receiver.getClass().getSimpleName() + "  and in activity:" + this.getClass().getSimpleName());
        return super.registerReceiver(receiver, filter);
    }

    protected void handleSdAction(String action) {
        LogUtil.d(TAG, "mSdcardStatusListener.onReceive:" + action);
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.endsWith(action)) {
            showSdMountedView();
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            dismissSdMountedView();
        }
    }

    public void showSdMountedView() {
        if (null != mDialog) {
            // show() comes before getWindow().setContentView, so the dialog's window content is
            // replaced with the storage error layout stretched to fill the screen.
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(R.layout.sd_error);
            window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    public void dismissSdMountedView() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    public void setBackground() {
        Log.i("qinl", "musicbaselist setback");
    }
    @Override
    protected void onStop() {
       super.onStop();
       // The count is shared across activities through GnMusicApp: onStart adds one and onStop
       // removes one. For example, with two screens started the count is 2; stopping one leaves 1,
       // and stopping the second leaves 0, which sends the play action when desktop lyrics are
       // enabled.
       int num = GnMusicApp.getInstance().getmActivityRunningNum() - 1;
       GnMusicApp.getInstance().setmActivityRunningNum(num);
       boolean isDeskTopLrcOpen = MusicPreference.getDeskTopLrcOpenStatus(this);
       if((MusicUtils.isBackground(this)||num == 0)&&isDeskTopLrcOpen){
         Log.i(TAG,"isBackground");
         Intent intent = new Intent();
         intent.setAction("com.obtatec.music.desktop_lrc_play");
         intent.setClass(this, DeskTopLrcService.class);
         this.startService(intent);
       }
    }
    @Override
    protected void onStart() {
        super.onStart();
        int num = GnMusicApp.getInstance().getmActivityRunningNum() + 1;
        GnMusicApp.getInstance().setmActivityRunningNum(num);
        boolean isDeskTopLrcOpen = MusicPreference.getDeskTopLrcOpenStatus(this);
        // Coming back to the foreground with desktop lyrics enabled sends the stop action to the
        // same service that onStop starts with the play action.
        if(!(MusicUtils.isBackground(this))&&isDeskTopLrcOpen){
          Log.i(TAG,"isBackground");
          Intent intent = new Intent();
          intent.setAction("com.obtatec.music.desktop_lrc_stop");
          intent.setClass(this, DeskTopLrcService.class);
          this.startService(intent);
        }
    }
}
