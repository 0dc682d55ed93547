/*
 * Batches per-song play counts in memory and writes them to the database on a background thread.
 * Each recorded play restarts a one-minute timer, so counts are flushed a minute after the last
 * play, or at once on request. The static singleton's Handler and shared map connect these steps.
 */
package com.android.music.utils;

import android.os.Handler;
import android.os.Message;

import com.android.music.GnMusicApp;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;

import java.util.HashMap;

/**
 * 管理歌曲的权重
 */
public class PlayWeightManager {
	private static PlayWeightManager playWeightManager = new PlayWeightManager();
	/**
	 * Maps song id to plays not yet written; playing song 5 twice and song 7 once gives {5=2,
	 * 7=1}.
	 */
	private HashMap<Long, Long> mAddPlayWeightMap = new HashMap<Long, Long>();
	private static int UPDATE_PLAY_WEIGHT = 0;
	private static long UPDATE_WEIGHT_DELAY_TIME = 60 * 1000;
	
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: // UPDATE_PLAY_WEIGHT
                	// The task gets a copy and the live map is cleared, so plays recorded while
                	// the write runs go into the next batch.
                	final HashMap<Long, Long> mTempMap = (HashMap<Long, Long>)mAddPlayWeightMap.clone();
                	mAddPlayWeightMap.clear();
			        Task<Object> task = new Task<Object>(null) {
			            @Override
			            public Object executeTask() {
			            	MusicDBUtils.updateSongPlayCountInDB(GnMusicApp.getInstance(), mTempMap);
			                return null;
			            }
			        };
			        ThreadPoolManager.getInstance().executeBackgroundTask(task);
			        break;
			    default:
			        break;
            }
        }
    };
	
	public static PlayWeightManager getInstance() {
		return playWeightManager;
	}
	
	/**
	 * 歌曲播放时的权重增加策略
	 */
	public void upDatePlayWeightForPlayWithDelay(long songId) {
		if(mAddPlayWeightMap.containsKey(songId)) {
			mAddPlayWeightMap.put(songId, mAddPlayWeightMap.get(songId) + 1);
		} else {
			mAddPlayWeightMap.put(songId, (long)1);
		}
		
		if (mHandler != null) {
			// Dropping the pending message before resending pushes the flush back to one minute
			// after this play.
			mHandler.removeMessages(UPDATE_PLAY_WEIGHT);
			mHandler.sendEmptyMessageDelayed(UPDATE_PLAY_WEIGHT, UPDATE_WEIGHT_DELAY_TIME);
        }
	}
	
	
	public void upDatePlayWeightForPlayAtOnce() {
		if (mHandler != null) {
			mHandler.removeMessages(UPDATE_PLAY_WEIGHT);
			mHandler.sendEmptyMessage(UPDATE_PLAY_WEIGHT);
        }
	}
}
