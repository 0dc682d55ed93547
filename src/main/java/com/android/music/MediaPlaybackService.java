package com.android.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.music.activity.LockScreenActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.player.receiver.BluetoothIntentReceiver;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * The playback service: plays the process-wide {@link PlayQueue} through
 * {@link android.media.MediaPlayer}, local files and online songs by their URL, and tells the app,
 * the widget and the notification what it plays.
 */
public class MediaPlaybackService extends Service {
    private static final String TAG = "MediaPlaybackService";

    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    /** Player states as getPlayerState reports them; 1 and 4 are the waiting states. */
    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_PREPARING = 1;
    public static final int PLAYER_STATE_STARTED = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    public static final String META_CHANGED = "com.android.music.metachanged";
    public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
    public static final String REFRESH_BAR = "com.android.music.refreshbar";
    public static final String QUIT_PLAYBACK = "com.android.music.quitplayback";

    public static final String SERVICECMD = "com.obtatec.music.musicservicecommand";
    public static final String OLD_SERVICECMD = "com.android.music.musicservicecommand";
    public static final String CMDNAME = "command";
    public static final String CMDTOGGLEPAUSE = "togglepause";
    public static final String CMDSTOP = "stop";
    public static final String CMDPAUSE = "pause";
    public static final String CMDPLAY = "play";
    public static final String CMDPREVIOUS = "previous";
    public static final String CMDNEXT = "next";
    public static final String CMDRESUME = "com.android.music.musicservicecommand.resume";
    public static final String CMDPREPARE = "com.android.music.musicservicecommand.prepare";
    /** The headset's buttons, as BluetoothIntentReceiver sends them through CorePlayerService. */
    private static final List<String> HEADSET_BUTTON_CMDS = Arrays.asList(CMDTOGGLEPAUSE, CMDNEXT,
            CMDPREVIOUS, CMDSTOP);

    public static final String TOGGLEPAUSE_ACTION = SERVICECMD + ".togglepause";
    public static final String PAUSE_ACTION = SERVICECMD + ".pause";
    public static final String PREVIOUS_ACTION = SERVICECMD + ".previous";
    public static final String NEXT_ACTION = SERVICECMD + ".next";

    public static final String RELOAD_QUEUE_ACTION = "com.obtatec.music.reloadqueue";
    public static final String UPDATE_NOTIFICATION_ACTION = "com.obtatec.music.updateNotification";

    private static final String CHANNEL_ID = "playback";
    private static final int PLAYBACKSERVICE_STATUS = 1;

    private static final int MSG_PLAY_PREPARED = 1;
    private static final int MSG_TRACK_ENDED = 2;
    private static final int MSG_ERROR = 3;

    private final PlayQueue mQueue = PlayQueue.getInstance();
    private MediaPlayer mPlayer;
    private boolean mIsSupposedToBePlaying = false;
    private boolean mIsPrepared = false;
    private int mPlayerState = PLAYER_STATE_IDLE;
    private int mBufferPercent = 0;
    private int mShuffleMode = SHUFFLE_NONE;
    private int mRepeatMode = REPEAT_ALL;
    private int mOpenSerial = 0;
    private boolean mServiceInUse = false;
    private HandlerThread mWorkerThread;
    private Handler mWorker;
    private final MediaSmallWidgetProvider mAppWidgetProvider = MediaSmallWidgetProvider
            .getInstance();

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PLAY_PREPARED:
                if (msg.arg1 == mOpenSerial) {
                    startPrepared((String) msg.obj);
                }
                break;
            case MSG_TRACK_ENDED:
                if (mRepeatMode == REPEAT_CURRENT) {
                    seek(0);
                    play();
                } else if (mRepeatMode == REPEAT_NONE && mShuffleMode == SHUFFLE_NONE
                        && !mQueue.hasNext()) {
                    mIsSupposedToBePlaying = false;
                    mPlayerState = PLAYER_STATE_PAUSED;
                    seek(0);
                    notifyChange(PLAYSTATE_CHANGED);
                } else {
                    next(false);
                }
                break;
            case MSG_ERROR:
                if (msg.arg1 == mOpenSerial) {
                    mIsSupposedToBePlaying = false;
                    mPlayerState = PLAYER_STATE_IDLE;
                    notifyChange(PLAYSTATE_CHANGED);
                }
                break;
            }
        }
    };

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (RELOAD_QUEUE_ACTION.equals(action)) {
                reloadQueue();
            } else if (UPDATE_NOTIFICATION_ACTION.equals(action)) {
                updateNotification();
            } else if (AppConsts.REFRESH_SONGINFO_ACTION.equals(action)) {
                // A song's tags were edited: the widget and the notification show the new ones.
                notifyChange(META_CHANGED);
            } else if (AppConsts.SHAKE_PREF_CHANGE.equals(action)) {
                updateShakeListener();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // The setting's lock screen music: the lock screen shows the playing song.
                if (isPlaying() && MusicPreference.getLockScreenMusicFlag(context)) {
                    startActivity(new Intent(context, LockScreenActivity.class).putExtra("islaunch", true)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else {
                handleCommand(action, intent.getStringExtra(CMDNAME), intent);
            }
        }
    };

    /** Shake to change song (the setting): a hard shake plays the next song. */
    private final SensorEventListener mShakeListener = new SensorEventListener() {
        private long mNextShake = 0;

        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            long now = SystemClock.elapsedRealtime();
            if (Math.sqrt(x * x + y * y + z * z) > 2.5f * SensorManager.GRAVITY_EARTH
                    && now >= mNextShake) {
                mNextShake = now + 1000;
                next(true);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /** Listens to the accelerometer while the setting's shake to change song is on. */
    private void updateShakeListener() {
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sm.unregisterListener(mShakeListener);
        if (MusicPreference.isShakeEnabled(this)) {
            sm.registerListener(mShakeListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWorkerThread = new HandlerThread("MediaPlaybackWorker");
        mWorkerThread.start();
        mWorker = new Handler(mWorkerThread.getLooper());
        mRepeatMode = getSharedPreferences("Music", 0).getInt("repeatmode", REPEAT_ALL);
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mIsPrepared = true;
                if (mIsSupposedToBePlaying) {
                    mp.start();
                    mPlayerState = PLAYER_STATE_STARTED;
                } else {
                    mPlayerState = PLAYER_STATE_PAUSED;
                }
                notifyChange(PLAYSTATE_CHANGED);
                notifyChange(REFRESH_BAR);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mHandler.sendEmptyMessage(MSG_TRACK_ENDED);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.e(TAG, "MediaPlayer error " + what + "," + extra);
                mIsPrepared = false;
                mHandler.obtainMessage(MSG_ERROR, mOpenSerial, 0).sendToTarget();
                return true;
            }
        });
        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercent = percent;
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mPlayerState = PLAYER_STATE_BUFFERING;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mPlayerState = mIsSupposedToBePlaying ? PLAYER_STATE_STARTED
                            : PLAYER_STATE_PAUSED;
                }
                return false;
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(SERVICECMD);
        filter.addAction(OLD_SERVICECMD);
        filter.addAction(TOGGLEPAUSE_ACTION);
        filter.addAction(PAUSE_ACTION);
        filter.addAction(NEXT_ACTION);
        filter.addAction(PREVIOUS_ACTION);
        filter.addAction(RELOAD_QUEUE_ACTION);
        filter.addAction(UPDATE_NOTIFICATION_ACTION);
        filter.addAction(AppConsts.REFRESH_SONGINFO_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AppConsts.SHAKE_PREF_CHANGE);
        registerReceiver(mIntentReceiver, filter, Context.RECEIVER_EXPORTED);
        updateShakeListener();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(this, BluetoothIntentReceiver.class));
    }

    @Override
    public void onDestroy() {
        mIsSupposedToBePlaying = false;
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mIntentReceiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(mShakeListener);
        mAppWidgetProvider.notifyChange(this, "exit");
        mPlayer.release();
        mPlayer = null;
        mWorkerThread.quit();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        mServiceInUse = true;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        mServiceInUse = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mServiceInUse = false;
        if (!isPlaying()) {
            stopSelf();
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String cmd = intent == null ? null : intent.getStringExtra(CMDNAME);
        // The headset's buttons act only while the setting's headset control is on.
        if (intent != null && !(OLD_SERVICECMD.equals(intent.getAction())
                && HEADSET_BUTTON_CMDS.contains(cmd) && !MusicPreference.getHeadsetControlFlag(this))) {
            handleCommand(intent.getAction(), cmd, intent);
        }
        return START_STICKY;
    }

    private void handleCommand(String action, String cmd, Intent intent) {
        if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action)) {
            next(true);
        } else if (CMDPREVIOUS.equals(cmd) || PREVIOUS_ACTION.equals(action)) {
            prev();
        } else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action)) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action)) {
            pause();
        } else if (CMDPLAY.equals(cmd) || CMDRESUME.equals(cmd)) {
            play();
        } else if (CMDSTOP.equals(cmd)) {
            pause();
            seek(0);
        } else if (CMDPREPARE.equals(cmd)) {
            openFile(intent.getStringExtra("uri"));
            if (intent.getBooleanExtra("bPlay", false)) {
                play();
            }
        } else if (MediaSmallWidgetProvider.CMDAPPWIDGETUPDATE.equals(cmd)) {
            mAppWidgetProvider.performUpdate(this, intent.getIntArrayExtra("appWidgetIds"));
        }
    }

    /** Reloads a local queue from the database after a scan, keeping the current song. */
    private void reloadQueue() {
        if (mQueue.isOnline()) {
            return;
        }
        mQueue.loadPlayList(mQueue.getPlayQueueStr(), mQueue.getCurSongId());
        sendBroadcast(new Intent(AppConsts.SERVICE_RELOAD_ACTION));
        notifyChange(QUEUE_CHANGED);
    }

    // ---- playing ----

    /** Plays one file or URI on its own, as a one-song queue. */
    public void openFile(String path) {
        if (path == null) {
            return;
        }
        TrackInfoItem item = new TrackInfoItem(MusicDBUtils.getAudioIdFromPath(this, path), false);
        item.setFileLink(path);
        item.setTitle(new java.io.File(path).getName());
        java.util.ArrayList<TrackInfoItem> list = new java.util.ArrayList<TrackInfoItem>();
        list.add(item);
        mQueue.loadTrackList(list, 0, false);
        openCurrent(mIsSupposedToBePlaying);
    }

    public void open(long[] list, int position) {
        mQueue.loadIds(list, position, false, PlayQueue.GNDB_LIST);
        notifyChange(QUEUE_CHANGED);
        openCurrent(true);
    }

    /**
     * Opens the queue's current song: a local song gets its details from the database, an online
     * song asks the catalogue for its play URL (on the worker thread). Then the player prepares it
     * and starts it when play is wanted.
     */
    private void openCurrent(boolean play) {
        final TrackInfoItem item = mQueue.getCurTrackInfoItem();
        if (item == null) {
            return;
        }
        final int serial = ++mOpenSerial;
        mIsSupposedToBePlaying = play;
        mIsPrepared = false;
        mBufferPercent = 0;
        mPlayerState = PLAYER_STATE_PREPARING;
        mPlayer.reset();
        notifyChange(META_CHANGED);
        mWorker.post(new Runnable() {
            public void run() {
                String path = item.getFileLink();
                if (TextUtils.isEmpty(path) && mQueue.isOnline()) {
                    path = item.requestMusicPlayLink(mQueue.getCurPlayQuality());
                } else if (TextUtils.isEmpty(path) || item.getTitle() == null) {
                    fillFromDatabase(item);
                    mHandler.post(new Runnable() {
                        public void run() {
                            String p = item.getFileLink();
                            mHandler.obtainMessage(TextUtils.isEmpty(p) ? MSG_ERROR
                                    : MSG_PLAY_PREPARED, serial, 0, p).sendToTarget();
                        }
                    });
                    return;
                }
                if (TextUtils.isEmpty(path)) {
                    mHandler.obtainMessage(MSG_ERROR, serial, 0).sendToTarget();
                } else {
                    mHandler.obtainMessage(MSG_PLAY_PREPARED, serial, 0, path).sendToTarget();
                }
            }
        });
    }

    private void fillFromDatabase(final TrackInfoItem item) {
        Cursor c = getContentResolver().query(MusicDBUtils.URI_AUDIO,
                MusicDBUtils.ALL_SONG_PROJECTION, "_id=?",
                new String[] { String.valueOf(item.getSongId()) }, null);
        if (c == null) {
            return;
        }
        TrackInfoItem found = null;
        try {
            if (c.moveToFirst()) {
                found = MusicDBUtils.getSongFromCursor(c, false);
            }
        } finally {
            c.close();
        }
        final TrackInfoItem db = found;
        mHandler.post(new Runnable() {
            public void run() {
                if (db != null) {
                    item.setFileLink(db.getFileLink());
                    item.setTitle(db.getTitle());
                    item.setArtist(db.getArtist());
                    item.setArtistId(db.getArtistId());
                    item.setAlbumTitle(db.getAlbumTitle());
                    item.setAlbumId(db.getAlbumId());
                    item.setDuration(db.getDuration());
                    item.setHasBeeanDownloaded(true);
                }
                notifyChange(META_CHANGED);
            }
        });
    }

    private void startPrepared(String path) {
        try {
            mPlayer.reset();
            mPlayer.setDataSource(path);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.e(TAG, "open failed " + path + " " + e);
            mHandler.obtainMessage(MSG_ERROR, mOpenSerial, 0).sendToTarget();
        }
    }

    public void play() {
        if (mQueue.getCurTrackInfoItem() == null) {
            return;
        }
        mIsSupposedToBePlaying = true;
        if (mIsPrepared) {
            mPlayer.start();
            mPlayerState = PLAYER_STATE_STARTED;
        } else if (mPlayerState == PLAYER_STATE_IDLE) {
            openCurrent(true);
            return;
        }
        updateNotification();
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause() {
        if (mIsPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        if (mIsPrepared) {
            mPlayerState = PLAYER_STATE_PAUSED;
        }
        mIsSupposedToBePlaying = false;
        updateNotification();
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void stop() {
        mIsSupposedToBePlaying = false;
        mIsPrepared = false;
        mPlayerState = PLAYER_STATE_IDLE;
        mOpenSerial++;
        mPlayer.reset();
        stopForeground(true);
        notifyChange(PLAYSTATE_CHANGED);
        notifyChange(QUIT_PLAYBACK);
    }

    public void prev() {
        if (mQueue.getQueueSize() == 0) {
            return;
        }
        if (position() > 3000) {
            seek(0);
            return;
        }
        mQueue.prev(mShuffleMode == SHUFFLE_NORMAL);
        openCurrent(true);
    }

    /**
     * Moves to the next song. In shuffle mode a random one; at the end of the queue, without
     * repeat, it stops unless the user asked for it (force).
     */
    public void next(boolean force) {
        if (mQueue.getQueueSize() == 0) {
            return;
        }
        if (!force && mShuffleMode == SHUFFLE_NONE && mRepeatMode == REPEAT_NONE
                && !mQueue.hasNext()) {
            return;
        }
        mQueue.next(mShuffleMode == SHUFFLE_NORMAL);
        openCurrent(true);
    }

    public void setQueuePosition(int pos) {
        mQueue.setQueuePosition(pos);
        openCurrent(true);
    }

    public int getQueuePosition() {
        return mQueue.getCurPos();
    }

    public long[] getQueue() {
        return mQueue.getQueue();
    }

    public int removeTracks(int first, int last) {
        int before = mQueue.getQueueSize();
        mQueue.remove(first, last);
        notifyChange(QUEUE_CHANGED);
        return before - mQueue.getQueueSize();
    }

    public int removeTrack(long id) {
        boolean current = id == getAudioId();
        int before = mQueue.getQueueSize();
        mQueue.remove(id);
        notifyChange(QUEUE_CHANGED);
        if (current) {
            if (mQueue.getQueueSize() == 0) {
                stop();
            } else {
                mQueue.setQueuePosition(Math.min(mQueue.getCurPos(), mQueue.getQueueSize() - 1));
                openCurrent(mIsSupposedToBePlaying);
            }
        }
        return before - mQueue.getQueueSize();
    }

    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public long duration() {
        if (mIsPrepared) {
            return mPlayer.getDuration();
        }
        TrackInfoItem item = mQueue.getCurTrackInfoItem();
        return item == null ? -1 : item.getDuration();
    }

    public long position() {
        return mIsPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public long seek(long pos) {
        if (!mIsPrepared) {
            return -1;
        }
        if (pos < 0) {
            pos = 0;
        }
        if (pos > mPlayer.getDuration()) {
            pos = mPlayer.getDuration();
        }
        mPlayer.seekTo((int) pos);
        return pos;
    }

    public int getBufferPercentage() {
        return mQueue.isOnline() ? mBufferPercent : 100;
    }

    public boolean isOnlineMusic() {
        return mQueue.isOnline();
    }

    public void setShuffleMode(int shufflemode) {
        mShuffleMode = shufflemode;
        notifyChange(PLAYSTATE_CHANGED);
    }

    public int getShuffleMode() {
        return mShuffleMode;
    }

    public void setRepeatMode(int repeatmode) {
        mRepeatMode = repeatmode;
        // The lock screen reads the mode from here.
        getSharedPreferences("Music", 0).edit().putInt("repeatmode", repeatmode).apply();
        notifyChange(PLAYSTATE_CHANGED);
    }

    public int getRepeatMode() {
        return mRepeatMode;
    }

    public long getAudioId() {
        return mQueue.getCurTrackInfoItem() == null ? -1 : mQueue.getCurSongId();
    }

    public String getTrackName() {
        return mQueue.getCurSong();
    }

    public String getArtistName() {
        return mQueue.getCurArtist();
    }

    public long getArtistId() {
        return mQueue.getCurArtistId();
    }

    public String getAlbumName() {
        return mQueue.getCurAlbum();
    }

    public long getAlbumId() {
        return mQueue.getCurAlbumId();
    }

    public String getPath() {
        return mQueue.getCurFilePath();
    }

    /** The local file of the current song, or null for a song that only streams. */
    public String getTrackFilePathName() {
        String path = mQueue.getCurFilePath();
        return path != null && path.startsWith("/") ? path : null;
    }

    public String getLrcLink() {
        return mQueue.getCurLrcLink();
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    // ---- telling the others ----

    private void notifyChange(String what) {
        Intent i = new Intent(what);
        i.putExtra("id", getAudioId());
        i.putExtra("artist", getArtistName());
        i.putExtra("album", getAlbumName());
        i.putExtra("track", getTrackName());
        i.putExtra("playing", isPlaying());
        sendBroadcast(i);
        mAppWidgetProvider.notifyChange(this, what);
        if (META_CHANGED.equals(what)) {
            updateNotification();
        }
    }

    private void updateNotification() {
        if (mQueue.getCurTrackInfoItem() == null || mPlayer == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent viewer = new Intent(AppConsts.ACTION_JUMP_TO_PLAYBACK).setClass(this,
                MediaPlaybackActivity.class);
        PendingIntent content = PendingIntent.getActivity(this, 0, viewer,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.stat_notify_musicplayer)
                .setContentTitle(getTrackName())
                .setContentText(getArtistName())
                .setContentIntent(content)
                .setOngoing(isPlaying())
                .addAction(0, getString(R.string.prev), serviceIntent(PREVIOUS_ACTION))
                .addAction(0, getString(isPlaying() ? R.string.pause : R.string.play),
                        serviceIntent(TOGGLEPAUSE_ACTION))
                .addAction(0, getString(R.string.next), serviceIntent(NEXT_ACTION));
        if (isPlaying()) {
            startForeground(PLAYBACKSERVICE_STATUS, builder.build());
        } else {
            stopForeground(false);
            nm.notify(PLAYBACKSERVICE_STATUS, builder.build());
        }
    }

    private PendingIntent serviceIntent(String action) {
        Intent intent = new Intent(action).setClass(this, MediaPlaybackService.class);
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The AIDL face of the service; it holds the service weakly. */
    static class ServiceStub extends IMediaPlaybackService.Stub {
        WeakReference<MediaPlaybackService> mService;

        ServiceStub(MediaPlaybackService service) {
            mService = new WeakReference<MediaPlaybackService>(service);
        }

        private MediaPlaybackService s() {
            return mService.get();
        }

        public void openFile(String path) { s().openFile(path); }
        public void open(long[] list, int position) { s().open(list, position); }
        public int getQueuePosition() { return s().getQueuePosition(); }
        public boolean isPlaying() { return s().isPlaying(); }
        public boolean isOnlineMusic() { return s().isOnlineMusic(); }
        public int getPlayerState() { return s().getPlayerState(); }
        public void stop() { s().stop(); }
        public void pause() { s().pause(); }
        public void play() { s().play(); }
        public void prev() { s().prev(); }
        public void next() { s().next(true); }
        public long duration() { return s().duration(); }
        public long position() { return s().position(); }
        public long seek(long pos) { return s().seek(pos); }
        public int getBufferPercentage() { return s().getBufferPercentage(); }
        public String getTrackName() { return s().getTrackName(); }
        public String getAlbumName() { return s().getAlbumName(); }
        public long getAlbumId() { return s().getAlbumId(); }
        public String getArtistName() { return s().getArtistName(); }
        public long getArtistId() { return s().getArtistId(); }
        public String getPath() { return s().getPath(); }
        public String getTrackFilePathName() { return s().getTrackFilePathName(); }
        public String getLrcLink() { return s().getLrcLink(); }
        public long[] getQueue() { return s().getQueue(); }
        public void setQueuePosition(int index) { s().setQueuePosition(index); }
        public long getAudioId() { return s().getAudioId(); }
        public void setShuffleMode(int shufflemode) { s().setShuffleMode(shufflemode); }
        public int getShuffleMode() { return s().getShuffleMode(); }
        public int removeTracks(int first, int last) { return s().removeTracks(first, last); }
        public int removeTrack(long id) { return s().removeTrack(id); }
        public void setRepeatMode(int repeatmode) { s().setRepeatMode(repeatmode); }
        public int getRepeatMode() { return s().getRepeatMode(); }
        public int getAudioSessionId() { return s().getAudioSessionId(); }
    }

    private final IBinder mBinder = new ServiceStub(this);
}
