package com.android.music.player.service;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;

import com.android.music.MediaPlaybackService;
import com.android.music.PlayQueue;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;

/**
 * The player of the list and disc screens. It is the app's {@link MediaPlaybackService} (the same
 * player, play queue, commands, widget and notification) answering through ICorePlayerService: a
 * list of those screens, a list type with its filter read through {@link MusicDB}, becomes the
 * play queue, and its songs are named by their media URIs.
 */
public class CorePlayerService extends MediaPlaybackService {
    /** Fast-forward and rewind steps in ms, each longer than the one before while a key is held. */
    public static final long[] SKIP_TIME = { 2000, 5000, 10000, 20000, 30000 };

    /** The id of MediaPlaybackService's playback notification. */
    private static final int PLAYBACK_NOTIFICATION = 1;

    private MusicDB mDB;
    private MpListFilter mFilter;
    /** The list rows' _id, in the order of the play queue. */
    private int[] mRowIds = new int[0];
    private Visualizer mVisualizer;
    /** The last sound-effect settings handed in; the device's effect engine is not there. */
    private int mR2vsMode;
    private int[] mR2vsUserEq;
    private boolean mUlpBypass;

    @Override
    public void onCreate() {
        super.onCreate();
        mDB = MusicDB.createInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return mCoreBinder;
    }

    @Override
    public void onDestroy() {
        offRealEQdata();
        super.onDestroy();
    }

    /**
     * Makes a list the play queue without playing it; the song of row id (a row _id or a song id)
     * becomes the current one.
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
        PlayQueue.getInstance().loadIds(ids, Math.max(pos, 0), false, PlayQueue.GNDB_LIST);
    }

    void openCurrent(boolean play) {
        if (getQueue() == null || getQueue().length == 0) {
            return;
        }
        setQueuePosition(getQueuePosition());
        if (!play) {
            pause();
        }
    }

    static Uri mediaUri(long audioId) {
        return audioId < 0 ? null
                : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
    }

    private Uri uriAt(int pos) {
        long[] queue = getQueue();
        return queue == null || pos < 0 || pos >= queue.length ? null : mediaUri(queue[pos]);
    }

    /** The song after the current one in the queue's order, by the repeat mode. */
    Uri getNext(boolean ignoreRepeatOne) {
        int size = getQueue() == null ? 0 : getQueue().length;
        int pos = getQueuePosition();
        if (getRepeatMode() == REPEAT_CURRENT && !ignoreRepeatOne) {
            return uriAt(pos);
        }
        if (pos + 1 >= size) {
            return getRepeatMode() == REPEAT_NONE ? null : uriAt(0);
        }
        return uriAt(pos + 1);
    }

    Uri getPrev() {
        int size = getQueue() == null ? 0 : getQueue().length;
        int pos = getQueuePosition();
        return uriAt(pos > 0 ? pos - 1 : size - 1);
    }

    /** Plays a song of the queue (or, not in it, on its own). */
    void playIt(Uri uri, boolean play) {
        if (uri == null) {
            return;
        }
        long id = ContentUris.parseId(uri);
        long[] queue = getQueue();
        int pos = -1;
        for (int i = 0; queue != null && i < queue.length && pos < 0; i++) {
            if (queue[i] == id) {
                pos = i;
            }
        }
        if (pos >= 0) {
            setQueuePosition(pos);
        } else {
            mRowIds = new int[] { (int) id };
            open(new long[] { id }, 0);
        }
        if (!play) {
            pause();
        }
    }

    /** A song handed in from outside by its URI or path becomes the queue on its own. */
    void setPlayIteratorWithUri(String uri) {
        Uri u = Uri.parse(uri);
        String path = "file".equals(u.getScheme()) ? u.getPath()
                : "content".equals(u.getScheme()) ? mDB.getAudioFilePath(u) : uri;
        mFilter = null;
        mRowIds = new int[0];
        openFile(path);
    }

    void prepareWithLastPlayedFile(boolean play) {
        if (getQueue() == null || getQueue().length == 0) {
            MpListFilter all = new MpListFilter(1, 1);
            all.filter[0] = all.new MpListFilterSetting(true, -1, null);
            setList(-1, all);
        }
        openCurrent(play);
    }

    int getCurrent_ID() {
        int pos = getQueuePosition();
        return pos >= 0 && pos < mRowIds.length ? mRowIds[pos] : (int) getAudioId();
    }

    boolean isInitialized() {
        int state = getPlayerState();
        return state == PLAYER_STATE_STARTED || state == PLAYER_STATE_PAUSED
                || state == PLAYER_STATE_BUFFERING;
    }

    int getItemCountFromDB() {
        if (mFilter == null) {
            return getQueue() == null ? 0 : getQueue().length;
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
                mVisualizer = new Visualizer(getAudioSessionId());
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                mVisualizer.setEnabled(true);
            }
            byte[] fft = new byte[mVisualizer.getCaptureSize()];
            mVisualizer.getFft(fft);
            for (int i = 0; i < data.length && 3 + 2 * i < fft.length; i++) {
                data[i] = (int) Math.hypot(fft[2 + 2 * i], fft[3 + 2 * i]);
            }
        } catch (RuntimeException e) {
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
                int adapterType, String assortFile) {
            MpListFilter filter = new MpListFilter(listType, 1);
            filter.filter[0] = filter.new MpListFilterSetting(filterData == null, filterId, filterData);
            setList(id, filter);
        }
        public void setPlayIteratorWithFilter(int id, MpListFilter filter) { setList(id, filter); }
        public void setPlayIteratorWithUri(String uri) { CorePlayerService.this.setPlayIteratorWithUri(uri); }
        public void prepareWithLastPlayedFile(boolean play) { CorePlayerService.this.prepareWithLastPlayedFile(play); }
        public void openCurrent(boolean play) { CorePlayerService.this.openCurrent(play); }
        public void playIt(Uri uri, boolean play) { CorePlayerService.this.playIt(uri, play); }
        public Uri getNext(boolean ignoreRepeatOne) { return CorePlayerService.this.getNext(ignoreRepeatOne); }
        public Uri getPrev() { return CorePlayerService.this.getPrev(); }
        public boolean isPlaying() { return CorePlayerService.this.isPlaying(); }
        public boolean isStop() { return getPlayerState() == PLAYER_STATE_IDLE; }
        public boolean isInitialized() { return CorePlayerService.this.isInitialized(); }
        public void play() { CorePlayerService.this.play(); }
        public void pause() { CorePlayerService.this.pause(); }
        public void next() { CorePlayerService.this.next(true); }
        public void prev() { CorePlayerService.this.prev(); }
        public long duration() { return CorePlayerService.this.duration(); }
        public long position() { return CorePlayerService.this.position(); }
        public long seek(long pos) { return CorePlayerService.this.seek(pos); }
        public void playSeek(long pos) {
            CorePlayerService.this.seek(pos);
            CorePlayerService.this.play();
        }
        public int getAudioId() { return (int) CorePlayerService.this.getAudioId(); }
        public int getCurrent_ID() { return CorePlayerService.this.getCurrent_ID(); }
        public String getCurrentMedia() {
            Uri uri = mediaUri(CorePlayerService.this.getAudioId());
            return uri == null ? null : uri.toString();
        }
        public String getCurrentFilePath() { return getTrackFilePathName(); }
        public String getPath() { return CorePlayerService.this.getPath(); }
        public int getCurrentMediaListType() { return mFilter == null ? -1 : mFilter.listType; }
        public int getPlayListType() { return mFilter == null ? -1 : mFilter.listType; }
        public MpListFilter getMpListFilter() { return mFilter; }
        public int getTotalMediaCount() { return getQueue() == null ? 0 : getQueue().length; }
        public int getIndexOfPlayList() { return getQueuePosition(); }
        public int getItemCountFromDB() { return CorePlayerService.this.getItemCountFromDB(); }
        public int getRepeatMode() { return CorePlayerService.this.getRepeatMode(); }
        public void setRepeatMode(int mode) { CorePlayerService.this.setRepeatMode(mode); }
        public int getShuffleMode() { return CorePlayerService.this.getShuffleMode(); }
        public void setShuffleMode(int mode) { CorePlayerService.this.setShuffleMode(mode); }
        public void showNotificationInfo() { sendBroadcast(new Intent(UPDATE_NOTIFICATION_ACTION)); }
        public void hideNotificationInfo() {
            stopForeground(true);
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
