/*
 * Singleton that loads the local-card songs on a thread pool and delivers them to the bound card
 * through a main-thread Handler. Each request sends a database query with a GET_DATA_SUCCESS
 * message, and the handler expects the loaded list in msg.obj. playMusicBaseOnPosion starts
 * playback and after REFRESH_DELAY posts START_REFRESH, so the card redraws its current list with
 * the new playing highlight. A delete of the playing song sets a pending restart that the next
 * delivered list consumes.
 */
package com.obtatec.music.facade;

import android.os.Handler;
import android.os.Message;

import com.android.music.MusicUtils;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.obtatec.music.facade.base.MusicPresenter;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.List;

public class LocalMusicPresenter implements MusicPresenter<LocalMusicUI>{

    private static final String TAG = "LocalMusicPresenter";
    private LocalMusicUI mLocalMusicUI;
    private static LocalMusicPresenter mInstance;
    private static final long REFRESH_DELAY = 100L;
    private static final int GET_DATA_SUCCESS = 0;
    private static final int START_REFRESH = 1;
    
    /**
     * Set together when the playing song is deleted, and cleared by the next loaded list that
     * reaches a bound UI.
     */
    private boolean isDeletePlayingSong = false;
    private int mDeleteSongPosition = -1;
    
    private LocalMusicPresenter(){
        
    }
    
    /**
     * A null UI keeps the previously bound one, and every bind starts a load.
     */
    @Override
    public void bindUi(LocalMusicUI ui) {
        if(ui != null) {
            mLocalMusicUI = ui;
        }
        requestHomePageDisplayedMusicList(false, -1);
    }
    
    public static LocalMusicPresenter getInstance() {
        if (mInstance == null) {
            mInstance = new LocalMusicPresenter();
        }
        return mInstance;
    }
    
    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that first
     * calls getInstance; the UI callbacks run there.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    if (msg.obj instanceof List<?>) {
                        List<TrackInfoItem> list = (List<TrackInfoItem>) msg.obj;
                        if (mLocalMusicUI != null) {
                            mLocalMusicUI.onDisplayedMusicRefreshed(list);
                            // Playback restarts after the card shows the new list, and the flag is
                            // cleared first so only one delivery consumes it.
                            if (isDeletePlayingSong) {
                                isDeletePlayingSong = false;
                                playMusicBaseOnPosion(list, mDeleteSongPosition);
                            }
                        }
                    }
                    break;
                case START_REFRESH:
                    mLocalMusicUI.onDisplayedMusicRefreshed(null);
                    break;
                default:
                    break;
            }
        };
    };

   
    public void requestHomePageDisplayedMusicList(boolean _isDeletePlayingSong, int deleteSongPosition) {
        // These fields are shared by all requests: a plain refresh leaves a pending restart in
        // place until a loaded result handles it.
        if (_isDeletePlayingSong) {
            isDeletePlayingSong = true;
            mDeleteSongPosition = deleteSongPosition;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = GET_DATA_SUCCESS;
        ThreadPoolManager.getInstance().executeForegroundTask(new Task(msg) {
            
            @Override
            public Object executeTask() {
                return MusicDBUtils.getSongsFromDBForHomepageLocalCard();
            }
        });
    }
    
    /**
     * Plays the whole list starting at position; null or empty lists are only logged.
     */
    public void playMusicBaseOnPosion(List<TrackInfoItem> list, int position) {
        if (MusicUtils.isListEmpty(list)) {
            LogUtil.e(TAG, "playMusicBaseOnPosion empty list");
            return;
        }
        MusicUtils.playAll(list, position, false);
        // The delayed refresh passes null, so the card keeps its list and only updates which row
        // shows as playing.
        mHandler.sendEmptyMessageDelayed(START_REFRESH, REFRESH_DELAY);
    }
}
