/*
 * Starts HTTP work in the background through the shared ThreadPool singleton. Each sendFormData
 * overload takes a fresh task id from the pool and submits an HttpTask built from its arguments.
 * It then records the returned Future in the pool's task list under that id and hands the id back,
 * so callers can find the task by it later. sendData differs by keying its Future with a string
 * from the superclass's getUuid instead.
 */
package com.android.music.online.communication;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * 网络处理
 */
class HttpImpl extends OnlineTransport {
    private static final String TAG = "Online_HttpImpl";

	protected int sendFormData(Context mContext, String url, String requestArgs, Handler handler, String requestMethord, 
	        String fileName, long fileSize) {
	    // The id is taken before submitting so the same id can be passed into the task and used as
	    // its list key.
	    int taskID = ThreadPool.getInstance().getTaskid();
	    
		Future future = ThreadPool.getInstance().submit(new HttpTask(mContext, url, requestArgs, handler, 
		        requestMethord, taskID, fileName, fileSize));
		ThreadPool.getInstance().getTaskList().put(taskID, future);
		return taskID;
	}
	
	protected int sendFormData(Context mContext, String url, String mSongId, Handler handler, String requestMethord, String mToken, int type) {
        int taskID = ThreadPool.getInstance().getTaskid();
        
        // This overload does not pass the id into the task; the id serves only as the list key.
        Future future = ThreadPool.getInstance().submit(new HttpTask(mContext, url, mSongId, handler, requestMethord, mToken, type));
        ThreadPool.getInstance().getTaskList().put(taskID, future);
        return taskID;
    }
	
	/**
	 * Unlike the others, this overload takes no url; the song id and the part URLs go to the task
	 * instead.
	 */
	protected int sendFormData(Context mContext, String mSongId, String requestArgs, Handler handler, String requestMethord,
	         String fileName, long fileSize, String mToken, List<String> partUrl, int size, int type){
        int taskID = ThreadPool.getInstance().getTaskid();
        Future future = ThreadPool.getInstance().submit(new HttpTask(mContext, mSongId, requestArgs, handler, 
                requestMethord, taskID, fileName, fileSize, mToken, partUrl, size, type));
        ThreadPool.getInstance().getTaskList().put(taskID, future);
        return taskID;
	}
	
	protected int sendFormData(Context mContext, String url, String requestArgs, Handler handler, String requestMethord,
            String fileName, long fileSize, String callbackId) {
        int taskID = ThreadPool.getInstance().getTaskid();
        
        Future future = ThreadPool.getInstance().submit(new HttpTask(mContext, url, requestArgs, handler, 
                requestMethord, taskID, fileName, fileSize, callbackId));
        ThreadPool.getInstance().getTaskList().put(taskID, future);
        return taskID;
    }
	
	protected int sendFormData(Context mContext, String url, String requestArgs, Handler handler, String requestMethord,
            String fileName, long fileSize, String callbackId, int fileType, long mSongId) {
        int taskID = ThreadPool.getInstance().getTaskid();
        
        Future future = ThreadPool.getInstance().submit(new HttpTask(mContext, url, requestArgs, handler, 
                requestMethord, taskID, fileName, fileSize, callbackId, fileType, mSongId));
        ThreadPool.getInstance().getTaskList().put(taskID, future);
        return taskID;
    }

	protected String sendData(int data, Handler handler) {
	    // Here the task is submitted before its key is made, and the list holds string keys
	    // alongside the int ids used above.
	    Future future = ThreadPool.getInstance().submit(new HttpTask(data, handler));
        String returnName = super.getUuid();
        ThreadPool.getInstance().getTaskList().put(returnName, future);
        return returnName;
    }

}
