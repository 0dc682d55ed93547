/*
 * Reacts to three broadcasts: A2DP sink-state changes, audio becoming noisy, and media button
 * presses. Each becomes a command intent for CorePlayerService or a state-change broadcast. The
 * headset hook key goes through the static handler: DOWN arms a one-second long-press timer that
 * opens the player UI, and each UP adds to a click count and restarts a 300 ms timer that sends
 * togglepause or next. The static fields mDown and mRepeatCount are shared between onReceive and
 * the handler and persist across calls. Most service commands are sent only when isServiceAlive
 * finds a running service of the music package.
 */
package com.android.music.player.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.common.util.MusicValueSaveController;
import com.android.music.common.util.R2vsUtil;
import com.android.music.list.activity.MpMainTabActivity;
import com.android.music.player.service.CorePlayerService;

import java.io.File;
import java.util.List;

public class BluetoothIntentReceiver extends BroadcastReceiver {
    
    private final static String TAG = BluetoothIntentReceiver.class.getSimpleName();
    /**
     * Reassigned at the start of every onReceive before any use.
     */
    private AudioManager mAudioManager = null;
    /**
     * Counts hook releases in the current click window. It is reset when the click message runs,
     * when a long press fires, or when an unexpected key action arrives.
     */
    private static int mRepeatCount = 0;
    /**
     * True from an accepted key DOWN until its UP. It makes repeated DOWNs do nothing, and a long
     * press clears it so the following UP counts no click.
     */
    private static boolean mDown = false;

    /**
     * Message 1 and message 2 both carry the receiving Context in msg.obj, because this static
     * handler keeps no context of its own.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1: long press timeout, 2: headset hook click(s)
            if (msg.what == 1) {
                // The long press takes priority: any pending click message is discarded and the
                // count cleared, so the hold does not also toggle playback.
                removeMessages(2);
                mRepeatCount = 0;

                final Context context = (Context) msg.obj;

                String currentFile = null;
                Cursor cursor = null;
                try {
                    // Asks the media store for the data path of the first non-sound audio row,
                    // ordered by title_key, with "?limit=1" appended to the external audio URI.
                    String[] FILLED_PROJECTION = new String[] {
                        MediaStore.Audio.Media.DATA
                    };

                    final String SORT_ORDER = "title_key";
                    final String WHERE_CLAUSE = "is_sound = 0";
                    final String PARAMETER_MAX_ONE = "?limit=1";

                    final Uri LOCALAUDIO_URI = Uri.parse(MediaStore.Audio.
                            Media.EXTERNAL_CONTENT_URI.toString() + PARAMETER_MAX_ONE);

                    cursor = context.getContentResolver().query(LOCALAUDIO_URI, FILLED_PROJECTION, WHERE_CLAUSE, null, SORT_ORDER);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        currentFile = cursor.getString(0);
                    }
                } catch (SQLiteFullException e) {
                    Log.e(TAG, "mHandler: getLastPlayed file, SQLiteFullException" + e.toString());
                    // A full database aborts the long press without launching anything.
                    return;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                Intent i = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // non-activity context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // With an existing file on disk, the player is launched by the custom MIME type.
                // Otherwise, or when the query found nothing, the main tab activity opens.
                if (currentFile != null && new File(currentFile).exists()) {
                    i.setType("com.android.music/launchplayer");
                    i.putExtra("musicplayer.action", "launchplayer");
                    i.putExtra("musicplayer.from", "bluetooth.receiver");
                    context.startActivity(i);
                    Log.d(TAG, "MSG_LONGPRESS_TIMEOUT, currentFile.exists()");
                    mDown = false;
                } else {
                    i.setClass(context, MpMainTabActivity.class);
                    context.startActivity(i);
                    Log.d(TAG, "MSG_LONGPRESS_TIMEOUT, currentFile.exists()==false");
                    mDown = false;
                }
            } else if (msg.what == 2) {
                Log.d(TAG, "MSG_HEADSET_HOOK=" + mRepeatCount);

                final Context context = (Context) msg.obj;

                String command = null;

                // double click skips to the next track
                if (mRepeatCount >= 2) {
                    command = "next";
                } else {
                    command = "togglepause";
                }

                Intent i = new Intent(context, CorePlayerService.class);
                i.setAction("com.android.music.musicservicecommand");
                i.putExtra("command", command);
                context.startService(i);
                mRepeatCount = 0;
            }
        }
    };

    /**
     * Scans up to 100 running services and reports true if any belongs to the com.android.music
     * package, not just CorePlayerService.
     */
    private boolean isServiceAlive(Context context) {
        boolean returnCheck = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getPackageName().equals("com.android.music")) {
                returnCheck = true;
                break;
            }
        }

        return returnCheck;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String command = null;

        Log.e(TAG, "onReceive() Action : " + action);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if ("android.bluetooth.a2dp.action.SINK_STATE_CHANGED".equals(action)) {
            // sink states: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting, 4 playing
            int newState = intent.getIntExtra("android.bluetooth.a2dp.extra.SINK_STATE", 0);
            int oldState = intent.getIntExtra("android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE", 0);
            Log.d(TAG, String.format("ACTION_SINK_STATE_CHANGED %d->%d", oldState, newState));
            // Any transition that matches none of these branches, such as connecting from
            // disconnected, is ignored.
            if (newState == 2 && (oldState == 0 || oldState == 1)) {
                // connected: nothing to do
            } else if ((newState == 0 || newState == 3) && oldState == 4) {
                boolean bResetEQ = false;
                if (!MusicPlayerUtil.mIsHeadsetPlugged) {
                    if ((R2vsUtil.r2vs_mode_array[1] == 131072)
                            || (R2vsUtil.r2vs_mode_array[1] == 32768)) {
                        Log.d(TAG, "sinkState == BluetoothA2dp.STATE_PLAYING, Effect:"
                                + R2vsUtil.r2vs_mode_array[1]
                                + "->Normal");
                        R2vsUtil.r2vs_mode_array[1] = 4096;
                        MusicValueSaveController.setEffect(0);
                        bResetEQ = true;
                    }
                    if (R2vsUtil.r2vs_mode_array[2] == 2097152) {
                        Log.d(TAG, "sinkState == BluetoothA2dp.STATE_PLAYING, 5.1CH: On -> Off");
                        R2vsUtil.r2vs_mode_array[2] = 4194304;
                        bResetEQ = true;
                    }
                }

                // Playback is paused only if a music service is already running, so a disconnect
                // never starts the service just to pause it.
                if (isServiceAlive(context)) {
                    Intent pause = new Intent(context, CorePlayerService.class);
                    pause.setAction("com.android.music.musicservicecommand");
                    pause.putExtra("command", "pause");
                    context.startService(pause);

                    // If the effect entries changed, the service is told to reapply EQ; otherwise
                    // listeners just get the headset-state broadcast.
                    if (bResetEQ) {
                        Intent i = new Intent(context, CorePlayerService.class);
                        i.setAction("com.android.music.musicservicecommand.set.eq");
                        context.startService(i);
                    } else {
                        context.sendBroadcast(new Intent("musicPlayer.service.BLUETOOTH_HEADSET_STATE_CHANGE"));
                    }
                }
            } else if ((newState == 2 && oldState == 4) || (newState == 0 && oldState == 2)) {
                if (isServiceAlive(context) && !(MusicPlayerUtil.mIsHeadsetPlugged) && !(mAudioManager.isBluetoothA2dpOn())) {
                    boolean bResetEQ = false;
                    if ((R2vsUtil.r2vs_mode_array[1] == 131072)
                            || (R2vsUtil.r2vs_mode_array[1] == 32768)) {
                        Log.d(TAG, "sinkState == BluetoothA2dp.STATE_PLAYING, Effect:"
                                + R2vsUtil.r2vs_mode_array[1]
                                + "->Normal");
                        R2vsUtil.r2vs_mode_array[1] = 4096;
                        MusicValueSaveController.setEffect(0);
                        bResetEQ = true;
                    }
                    if (R2vsUtil.r2vs_mode_array[2] == 2097152) {
                        Log.d(TAG, "sinkState == BluetoothA2dp.STATE_PLAYING, 5.1CH: On -> Off");
                        R2vsUtil.r2vs_mode_array[2] = 4194304;
                        bResetEQ = true;
                    }

                    if (isServiceAlive(context)) {
                        if (bResetEQ) {
                            Intent i = new Intent(context, CorePlayerService.class);
                            i.setAction("com.android.music.musicservicecommand.set.eq");
                            context.startService(i);
                        } else {
                            context.sendBroadcast(new Intent("musicPlayer.service.BLUETOOTH_HEADSET_STATE_CHANGE"));
                        }
                    }
                }
            } else if (newState == 4 && oldState == 2) {
                if (isServiceAlive(context)) {
                    context.sendBroadcast(new Intent("musicPlayer.service.BLUETOOTH_HEADSET_STATE_CHANGE"));
                }
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            boolean bFromBT = intent.getBooleanExtra("android.bluetooth.a2dp.extra.DISCONNECT_A2DP", false);
            boolean bBtA2dpOn = mAudioManager.isBluetoothA2dpOn();

            Log.d(TAG, String.format("ACTION_AUDIO_BECOMING_NOISY:bFromBT(%s),bBtA2dpOn(%s)", bFromBT, bBtA2dpOn));

            // Noisy events flagged as coming from an A2DP disconnect, or arriving while A2DP is
            // on, are left to the sink-state branch above, which handles pausing itself.
            if (!bBtA2dpOn && !bFromBT) {
                if (isServiceAlive(context)) {
                    Intent i = new Intent(context, CorePlayerService.class);
                    i.setAction("com.android.music.musicservicecommand");
                    i.putExtra("command", "pause");
                    context.startService(i);
                }
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            Log.d(TAG, "onReceive() KeyEvent : " + event);

            // A media button broadcast without a key event is dropped.
            if (event == null) {
                return;
            }

            int keycode = event.getKeyCode();
            int keyAction = event.getAction();

            // Rewind and fast forward get separate commands for DOWN and UP; the other keys use
            // the same command for both. An unlisted key leaves command null, so the broadcast
            // passes through untouched.
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "stop";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "previous";
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        command = "rewind_down";
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        command = "rewind_up";
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        command = "fastforward_down";
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        command = "fastforward_up";
                    }
                    break;
            }

            if (command != null) {
                Log.e(TAG, "onReceive() Command : " + command + ",mDown=" + mDown);

                // Only the hook key, or any mapped key while A2DP is on, is handled and the
                // broadcast swallowed. Otherwise it stays available to other receivers.
                if ((keycode == KeyEvent.KEYCODE_HEADSETHOOK) || mAudioManager.isBluetoothA2dpOn()) {
                    if (keyAction == KeyEvent.ACTION_DOWN) {
                        if (!mDown) {
                            if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                                // The hook sends nothing on DOWN; its command is decided later by
                                // the handler, so the togglepause set above is not used for it.
                                if (event.getRepeatCount() == 0) {
                                    // start the long press timeout
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                            1, context),
                                            1 * 1000);
                                    mDown = true;
                                }
                            } else {    // other media keys
                                // Non-hook keys act at once on DOWN; the extra marks the command
                                // as coming from this receiver.
                                Intent i = new Intent(context, CorePlayerService.class);
                                i.setAction("com.android.music.musicservicecommand");
                                i.putExtra("KEY_FROM_BLUETOOTH_RECEIVER", "KEY_FROM_BLUETOOTH_RECEIVER");
                                i.putExtra("command", command);
                                context.startService(i);
                                mDown = true;
                            }
                        }
                    } else if (keyAction == KeyEvent.ACTION_UP) {
                        // Any UP cancels a pending long press, so a release within one second
                        // never opens the player.
                        mHandler.removeMessages(1);

                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Trace: DOWN, UP, DOWN, UP, each within 300 ms, makes mRepeatCount 2,
                            // and the message that finally runs sends next.
                            if (mDown) {
                                mRepeatCount++;
                                mHandler.removeMessages(2);
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(
                                        2, context),
                                        300);
                            }
                        } else if ((keycode == KeyEvent.KEYCODE_MEDIA_REWIND) || (keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)) {
                            Intent i = new Intent(context, CorePlayerService.class);
                            i.setAction("com.android.music.musicservicecommand");
                            i.putExtra("command", command);
                            context.startService(i);
                        }
                        mDown = false;
                    } else {
                        mHandler.removeMessages(1);
                        mHandler.removeMessages(2);
                        mDown = false;
                        mRepeatCount = 0;
                    }

                    // abortBroadcast is only valid for an ordered broadcast; here it stops
                    // lower-priority receivers from also handling the key.
                    if (isOrderedBroadcast()) {
                        abortBroadcast();
                    }
                    return;
                } else {
                    Log.d(TAG, "isBluetoothA2dpOn() == false, playing with speaker");
                }

            }
        }
    }

}
