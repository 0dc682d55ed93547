/*
 * Holds the single process-wide play queue: a synchronized list of TrackInfoItem, the current
 * index curPos and the cached current item curPlayItem, which setCurPlayItem keeps in step. The
 * loaders (loadTrackList, loadIds, loadPlayList, refreshPlayQueueIfLocal) replace the list and
 * pick a start position. next, prev, setQueuePosition and addAndSetCurrent move the cursor, and
 * the getCur and setCur accessors read or edit the current item in place. Some changes to the list
 * call the one registered PlayQueueListener. It also keeps a playback quality per network type,
 * backed by MusicPreference, and as a download listener it marks online entries as downloaded when
 * their download completes.
 */
package com.android.music;

import android.text.TextUtils;

import com.android.music.download.DownloadListener;
import com.android.music.download.MusicDownloadManager;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayQueue implements DownloadListener {

    private static final String TAG = "PlayQueue";
    /**
     * Created eagerly; its constructor registers with MusicDownloadManager, so that manager is
     * reached as soon as this class is initialized.
     */
    private static final PlayQueue sInstance = new PlayQueue();
    /**
     * Only one listener is held; registering again replaces the previous one.
     */
    private PlayQueueListener mListener;
    public static final int GNDB_LIST = 1;
    public static final int ONLINE_LIST = 2;
    public static final int FILEPATH_LIST = 3;
    public static final int MEDIA_PROVIDER_LIST = 4;
    /**
     * Source of the current list: one of the four constants above, or, through loadIds, whatever
     * querySrcType the caller passed.
     */
    private volatile int queueType = GNDB_LIST;
    /**
     * Upper bound applied by addIds; ids past this count are dropped.
     */
    public static final int MAX_LIST_LENGTH = 200000;
    /**
     * Queue positions (not song ids) returned by getRandomPos, capped at the 50 most recent, so
     * shuffle avoids them while any other position remains.
     */
    private ArrayList<Integer> recentPlayedIds = new ArrayList<Integer>();

    public void registerPlayQueueListener(PlayQueueListener listener) {
        mListener = listener;
    }

    public void unregisterPlayQueueListener() {
        mListener = null;
    }

    private void notifylayQueueChanged() {
        if (mListener != null) {
            mListener.onPlayQueueChanged();
        }
    }

    public interface PlayQueueListener {
        void onPlayQueueChanged();
    }

    /**
     * Each single call on the synchronized wrapper is atomic, but compound steps such as the index
     * loops below are not atomic as a whole.
     */
    private volatile List<TrackInfoItem> playList = Collections
            .synchronizedList(new ArrayList<TrackInfoItem>());
    /**
     * -1 until a loader or setQueuePosition selects an item; otherwise it is an index into
     * playList.
     */
    private volatile int curPos = -1;
    /**
     * Cached reference to playList.get(curPos); it keeps pointing at the old item after removals
     * until setCurPlayItem runs again.
     */
    private volatile TrackInfoItem curPlayItem = null;
    /**
     * Chosen quality for mobile and wifi; both are 0 until initQualityType or setCurPlayQuality
     * sets them.
     */
    private volatile int mMobileQualityType = 0;
    private volatile int mWifiQualityType = 0;
    /**
     * Set only through setCurRealPlayQuality; nothing in this class derives it.
     */
    private volatile int mRealQualityType = 0;

    private PlayQueue() {
        // Registers for download callbacks so onDownloadCompleted can update entries in an online
        // queue.
        MusicDownloadManager.getInstance().registerDownloadListener(this);
    }

    /**
     * get the current queue type where current play-list come from, see the
     * following enum value: GNDB_LIST = 1;ONLINE_LIST = 2;FILEPATH_LIST =
     * 3;MEDIA_PROVIDER_LIST = 4
     * 
     * @return the current queue type.
     */
    public int getQueueType() {
        LogUtil.i(TAG, "queueType = " + queueType);
        return queueType;
    }

    public static PlayQueue getInstance() {
        return sInstance;
    }

    /**
     * Replaces the whole queue with trackList's entries (the item objects themselves are shared),
     * selects position, marks the queue online or local, then notifies. A list that isListEmpty
     * reports as empty leaves the queue untouched, and an out-of-range position falls back to 0,
     * e.g. position 5 with 3 tracks starts at index 0.
     */
    public void loadTrackList(List<TrackInfoItem> trackList, int position,
            boolean isOnline) {
        if (MusicUtils.isListEmpty(trackList)) {
            LogUtil.e(TAG, "loadTrackList empty list");
            return;
        }

        if (position < 0 || position >= trackList.size()) {
            LogUtil.e(TAG, "loadTrackList invalid position " + position);
            position = 0;
        }
        playList.clear();
        playList.addAll(trackList);
        setCurPlayItem(position);

        queueType = (isOnline ? ONLINE_LIST : GNDB_LIST);
        notifylayQueueChanged();
    }

    /**
     * if current play-queue from local play-list will be refresh, or do
     * nothing.
     * @param newTrackList: new list for play queue.
     */
    public void refreshPlayQueueIfLocal(List<TrackInfoItem> newTrackList) {
        if (queueType == ONLINE_LIST) {
            LogUtil.d(TAG,
                    "refreshPlayQueueIfLocal current play-queue is online");
            return;
        }

        if (MusicUtils.isListEmpty(newTrackList)) {
            LogUtil.d(TAG, "refreshPlayQueueIfLocal newTrackList is empty");
            return;
        }

        // Keeps the current song selected across the refresh by finding its song id in the new
        // list; if it is absent or nothing is playing, it starts from 0. E.g. a current id found
        // at index 3 of newTrackList gives newPos 3.
        int newPos = 0;
        if (curPlayItem != null) {
            long curSongId = curPlayItem.getSongId();
            int N = newTrackList.size();
            for (int i = 0; i < N; i++) {
                if (newTrackList.get(i).getSongId() == curSongId) {
                    newPos = i;
                    break;
                }
            }
        }
        LogUtil.d(TAG, "refreshPlayQueueIfLocal newPos=" + newPos);
        loadTrackList(newTrackList, newPos, false);
    }

    /**
     * Rebuilds the queue from song ids, creating a bare TrackInfoItem per id, and does not notify
     * the listener. A null list leaves the queue cleared, and an out-of-range position leaves
     * curPos and curPlayItem unchanged.
     */
    public void loadIds(long[] list, int position, boolean isOnline,
            int querySrcType) {
        playList.clear();
        addIds(list, isOnline, querySrcType);
        setCurPlayItem(position);
    }

    private void addIds(long[] list, boolean isOnline, int querySrcType) {
        if (list != null) {
            // Caps the count, e.g. 250000 ids keep only the first 200000.
            int len = (list.length > PlayQueue.MAX_LIST_LENGTH ? PlayQueue.MAX_LIST_LENGTH
                    : list.length);
            for (int i = 0; i < len; i++) {
                playList.add(new TrackInfoItem(list[i], isOnline));
            }
            // queueType is changed only when list is non-null.
            if (isOnline) {
                queueType = ONLINE_LIST;
            } else
                queueType = querySrcType;
        }
    }

    /**
     * Rebuilds a local queue from a comma-separated id string q, as getPlayQueueStr produces, by
     * querying the downloaded songs whose _id is in q, then restores the position of lastDbid. q
     * is pasted into the SQL selection as-is, so it must hold only ids. Any exception is logged
     * and swallowed.
     */
    public void loadPlayList(String q, long lastDbid) {
        if (TextUtils.isEmpty(q)) {
            LogUtil.d(TAG, "loadPlayList empty q");
            return;
        }
        try {
            LogUtil.d(TAG, "load q start");
            String sqlSelection = "_id IN (" + q + ")";
            List<TrackInfoItem> trackList = MusicDBUtils
                    .getHasBeenDownloadedSongs(sqlSelection);
            if (MusicUtils.isListEmpty(trackList)) {
                LogUtil.d(TAG, "loadPlayList query return empty");
                return;
            }
            // find the position of the last played song
            curPos = 0;
            // A lastDbid of 0 or less, or one that is not found, starts at index 0; e.g. a
            // lastDbid found at index 2 gives curPos 2.
            if (lastDbid > 0) {
                int N = trackList.size();
                for (int i = 0; i < N; i++) {
                    if (lastDbid == trackList.get(i).getSongId()) {
                        curPos = i;
                        break;
                    }
                }
            }
            queueType = GNDB_LIST;
            getInstance().loadTrackList(trackList, curPos, false);
            LogUtil.d(TAG, "loadPlayList load q done");
            notifylayQueueChanged();
        } catch (Throwable e) {
            LogUtil.e(TAG, "loadPlayList error happened");
            e.printStackTrace();
        }
    }


    /**
     * Joins every song id with commas, e.g. ids 3, 8, 5 give "3,8,5". The trailing comma is
     * dropped by deleteCharAt, which is why the empty case returns early.
     */
    public String getPlayQueueStr() {
        if (MusicUtils.isListEmpty(playList)) {
            return "";
        }
        StringBuilder qStr = new StringBuilder();
        for (TrackInfoItem eachItem : playList) {
            qStr.append(eachItem.getSongId()).append(',');
        }
        qStr.deleteCharAt(qStr.length() - 1);
        return qStr.toString();
    }

    /**
     * Picks a shuffled position, or steps forward and wraps from the last index to 0. In order
     * mode it steps only when the resolved current song id equals the id at curPos; otherwise
     * curPos stays and curPlayItem is re-synced to it. On an empty list curPos becomes 0 and no
     * item is selected.
     */
    public void next(boolean randomNext) {
        if(playList != null ){
            if (randomNext) {
                curPos = getRandomPos();
            } else if (curPos < playList.size() - 1) {
                if (getCurSongId() == playList.get(curPos).getSongId())
                    curPos++;
            } else {
                curPos = 0;
            }
            setCurPlayItem(curPos);
        }
    }

    /**
     * Steps back and wraps from index 0 (or -1) to the last index, e.g. with 4 tracks at curPos 0
     * it goes to 3; shuffle draws a random position as next does. On an empty list curPos becomes
     * -1 and nothing is selected.
     */
    public void prev(boolean randomNext) {
        if (randomNext) {
            curPos = getRandomPos();
        } else
            if (curPos >= 1) {
                curPos--;
            } else {
                curPos = playList.size() - 1;
            }
        setCurPlayItem(curPos);
    }

    public int getCurPos() {
        return curPos;
    }

    /**
     * Ignores wrap-around and shuffle, so it is false on the last index even though next would
     * wrap to 0.
     */
    public boolean hasNext() {
        return !MusicUtils.isListEmpty(playList) && curPos < (playList.size() - 1);
    }

    public int getQueueSize() {
        return playList.size();
    }

    public void setQueuePosition(int pos) {
        // An out-of-range pos is ignored, leaving the selection as it was.
        if (pos >= 0 && pos < playList.size()) {
            curPos = pos;
            setCurPlayItem(curPos);
        }
    }

    /**
     * Returns -1 when there is no current item. A negative id on an item that has a file path is
     * looked up in the media database by that path and stored back on the item, so later calls
     * return the resolved id.
     */
    public long getCurSongId() {
        long res = -1;
        if (curPlayItem != null) {
            if (curPlayItem.getSongId() < 0
                    && curPlayItem.getFileLink() != null) {
                curPlayItem.setSongId(MusicDBUtils.getAudioIdFromPath(
                        GnMusicApp.getInstance(), curPlayItem.getFileLink()));
            }
            res = curPlayItem.getSongId();
        }
        return res;
    }

    public long getSDKSongId() {
        // 0 when there is no current item.
        return curPlayItem != null ? curPlayItem.getSDKSongId() : 0;
    }

    public void setSDKSongId(long songId) {
        if (curPlayItem != null) {
            curPlayItem.setSDKSongId(songId);
        }
    }

    public String getCurSongPath() {
        String res = null;
        if (curPlayItem != null) {
            res = curPlayItem.getFileLink();
        }
        return res;
    }

    /**
     * Comes from the app configuration, not from the current item or queueType.
     */
    public int getCurSongSourceType() {
        return AppConfig.getInstance().getMusicLibType();
    }

    /**
     * Copies the song ids in queue order into a new array.
     */
    public long[] getQueue() {
        long[] res;
        if (playList == null) {
            res = null;
        } else {
            res = new long[playList.size()];
            for (int i = 0; i < playList.size(); i++) {
                res[i] = playList.get(i).getSongId();
            }
        }
        return res;
    }

    /**
     * Removes from last down to first so that each removal does not shift indices still to be
     * visited. curPos is not adjusted.
     */
    public void remove(int first, int last) {
        if (MusicUtils.isListEmpty(playList)) {
            LogUtil.d(TAG, "remove-range list is empty");
            return;
        }

        for (int i = last; i >= first; i--) {
            if (i >= 0 && i < playList.size()) {
                playList.remove(i);
            }
        }
        notifylayQueueChanged();
    }

    /**
     * Removes only the first entry with this id. If it sat before curPos, curPos is decremented so
     * it still points at the same song, e.g. removing index 1 while curPos is 4 gives 3. Removing
     * the current entry or a later one leaves curPos as is, curPlayItem is never updated, and the
     * listener is notified even when nothing matched.
     */
    public void remove(long id) {
        if (!MusicUtils.isListEmpty(playList)) {
            int i = 0;
            while (i < playList.size()) {
                if (playList.get(i).getSongId() == id) {
                    if (i < curPos) {
                        curPos--;
                    }
                    playList.remove(i);
                    break;
                } else {
                    i++;
                }

            }
            notifylayQueueChanged();
        } else {
            LogUtil.d(TAG, "remove list is empty");
        }
    }

    /**
     * update current download song quality
     * 
     * @param dbId
     * @param newPath
     */
    public void updateDownloadSongQuality(long dbId, String newPath,
            String newBitrate) {
        // Only the first entry with dbId is updated, and the listener is notified only when one is
        // found.
        TrackInfoItem item = null;
        for (TrackInfoItem eachItem : playList) {
            if (eachItem.getSongId() == dbId) {
                item = eachItem;
                break;
            }
        }
        if (item != null) {
            item.setFileLink(newPath);
            item.setBitrate(newBitrate);
            notifylayQueueChanged();
        }
    }

    /**
     * The one place that sets curPos and curPlayItem together; an empty list or an out-of-range
     * pos changes neither.
     */
    private void setCurPlayItem(int pos) {
        if (playList != null && playList.size() > 0 && pos >= 0
                && pos < playList.size()) {
            curPos = pos;
            LogUtil.i(TAG, "setCurPlayItem pos=" + curPos);
            curPlayItem = playList.get(curPos);
        }
    }

    private boolean isInList(ArrayList<Integer> array, int num) {
        boolean res = false;
        for (int j = 0; j < array.size(); j++) {
            // The Integer from the list is unboxed and compared to num by value.
            if (array.get(j) == num) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Picks uniformly among positions not in recentPlayedIds; if every position is recent, e.g. a
     * 30-track list after 30 distinct picks, it falls back to the fully random res. The result
     * then joins the history, and the oldest entry is dropped once 50 are held, so on lists longer
     * than 50 only the last 50 picks are avoided.
     */
    private int getRandomPos() {
        int res = (int) (Math.random() * playList.size());

        ArrayList<Integer> unplayedIds = new ArrayList<Integer>();
        for (int i = 0; i < playList.size(); i++) {
            if (!isInList(recentPlayedIds, i))
                unplayedIds.add(i);
        }
        if (unplayedIds.size() > 0) {
            int ran = (int) (Math.random() * unplayedIds.size());
            res = unplayedIds.get(ran);
        }
        if (recentPlayedIds.size() < 50) {
            recentPlayedIds.add(res);
        } else {
            recentPlayedIds.remove(0);
            recentPlayedIds.add(res);
        }
        return res;
    }

    public boolean isOnline() {
        return queueType == ONLINE_LIST;
    }

    public String getCurArtist() {
        return curPlayItem != null ? curPlayItem.getArtist() : null;
    }

    public String getCurSong() {
        return curPlayItem != null ? curPlayItem.getTitle() : null;
    }

    public String getCurAlbum() {
        return curPlayItem != null ? curPlayItem.getAlbumTitle() : null;
    }

    public long getCurAlbumId() {
        return curPlayItem != null ? curPlayItem.getAlbumId() : -1;
    }

    public long getCurArtistId() {
        return curPlayItem != null ? curPlayItem.getArtistId() : -1;
    }

    public String getCurLrcLink() {
        return curPlayItem != null ? curPlayItem.getLrcLink() : null;
    }

    public String getCurFilePath() {
        return curPlayItem != null ? curPlayItem.getFileLink() : null;
    }

    public String getCurMimeType() {
        return curPlayItem != null ? curPlayItem.getSongMimeType() : null;
    }

    public long getCurSize() {
        return curPlayItem != null ? curPlayItem.getSize() : -1;
    }

    /**
     * Callers must make sure a current item is selected, since these four setters read curPlayItem
     * without a null check.
     */
    public void setCurSize(long size) {
        curPlayItem.setSize(size);
    }

    public void setCurMimeType(String mimeType) {
        curPlayItem.setExtension(mimeType);
    }

    public void setCurFilePath(String fileLink) {
        curPlayItem.setFileLink(fileLink);
    }

    public void setCurArtist(String artist) {
        curPlayItem.setArtist(artist);
    }

    public void setCurSong(String song) {
        if (curPlayItem != null) {
            curPlayItem.setTitle(song);
        }
    }

    public void setCurAlbum(String album) {
        if (curPlayItem != null) {
            curPlayItem.setAlbumTitle(album);
        }
    }

    public void setCurAlbumId(long albumId) {
        if (curPlayItem != null) {
            curPlayItem.setAlbumId(albumId);
        }
    }

    public void setCurArtistId(long id) {
        if (curPlayItem != null) {
            curPlayItem.setArtistId(id);
        }
    }

    /**
     * Returns the live list, so changes made through it affect the queue directly and bypass
     * listener notification.
     */
    public List<TrackInfoItem> getPlayList() {
        return playList;
    }

    public TrackInfoItem getCurTrackInfoItem() {
        return curPlayItem;
    }

    public TrackInfoItem getItem(int pos) {
        return pos >= 0 && pos < playList.size() ? playList.get(pos) : null;
    }

    /**
     * Updates the title and artist of the first entry with this id; an id of -1 is ignored, no
     * notification is sent and any error is swallowed. If the match is the current item, the
     * getCur accessors see the change, since it is the same object.
     */
    public void updateSonginfoById(long id, String songname, String artist) {
        try {
            if (playList != null && id != -1) {
                for (int i = 0; i < playList.size(); i++) {
                    TrackInfoItem trackInfoItem = playList.get(i);
                    LogUtil.i(TAG, "songId =" + trackInfoItem.getSongId());
                    if (id == trackInfoItem.getSongId()) {
                        trackInfoItem.setTitle(songname);
                        trackInfoItem.setArtist(artist);
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private int getTrackInfoItemPos(long songId) {
        int N = playList.size();
        for (int i = 0; i < N; i++) {
            if (playList.get(i).getSongId() == songId) {
                return i;
            }
        }
        // -1 means no entry has this song id.
        return -1;
    }

    /**
     * Selects the song if it is already queued; otherwise it appends a bare local item and selects
     * that, e.g. an unknown id on a 10-track list becomes index 10. No notification is sent.
     */
    public void addAndSetCurrent(long songId) {
        int newPos = getTrackInfoItemPos(songId);
        if (newPos == -1) {
            // not found, insert a new item
            playList.add(new TrackInfoItem(songId, false));
            newPos = playList.size() - 1;
        }
        setCurPlayItem(newPos);
    }

    /**
     * Only the file path of the current item changes, and a current item must be selected.
     */
    public void switchPlayUrlAndQuality(String playUrl) {
        // set play url
        setCurFilePath(playUrl);
    }

    /**
     * Stores the choice both in memory and in preferences for whichever network is connected; on
     * any other network type the choice is discarded.
     */
    public void setCurPlayQuality(int qualityType) {
        int networkType = NetworkUtil.getConnectedNetworkType(GnMusicApp
                .getInstance());

        // 0: mobile network, 1: wifi
        if (networkType == 0) {
            mMobileQualityType = qualityType;
            MusicPreference.setMobileQualityType(GnMusicApp.getInstance(),
                    qualityType);
        } else if (networkType == 1) {
            mWifiQualityType = qualityType;
            MusicPreference.setWifiQualityType(GnMusicApp.getInstance(),
                    qualityType);
        } else
            LogUtil.e(TAG, "setCurPlayQuality invalid network type: "
                    + networkType);
    }

    /**
     * On wifi or mobile it returns the in-memory value and also saves it as the fallback; on any
     * other network type it returns the last fallback saved.
     */
    public int getCurPlayQuality() {
        int networkType = NetworkUtil.getConnectedNetworkType(GnMusicApp
                .getInstance());
        if (networkType == 1) {
            // save the last network type quality for no network
            MusicPreference.setNoNetworkQualityType(GnMusicApp.getInstance(),
                    mWifiQualityType);
            return mWifiQualityType;
        } else if (networkType == 0) {
            // save the last network type quality for no network
            MusicPreference.setNoNetworkQualityType(GnMusicApp.getInstance(),
                    mMobileQualityType);
            return mMobileQualityType;
        } else {
            LogUtil.e(TAG, "getCurPlayQuality invalid network type: "
                    + networkType);
            return MusicPreference.getNoNetworkQualityType(GnMusicApp
                    .getInstance());
        }
    }

    /**
     * Until this runs, both in-memory values are 0 and getCurPlayQuality returns 0 on wifi or
     * mobile.
     */
    public void initQualityType() {
        mMobileQualityType = MusicPreference.getMobileQualityType(GnMusicApp
                .getInstance());
        mWifiQualityType = MusicPreference.getWifiQualityType(GnMusicApp
                .getInstance());
    }

    public void setCurRealPlayQuality(int qualityType) {
        mRealQualityType = qualityType;
    }

    public int getCurRealPlayQuality() {
        return mRealQualityType;
    }

    /**
     * Returns the first entry with this song id, or null.
     */
    private TrackInfoItem getTrackInfoItem(long songId) {
        int N = playList.size();
        TrackInfoItem trackInfoItem = null;
        for (int i = 0; i < N; i++) {
            if (playList.get(i).getSongId() == songId) {
                trackInfoItem = playList.get(i);
                break;
            }
        }
        return trackInfoItem;
    }

    /**
     * This and the other empty download callbacks have no effect here.
     */
    @Override
    public void onDwonloadStart(long id, int status, String bitrate,
            String other) {

    }

    @Override
    public void onDownloadStatusChanged(long id, int status, String bitrate,
            Object other) {

    }

    @Override
    public void onDownloadProgressChanged(long id, long progress,
            long size, float percentage) {

    }

    @Override
    public void onDownloadCompleted(long id, int status, String bitrate,
            String other) {
        // For set has been mark in the play list while download is completed
        if (queueType == ONLINE_LIST) {
            // The update happens only when status is 200. The first matching entry gets the
            // downloaded flag, its file path from other, id as its SDK song id, and bitrate, with
            // no listener notification.
            if (status == 200) {
                TrackInfoItem trackInfoItem = getTrackInfoItem(id);
                if (trackInfoItem != null) {
                    trackInfoItem.setHasBeeanDownloaded(true);
                    trackInfoItem.setFileLink(other);
                    trackInfoItem.setSDKSongId(id);
                    trackInfoItem.setBitrate(bitrate);
                }
            }
        }
    }

    @Override
    public void onDownloadAllCompleted(int downCount, int failCount) {

    }
}
