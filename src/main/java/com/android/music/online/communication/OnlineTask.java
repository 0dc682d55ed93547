/*
 * Base for pool jobs that pull a response stream into memory or onto a file and report back
 * through a Handler. mHandler, mTaskId, mCommitTime and mFileSize are read but never assigned
 * here, so they must be set before the job runs. The readers poll the cancel flag between chunks
 * and post code 2 for cancel, 3 for progress and 103 for failure, each message carrying a map with
 * "data" and "taskId", the shape OnlineManager's handler unpacks. After the first message other
 * than progress, sendMsg stops posting, so each task reports one outcome; compareTo orders jobs by
 * commit time under the static pool policy.
 */
package com.android.music.online.communication;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.music.utils.OnlineUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class OnlineTask implements ThreadPool.Job {
    byte[] mBdata;

    InputStream mIns;
    
    long mCommitTime;
    String mData;
    /**
     * Expected total bytes and the denominator for progress; 0 means unknown and suppresses
     * percentage reports.
     */
    double mFileSize;
    Handler mHandler;
    int mTaskId;
    /**
     * Volatile so a cancel from another thread is seen by the read loops; it is checked only
     * before each read, so a read that is blocked must return first.
     */
    volatile Boolean mCancelFlag = false;
    
    /**
     * Collects the whole stream into memory in 1024-byte chunks. Whatever was read is returned
     * even after a cancel or an IOException, so the array may be incomplete; the outcome is posted
     * as code 2 or 103.
     */
    protected byte[] readInStream(InputStream in) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        int len = -1;
        try {
            while((!mCancelFlag&&(len = in.read(buffer))!=-1)){
                outStream.write(buffer, 0, len);
            }
            if(mCancelFlag){
                sendMsg(2,null,mTaskId);
            }
            
        } catch (IOException e) {
            if(mCancelFlag){
                sendMsg(2,null,mTaskId);
            }else{
                sendMsg(103,null,mTaskId);
            }
            e.printStackTrace();
        } finally {
            // Both streams are closed here, so the caller must not reuse in.
            try {
                outStream.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        byte[] data = outStream.toByteArray();

        return data;
    }

    /**
     * Writes the stream to the path in name and returns that File. Returns null when the file
     * cannot be opened, and after a read error that deletes the partial file; after a cancel, the
     * partial file is kept and returned.
     */
    protected File getMusicFile(InputStream in, String name) {
        Log.i(TAG, "fileName is : " + name);
        File f = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/" + Environment.DIRECTORY_MUSIC);
        // mkdir creates only the last level and succeeds only when its parent exists, so the
        // public Music folder is made before OnlineUtil.MUSIC_PATH.
        if(!f.exists()){
            f.mkdir();
        }
        f = new File(OnlineUtil.MUSIC_PATH);
        if(!f.exists()){
            f.mkdir();
        }
        // name is used as the full path, not joined to the folders created above.
        f = new File(name);
        FileOutputStream out = null;
        byte buffer[] = new byte[1024];
        int len = -1;
        double add = 0;
        double percent = 0;
        try {
            try {
                out = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                Log.i(TAG, "FileNotFoundException");
                e.getCause();
                e.printStackTrace();
                f = null;
                return f;
            }
            while((!mCancelFlag&&(len = in.read(buffer))!=-1)){
                // A file removed mid-download stops the copy and posts progress -100.
                if(!f.exists()){
                    out.close();
                    Log.i(TAG, "!file.exists()");
                    sendMsg(3,-100,mTaskId);
                    break;
                }
                out.write(buffer, 0, len);
                
                add += len;
                // Reports when progress has grown by at least one point or the full size is
                // reached. With mFileSize 500000 and full 1024-byte reads, the fifth chunk gives
                // 5120/500000 = 0.01024, so percent becomes 0.01024 and 1 is sent; the next report
                // comes at the tenth chunk, 0.02048.
                if(((mFileSize!=0&&(add/mFileSize-percent) >= 0.01))||add==mFileSize) {
                    percent = add/mFileSize;
                    sendMsg(3,(int)((add/mFileSize)*100),mTaskId);
                }
            }
            if(mCancelFlag){
                sendMsg(2,null,mTaskId);
            }
        } catch (IOException e) {
            Log.i(TAG, "IOException");
            if (mCancelFlag) {
                sendMsg(2, null, mTaskId);
            } else {
                // sendMsgDirect leaves mTaskOver unset, so the -100 progress that follows still
                // gets through.
                sendMsgDirect(103, null, mTaskId);
            }
            sendMsg(3,-100,mTaskId);
            e.printStackTrace();

            // The partial file is removed and null is returned to the caller.
            if (f.exists()) {
                f.delete();
                f = null;
            }
        } catch (java.lang.Exception e) {
            Log.i(TAG, "Exception");
            e.getCause();
            e.printStackTrace();
            if (mCancelFlag) {
                sendMsg(2, null, mTaskId);
            } else {
                sendMsg(103, null, mTaskId);
            }
            sendMsg(3,-100,mTaskId);
            if (f.exists()) {
                f.delete();
                f = null;
            }
        } finally{
            try {
                if(out!=null){
                    out.close();
                }                    
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return f;
    }
    /**
     * Works like getMusicFile but creates no folders and reports no progress. The File is returned
     * even when opening failed, so that failure shows only as a 103 message.
     */
    protected File getFile(InputStream in, String name) {
        Log.i(TAG, "fileName is : " + name);
        File f = new File(name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.getCause();
            e.printStackTrace();
            sendMsg(103,null,mTaskId);
        }
        byte buffer[] = new byte[1024];
        int len = -1;
        try {
            // A null out, left by a failed open, skips the copy entirely.
            while((out!=null&&!mCancelFlag&&(len = in.read(buffer))!=-1)){
                if(!f.exists()){
                    out.close();
                    Log.i(TAG, "!file.exists()");
                    sendMsg(103,null,mTaskId);
                    break;
                }
                out.write(buffer, 0, len);
            }
            if(mCancelFlag){
                sendMsg(2,null,mTaskId);
            }
        } catch (IOException e) {
            if (mCancelFlag) {
                sendMsg(2, null, mTaskId);
            } else {
                sendMsg(103, null, mTaskId);
            }
            e.printStackTrace();
        } catch (java.lang.Exception e) {
            e.getCause();
            e.printStackTrace();
        } finally{
            try {
                if(out!=null){
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }
    
    private static final String TAG = "Online_Task";
    
    @Override
    public int compareTo(ThreadPool.Job another) {
        int priority = 0;
        switch(ThreadPool.sPrioPolicy){
            // newest commit first
            case 202:{
                priority = (mCommitTime>((OnlineTask) another).mCommitTime)?-1:((mCommitTime<((OnlineTask) another).mCommitTime) ? 1 : 0);
                break;
            }
            // oldest commit first
            default:{
                priority = (mCommitTime>((OnlineTask) another).mCommitTime)?1:((mCommitTime<((OnlineTask) another).mCommitTime) ? -1 : 0);
                break;
            }
        }
        return priority;
    }
    
    @Override
    public void cancelTask(){
        Log.i(TAG, "cancelTask");
        mCancelFlag = true;
    }

    /**
     * Set by the first sendMsg that is not progress; from then on sendMsg posts nothing.
     */
    boolean mTaskOver = false;
    
    /**
     * Builds a new Message and map on each call; mHandler must be set, or this throws.
     */
    protected void sendMsg(int msgId, Object object,int taskId) {
        Message msg = null;
        HashMap<String, Object> tempMap = null;
        if(mTaskOver == false){
            msg = new Message();
            tempMap = new HashMap<String, Object>();
            tempMap.put("data", object);
            tempMap.put("taskId", taskId);
            msg.what = msgId;
            msg.obj = tempMap;
            mHandler.sendMessage(msg);
            // anything but a progress update ends the task
            if(msgId != 3){
                mTaskOver = true;
            }
        }
    }
    /**
     * Posts regardless of mTaskOver and never sets it.
     */
    protected void sendMsgDirect(int msgId, Object object,int taskId) {
        Message msg = null;
        HashMap<String, Object> tempMap = null;
        msg = new Message();
        tempMap = new HashMap<String, Object>();
        tempMap.put("data", object);
        tempMap.put("taskId", taskId);
        msg.what = msgId;
        msg.obj = tempMap;
        mHandler.sendMessage(msg);
    }
}
