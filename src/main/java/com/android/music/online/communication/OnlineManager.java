/*
 * Front end for online requests: each requestData overload lazily creates one HttpImpl, hands it
 * the request together with mRecHandler, and returns the task id it gets back. Worker results come
 * back as Messages whose obj is a map holding "taskId" and "data", and the handler turns each
 * message code into a call on the listener set through setTransferListener. The constructor also
 * writes the priority policy into a static ThreadPool field, so all managers share the last value
 * set. Cancellation goes straight to the ThreadPool task list by task id.
 */
package com.android.music.online.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class OnlineManager {

    public OnlineManager(int prioPolicy) {
        ThreadPool.sPrioPolicy = prioPolicy;
        // The no-argument Handler binds to the Looper of the constructing thread, so the manager
        // must be built on a thread that has a Looper, and every listener callback runs on that
        // thread.
        mRecHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                byte[] data = null;
                HashMap<String, Object> tempMap = (HashMap<String, Object>) msg.obj;
                // Unboxing assumes every message carries a taskId entry; a missing one throws
                // NullPointerException here.
                int taskId = (Integer) tempMap.get("taskId");
                switch (msg.what) {
                    // received data: nothing, a file, a string or raw bytes
                    case 1:
                        Log.i(TAG, "receive File");
                        // With null data and no listener, control falls through the instanceof
                        // checks, which null fails, and reaches the final listener check without
                        // making any call.
                        if (tempMap.get("data") == null) {
                            if(mListener != null){
                                Log.i(TAG, "NULL");
                                mListener.onReceive(taskId, (String) null);
                                break;
                            }
                        }
                        if(tempMap.get("data") instanceof File) {
                            if (mListener != null) {
                                mListener.onReceive(taskId, ((File) tempMap.get("data")).getAbsolutePath());
                            }
                            break;
                        }
                        if(tempMap.get("data") instanceof String) {
                            if (mListener != null) {
                                mListener.onReceive(taskId, (String) tempMap.get("data"));
                            }
                            break;
                    
                        }
                        
                        // Anything that is not a File or String is taken to be a byte array; any
                        // other type would fail the cast.
                        if (mListener != null) {
                            data = (byte[]) tempMap.get("data");
                            mListener.onReceive(taskId, data);
                        }
                        break;
                    // task cancelled
                    case 2:
                        if(mListener != null){
                            mListener.onTaskCanceled(taskId);
                        }
                        break;
                    // progress update
                    case 3:
                        if(mListener != null) {
                            mListener.onProgressUpdate(taskId, (Integer) tempMap.get("data"));
                        }
                        break;
                    // toast message, then reported as a failure as well
                    case 5:
                        if(mListener != null) {
                            mListener.onToastMessage(taskId, (Integer) tempMap.get("data"));
                        }
                    // Every other code, such as 103 from a failed read, and code 5 after its
                    // toast, reaches onTaskFailed with msg.what as the reason.
                    default:
                        if(mListener != null){
                            
                            mListener.onTaskFailed(taskId, msg.what);
                        }
                        break;
                }
            }

        };
    }

    /**
     * Returns 0 when url is null; that path only replaces mSocket with a new SocketImpl and queues
     * nothing, so 0 means no task was started.
     */
    public int requestData(Context context, String url, String sendMessage, String method,
            String saveFileName, long fileSize) {
        int taskId = 0;
        if (url != null) {
            if (mHttp == null) {
                mHttp = new HttpImpl();
            }
            taskId = mHttp.sendFormData(context, url, sendMessage, mRecHandler, method,
                    saveFileName, fileSize);
        } else {
            mSocket = new SocketImpl();
        }

        return taskId;
    }
    /**
     * Same flow as the previous overload, with a token also forwarded to HttpImpl.
     */
    public int requestData(Context context, String url, String sendMessage, String method,
            String saveFileName, long fileSize, String token) {
        int taskId = 0;
        if (url != null) {
            if (mHttp == null) {
                mHttp = new HttpImpl();
            }
            taskId = mHttp.sendFormData(context, url, sendMessage, mRecHandler, method,
                    saveFileName, fileSize, token);
        } else {
            mSocket = new SocketImpl();
        }

        return taskId;
    }
    
    /**
     * Adds a file type and song id to what the token overload forwards.
     */
    public int requestData(Context context, String url, String sendMessage, String method,
            String saveFileName, long fileSize, String token, int fileType, long songId) {
        int taskId = 0;
        if (url != null) {
            if (mHttp == null) {
                mHttp = new HttpImpl();
            }
            taskId = mHttp.sendFormData(context, url, sendMessage, mRecHandler, method,
                    saveFileName, fileSize, token, fileType, songId);
        } else {
            mSocket = new SocketImpl();
        }

        return taskId;
    }

    /**
     * Unlike the url overloads, the branch is decided by songId, so a null url is still passed on
     * whenever songId is set.
     */
    public int requestData(Context context, String url, String songId, String method, String token, int type) {
        int taskId = 0;
        if(songId != null){
            if (mHttp == null) {
                mHttp = new HttpImpl();
            }
            taskId = mHttp.sendFormData(context, url, songId, mRecHandler, method, token, type);
        }else {
            mSocket = new SocketImpl();
        }
        return taskId;
    }
    
    /**
     * The first argument is checked for null and then passed in the url position, along with the
     * partUrl list, its size and a type.
     */
    public int requestData(Context context, String songId, String sendMessage, String method, String saveFileName, long fileSize, String token, List<String> partUrl, int size, int type) {
        int taskId = 0;
        if(songId != null){
            if (mHttp == null) {
                mHttp = new HttpImpl();
            }
            taskId = mHttp.sendFormData(context, songId, sendMessage, mRecHandler, method,
                    saveFileName, fileSize, token, partUrl, size, type);
        }else {
            mSocket = new SocketImpl();
        }
        
        return taskId;
    }
    
    
    /**
     * Forwards id and mRecHandler to HttpImpl.sendData and returns its string result; the HttpImpl
     * is created on first use, as in requestData.
     */
    public String sendTestData(String printStr, int id) {
        if(mHttp == null){
            mHttp = new HttpImpl();
        }
        return mHttp.sendData(id, mRecHandler);
    }
    /**
     * The argument is a task id from requestData. An unknown id is ignored; a known one has
     * cancel() called on its pool entry and is then removed, so a second call with the same id
     * does nothing.
     */
    public void cancelTask(int mCancelFlag) {
        Log.i(TAG, "mCancelFlag : " + mCancelFlag);
        if(ThreadPool.getInstance().getTaskList().containsKey(mCancelFlag)){
            (ThreadPool.getInstance().getTaskList().get(mCancelFlag)).cancel();
            ThreadPool.getInstance().getTaskList().remove(mCancelFlag);
        }
    }

    /**
     * The handler reads mListener when each message is delivered, so a change here also affects
     * messages already queued but not yet handled.
     */
    public void setTransferListener(ITransferListener mListener) {
        this.mListener = mListener;
    }

    // processing the returnning value from http of socket service
    public Handler mRecHandler;

    /**
     * Replaced by a fresh instance on every request that lacks a url or song id.
     */
    SocketImpl mSocket;

    /**
     * Created on the first request that has a url or song id and reused for all later ones.
     */
    HttpImpl mHttp;

    OnlineTransport mTransfer;

    public int mPrioPolicy;

    public void setPriporty(int priporty, String tId) {

    }

    ThreadPool mPool;

    /**
     * Null means the handler drops every result without a callback.
     */
    ITransferListener mListener;

    private static final String TAG = "Online_Manager";
}
