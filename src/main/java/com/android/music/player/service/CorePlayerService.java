package com.android.music.player.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.android.music.IMediaPlaybackService;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;

/**
 * The player of the list and disc screens. It plays through the app's player, MediaPlaybackService
 * (its player, play queue, notification and widget), bound through IMediaPlaybackService, and
 * answers the screens through ICorePlayerService: a list of those screens, a list type with its
 * filter read through {@link MusicDB}, becomes the play queue, and its songs are named by their
 * media URIs. Commands started on this service (the headset button, resume) go to the player.
 */
public class CorePlayerService extends Service {
    /** Fast-forward and rewind steps in ms, each longer than the one before while a key is held. */
    public static final long[] SKIP_TIME = { 2000, 5000, 10000, 20000, 30000 };

    /** The app's player, named the way the manifest names it. */
    static final String PLAYER = "com.android.music.MediaPlaybackService";
    /** The id of the player's playback notification, and its refresh action. */
    private static final int PLAYBACK_NOTIFICATION = 1;
    private static final String UPDATE_NOTIFICATION_ACTION = "com.obtatec.music.updateNotification";

    private static final int SHUFFLE_NONE = 0;
    private static final int REPEAT_NONE = 0;
    private static final int REPEAT_CURRENT = 1;
    private static final int PLAYER_STATE_IDLE = 0;
    private static final int PLAYER_STATE_PREPARING = 1;

    private IMediaPlaybackService mPlayer;
    private MusicDB mDB;
    private MpListFilter mFilter;
    /** The list rows' _id, in the order of the play queue. */
    private int[] mRowIds = new int[0];
    /** A list set by setPlayIterator, handed to the player when it is opened. */
    private long[] mPendingIds;
    private int mPendingPos;
    private Visualizer mVisualizer;
    /** The last sound-effect settings handed in; the device's effect engine is not there. */
    private int mR2vsMode;
    private int[] mR2vsUserEq;
    private boolean mUlpBypass;

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayer = IMediaPlaybackService.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName name) {
            mPlayer = null;
        }
    };

    private Intent playerIntent() {
        return new Intent().setClassName(this, PLAYER);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDB = MusicDB.createInstance(this);
        startService(playerIntent());
        bindService(playerIntent(), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && (intent.getAction() != null || intent.hasExtra("command"))) {
            startService(new Intent(intent).setClassName(this, PLAYER));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mCoreBinder;
    }

    @Override
    public void onDestroy() {
        offRealEQdata();
        unbindService(mConnection);
        super.onDestroy();
    }

    /**
     * Makes a list the coming play queue; the song of row id (a row _id or a song id) becomes the
     * current one. The player gets it when the list is opened or played (at once when the player is
     * bound).
     */
    void setList(int id, MpListFilter filter) {
        String audioColumn = ListType.getAudioIdColumn(filter.listType);
        Cursor c = mDB.getMusicListCursor(filter.listType, filter,
                new String[] { "_id", audioColumn == null ? "_id" : audioColumn }, null);
        if (c == null) {
            return;
        }
        long[] ids = new long[c.getCount()];
        int[] rows = new int[ids.length];
        int pos = -1;
        while (c.moveToNext()) {
            int i = c.getPosition();
            rows[i] = c.getInt(0);
            ids[i] = c.getLong(1);
            if (pos < 0 && rows[i] == id) {
                pos = i;
            }
        }
        c.close();
        for (int i = 0; pos < 0 && i < ids.length; i++) {
            if (ids[i] == id) {
                pos = i;
            }
        }
        mFilter = filter;
        mRowIds = rows;
        mPendingIds = ids;
        mPendingPos = Math.max(pos, 0);
    }

    long[] getQueue() throws RemoteException {
        if (mPendingIds != null) {
            return mPendingIds;
        }
        return mPlayer == null ? new long[0] : mPlayer.getQueue();
    }

    int getQueuePosition() throws RemoteException {
        if (mPendingIds != null) {
            return mPendingPos;
        }
        return mPlayer == null ? -1 : mPlayer.getQueuePosition();
    }

    /** Opens the current song of the list (a new list goes to the player first); play or not. */
    void openCurrent(boolean play) throws RemoteException {
        if (mPlayer == null) {
            return;
        }
        if (mPendingIds != null) {
            long[] ids = mPendingIds;
            mPendingIds = null;
            if (ids.length == 0) {
                return;
            }
            mPlayer.open(ids, mPendingPos);
        } else if (mPlayer.getQueue() != null && mPlayer.getQueue().length > 0) {
            mPlayer.setQueuePosition(mPlayer.getQueuePosition());
        } else {
            return;
        }
        if (!play) {
            mPlayer.pause();
        }
    }

    static Uri mediaUri(long audioId) {
        return audioId < 0 ? null
                : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
    }

    private Uri uriAt(int pos) throws RemoteException {
        long[] queue = getQueue();
        return queue == null || pos < 0 || pos >= queue.length ? null : mediaUri(queue[pos]);
    }

    /** The song after the current one in the queue's order, by the repeat mode. */
    Uri getNext(boolean ignoreRepeatOne) throws RemoteException {
        int size = getQueue().length;
        int pos = getQueuePosition();
        int repeat = mPlayer == null ? REPEAT_NONE : mPlayer.getRepeatMode();
        if (repeat == REPEAT_CURRENT && !ignoreRepeatOne) {
            return uriAt(pos);
        }
        if (pos + 1 >= size) {
            return repeat == REPEAT_NONE ? null : uriAt(0);
        }
        return uriAt(pos + 1);
    }

    Uri getPrev() throws RemoteException {
        int pos = getQueuePosition();
        return uriAt(pos > 0 ? pos - 1 : getQueue().length - 1);
    }

    /** Plays a song of the queue (or, not in it, on its own). */
    void playIt(Uri uri, boolean play) throws RemoteException {
        if (uri == null || mPlayer == null) {
            return;
        }
        long id = ContentUris.parseId(uri);
        long[] queue = getQueue();
        int pos = -1;
        for (int i = 0; i < queue.length && pos < 0; i++) {
            if (queue[i] == id) {
                pos = i;
            }
        }
        if (pos < 0) {
            mRowIds = new int[] { (int) id };
            mPendingIds = new long[] { id };
            pos = 0;
        }
        mPendingPos = pos;
        if (mPendingIds != null) {
            openCurrent(play);
        } else {
            mPlayer.setQueuePosition(pos);
            if (!play) {
                mPlayer.pause();
            }
        }
    }

    /** A song handed in from outside by its URI or path becomes the queue on its own. */
    void setPlayIteratorWithUri(String uri) throws RemoteException {
        Uri u = Uri.parse(uri);
        String path = "file".equals(u.getScheme()) ? u.getPath()
                : "content".equals(u.getScheme()) ? mDB.getAudioFilePath(u) : uri;
        mFilter = null;
        mRowIds = new int[0];
        mPendingIds = null;
        if (mPlayer != null) {
            mPlayer.openFile(path);
        }
    }

    void prepareWithLastPlayedFile(boolean play) throws RemoteException {
        if (mPlayer != null && getQueue().length == 0) {
            MpListFilter all = new MpListFilter(1, 1);
            all.filter[0] = all.new MpListFilterSetting(true, -1, null);
            setList(-1, all);
        }
        openCurrent(play);
    }

    int getCurrent_ID() throws RemoteException {
        int pos = getQueuePosition();
        return pos >= 0 && pos < mRowIds.length ? mRowIds[pos] : getAudioId();
    }

    int getAudioId() throws RemoteException {
        if (mPendingIds != null) {
            return mPendingPos < mPendingIds.length ? (int) mPendingIds[mPendingPos] : -1;
        }
        return mPlayer == null ? -1 : (int) mPlayer.getAudioId();
    }

    int getItemCountFromDB() throws RemoteException {
        if (mFilter == null) {
            return getQueue().length;
        }
        Cursor c = mDB.getMusicListCursor(mFilter.listType, mFilter, new String[] { "_id" }, null);
        if (c == null) {
            return 0;
        }
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Levels of the playing sound, one per bar, from the visualizer's spectrum. */
    void getRealEQdata(int[] data) {
        try {
            if (mVisualizer == null) {
                mVisualizer = new Visualizer(mPlayer.getAudioSessionId());
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                mVisualizer.setEnabled(true);
            }
            byte[] fft = new byte[mVisualizer.getCaptureSize()];
            mVisualizer.getFft(fft);
            for (int i = 0; i < data.length && 3 + 2 * i < fft.length; i++) {
                data[i] = (int) Math.hypot(fft[2 + 2 * i], fft[3 + 2 * i]);
            }
        } catch (Exception e) {
            // no visualizer on this device: the bars stay at rest
        } catch (UnsatisfiedLinkError e) {
            // no visualizer on this device: the bars stay at rest
        }
    }

    void offRealEQdata() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    private final ICorePlayerService.Stub mCoreBinder = new ICorePlayerService.Stub() {
        public void setPlayIterator(int id, int listType, int filterId, String filterData,
                int adapterType, String assortFile) throws RemoteException {
            MpListFilter filter = new MpListFilter(listType, 1);
            filter.filter[0] = filter.new MpListFilterSetting(filterData == null, filterId, filterData);
            setPlayIteratorWithFilter(id, filter);
        }
        /** The screens' pick: the list becomes the queue and the picked song plays. */
        public void setPlayIteratorWithFilter(int id, MpListFilter filter) throws RemoteException {
            setList(id, filter);
            CorePlayerService.this.openCurrent(true);
        }
        public void setPlayIteratorWithUri(String uri) throws RemoteException { CorePlayerService.this.setPlayIteratorWithUri(uri); }
        public void prepareWithLastPlayedFile(boolean play) throws RemoteException { CorePlayerService.this.prepareWithLastPlayedFile(play); }
        public void openCurrent(boolean play) throws RemoteException { CorePlayerService.this.openCurrent(play); }
        public void playIt(Uri uri, boolean play) throws RemoteException { CorePlayerService.this.playIt(uri, play); }
        public Uri getNext(boolean ignoreRepeatOne) throws RemoteException { return CorePlayerService.this.getNext(ignoreRepeatOne); }
        public Uri getPrev() throws RemoteException { return CorePlayerService.this.getPrev(); }
        public boolean isPlaying() throws RemoteException { return mPlayer != null && mPlayer.isPlaying(); }
        public boolean isStop() throws RemoteException { return mPlayer == null || mPlayer.getPlayerState() == PLAYER_STATE_IDLE; }
        public boolean isInitialized() throws RemoteException {
            return mPlayer != null && mPlayer.getPlayerState() != PLAYER_STATE_IDLE
                    && mPlayer.getPlayerState() != PLAYER_STATE_PREPARING;
        }
        public void play() throws RemoteException {
            if (mPendingIds != null) {
                CorePlayerService.this.openCurrent(true);
            } else if (mPlayer != null) {
                mPlayer.play();
            }
        }
        public void pause() throws RemoteException { if (mPlayer != null) mPlayer.pause(); }
        public void next() throws RemoteException { if (mPlayer != null) mPlayer.next(); }
        public void prev() throws RemoteException { if (mPlayer != null) mPlayer.prev(); }
        public long duration() throws RemoteException { return mPlayer == null ? -1 : mPlayer.duration(); }
        public long position() throws RemoteException { return mPlayer == null ? 0 : mPlayer.position(); }
        public long seek(long pos) throws RemoteException { return mPlayer == null ? -1 : mPlayer.seek(pos); }
        public void playSeek(long pos) throws RemoteException {
            if (mPlayer != null) {
                mPlayer.seek(pos);
                mPlayer.play();
            }
        }
        public int getAudioId() throws RemoteException { return CorePlayerService.this.getAudioId(); }
        public int getCurrent_ID() throws RemoteException { return CorePlayerService.this.getCurrent_ID(); }
        public String getCurrentMedia() throws RemoteException {
            Uri uri = mediaUri(CorePlayerService.this.getAudioId());
            return uri == null ? null : uri.toString();
        }
        public String getCurrentFilePath() throws RemoteException { return mPlayer == null ? null : mPlayer.getTrackFilePathName(); }
        public String getPath() throws RemoteException { return mPlayer == null ? null : mPlayer.getPath(); }
        public int getCurrentMediaListType() { return mFilter == null ? -1 : mFilter.listType; }
        public int getPlayListType() { return mFilter == null ? -1 : mFilter.listType; }
        public MpListFilter getMpListFilter() { return mFilter; }
        public int getTotalMediaCount() throws RemoteException { return getQueue().length; }
        public int getIndexOfPlayList() throws RemoteException { return getQueuePosition(); }
        public int getItemCountFromDB() throws RemoteException { return CorePlayerService.this.getItemCountFromDB(); }
        /** The screens count repeat all as 0 and off as 2, the player the other way round. */
        public int getRepeatMode() throws RemoteException { return 2 - (mPlayer == null ? REPEAT_NONE : mPlayer.getRepeatMode()); }
        public void setRepeatMode(int mode) throws RemoteException { if (mPlayer != null) mPlayer.setRepeatMode(2 - mode); }
        public int getShuffleMode() throws RemoteException { return mPlayer == null ? SHUFFLE_NONE : mPlayer.getShuffleMode(); }
        public void setShuffleMode(int mode) throws RemoteException { if (mPlayer != null) mPlayer.setShuffleMode(mode); }
        public void showNotificationInfo() { sendBroadcast(new Intent(UPDATE_NOTIFICATION_ACTION)); }
        public void hideNotificationInfo() {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(PLAYBACK_NOTIFICATION);
        }
        public void getRealEQdata(int[] data) { CorePlayerService.this.getRealEQdata(data); }
        public void offRealEQdata() { CorePlayerService.this.offRealEQdata(); }
        public void setR2VSMode() { mR2vsMode = com.android.music.common.util.R2vsUtil.getR2vsSum(); }
        public void setR2VSUserEQ(int mode, int[] eq) {
            mR2vsMode = mode;
            mR2vsUserEq = eq;
        }
        public void setUlpBypass(boolean bypass) { mUlpBypass = bypass; }
    };
}
