package com.ut.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Writes the logs held in memory to the store when a store message arrives. */
public class StoreHandler extends Handler {
    private final UTLogStoreMgr mMgr;

    public StoreHandler(UTLogStoreMgr mgr, Looper looper) {
        super(looper);
        mMgr = mgr;
    }

    @Override
    public void handleMessage(Message msg) {
        mMgr.store();
    }
}
