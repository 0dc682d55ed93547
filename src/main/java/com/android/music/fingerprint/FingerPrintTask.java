/*
 * Runs as a thread-pool job that turns a local song id into a file path and decides whether that
 * song still needs recognition. runTask looks the path up and posts 1001 through the handler when
 * none is found. Otherwise it tries isProcessedSong and, only if that returns false,
 * isDownLoadSong; a success in either posts a 1008 message carrying an ID3Msg. cancelTask can run
 * from another thread, so the flag and context are volatile and each step re-reads them before
 * touching the database.
 */
package com.android.music.fingerprint;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.music.online.communication.ThreadPool;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FingerPrintTask implements ThreadPool.Job {

    private static final String TAG = "FingerPrintTask";

    private static final int RECO_TOKEN__ERROR = -905;
    private volatile Context mContext;

    private Handler mHandler;

    /**
     * 是否取消任务，默认不取消
     */

    private volatile Boolean mCancelFlag = false;

    /**
     * Local media id, used for the path lookup and stamped on every ID3Msg that is posted back.
     */
    private int mSongId;

    public FingerPrintTask(Context context, int id, Handler handler) {
        LogUtil.d(TAG, "create a FingerPrintTask id:" + id);
        mContext = context;
        this.mHandler = handler;
        mSongId = id;

    }

    @Override
    public void runTask() {
    	LogUtil.d(TAG, "start runtask");
    	
    	// Copies the volatile context once, so a concurrent cancelTask that nulls mContext cannot
    	// turn the checked value into null before it is used.
    	Context context = mContext;
    	if (mCancelFlag || context == null){
    		return;
    	}
    	String path = MusicDBUtils.getPathById(context, mSongId);
    	if (TextUtils.isEmpty(path)){
    		// Both int arguments of the message carry the song id.
    		mHandler.obtainMessage(1001, mSongId, mSongId).sendToTarget();
    		return;
    	} 
    	
    	/**
    	 * process processed or download song
    	 */
    	if (!isProcessedSong(path) && !isDownLoadSong(path)){
    	}
    	
    }
    
    /**
     * process song that had processed,no need recongnized
     * @param path
     * @return
     */
    private boolean isProcessedSong(String path){
    	boolean result = false;
    	 Context context = mContext;
    	 if (mCancelFlag || context == null){
    		 return result;
    	 }
    	 // A stored recognition result for this path means the cached tags are reused instead of
    	 // recognizing the song again.
    	 boolean isExist = FingerPrintStore.getInstance(context).isExistByPath(path);
    	 
    	 if (isExist){
    		 LogUtil.d(TAG, "this song had processed,no need recongnized");
    		 ID3Msg msg = FingerPrintStore.getInstance(context).getID3MsgByPath(path);
    		 // The stored record is stamped with the current local id before it is posted.
    		 msg.setId(mSongId);
    		 mHandler.obtainMessage(1008,msg).sendToTarget();
    		 result = true;
    	 }
    	 
    	 return result;
    }
    /**
     * process download song
     * baidu music modify file name like: '02-I Still Believe-11811800$$.mp3', 11811800 is baidu song id,
     * get songid from filename,then get other info from database
     * @param path
     * @return
     */
    private boolean isDownLoadSong(String path){
    	boolean result = false;
    	
    	// Only a positive id taken from the file name marks a downloaded song; -1 (no match or
    	// parse failure) and 0 both fall through to false.
    	int songId = getdownLoadSongId(path);
    	Context context = mContext;
    	if (songId > 0 && !mCancelFlag && context != null){
    		LogUtil.d(TAG, "this song is download form baidu,no need recongnized,save msg to recongized info db");
    		
    		ID3Msg msg = MusicDBUtils.getSongById(context, mSongId);
    		// The tags come from the local media record; the id parsed from the name is attached
    		// and the record is saved to FingerPrintStore, and only then is the local id set on
    		// the posted copy.
    		msg.setSongId(songId);
    		FingerPrintStore.getInstance(context).updateMsg(msg);
    		msg.setId(mSongId);
    		mHandler.obtainMessage(1008,msg).sendToTarget();
    		result = true;
    	}
    	
    	return result;
    }
    
    /**
     * get baidu song id
     * @param path
     * @return
     */
    private int getdownLoadSongId(String path){
    	// Returns -1 for an empty path, no match, or digits too long for an int, because the parse
    	// exception is caught and result stays unchanged. Example: "x-42$$.mp3" matches "42$$",
    	// the $$ is stripped and 42 is returned; only the first match counts.
    	int result = -1;
    	String temp = "-1";
    	
    	if (!TextUtils.isEmpty(path)){
    		try{
    			Pattern p = Pattern.compile("\\d+\\$\\$");
    			Matcher m = p.matcher(path);
    			
    			if (m.find()){
    				temp = m.group(0);
    				temp = temp.replaceAll("\\$\\$", "");
    			}
    			result = Integer.valueOf(temp);
    		}catch (Exception e){
    			e.printStackTrace();
    		}
    	}
    	
    	return result;
    }

    @Override
    public int compareTo(ThreadPool.Job job) {

        // Every job compares as equal, so this task claims no ordering against other jobs.
        return 0;
    }

    @Override
    public void cancelTask() {
        LogUtil.d(TAG, "cancelTask");
        // Clearing the context as well as setting the flag makes every later guard in this task
        // return early.
        mCancelFlag = true;
        mContext = null;

    }

    @Override
    public int getProgress() {
        return 0;
    }
}
