/*
 * Buffers UTLog entries in memory and moves them into UTLogSqliteStore in batches. add stamps each
 * log and schedules an MSG_STORE message on a dedicated HandlerThread, five seconds later, or
 * immediately once 100 logs are buffered. get stores the buffer first so its read also covers logs
 * that were only in memory. One shared instance is created on first use.
 */
package com.ut.store;

import android.os.Handler;
import android.os.HandlerThread;

import com.ut.mini.base.UTMCStatConfig;
import com.ut.mini.log.UTMCLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UTLogStoreMgr {

    private static final String TAG = UTLogStoreMgr.class.getSimpleName();
    private static final int MAX_LOG_SIZE = 100;
    private static final int MSG_STORE = 100;
    private static final long STORE_INTERVAL = 1000*5;

    public static synchronized UTLogStoreMgr getInstance(){
        if(mInstance == null){
            mInstance = new UTLogStoreMgr();
        }
        return mInstance;
    }

    /**
     * The thread must be started before getLooper, which waits for the started thread's looper.
     */
    private UTLogStoreMgr() {
        mThread.start();
        mHandler = new StoreHandler(this, mThread.getLooper());
    }

    private static UTLogStoreMgr mInstance;

    private List<UTLog> mLogs = new CopyOnWriteArrayList<>();
    private IUTLogStore mStore = new UTLogSqliteStore(UTMCStatConfig.getInstance().getContext());
    Handler mHandler;
    HandlerThread mThread = new HandlerThread("log stroe");

    Runnable mStoreTask = new StoreTask(this);

    public void add(UTLog log){
        UTMCLogger.d(1,TAG,"[add] eventId:"+log.eventId);
        // Time is set when the log is added, not when it is stored, so database order follows add
        // order.
        log.time = ""+System.currentTimeMillis();
        synchronized (mLogs) {
            mLogs.add(log);
        }

        // At 99 buffered logs, the 100th add reaches MAX_LOG_SIZE, drops the pending delayed
        // message and sends one immediately. Below the limit, an already pending message is kept,
        // so the delay is not restarted.
        if(mLogs.size() < MAX_LOG_SIZE) {
            if (!mHandler.hasMessages(MSG_STORE)) {
                mHandler.sendEmptyMessageDelayed(MSG_STORE, STORE_INTERVAL);
            }
        } else {
            mHandler.removeMessages(MSG_STORE);
            mHandler.sendEmptyMessage(MSG_STORE);
        }
    }

    public void clear(){
        UTMCLogger.d(1,TAG,"[clear]");
        mStore.clear();
        mLogs.clear();
    }

    public long count(){
        UTMCLogger.d(1,TAG,"[count] memory count:"+mLogs.size()+" db count:"+mStore.count());
        // Total is database rows plus logs still buffered in memory.
        return mStore.count() + mLogs.size();
    }

    public long dbCount(){
        return mStore.count();
    }

    public long memoryCount(){
        return mLogs.size();
    }

    // To ensure sequence of storage and get logs
    public void store(){
        List<UTLog> logs = null;
        synchronized (mLogs) {
            if(mLogs.size() > 0){
                logs = new ArrayList<>(mLogs);
                mLogs.clear();
            }
            if(logs == null){
                return;
            }
        }

        if(logs.size() > 0){
            mStore.insert(logs);
        }

    }

    public  List<UTLog> get(int max){
        UTMCLogger.d(1,TAG,"[get] maxCount:"+max);
        store();
        return mStore.get(max);
    }

    public boolean delete(List<UTLog> logs){
        UTMCLogger.d(1,TAG,"[delete] logs.size():"+logs.size());
        return mStore.delete(logs);
    }


}
