package com.ut.store;

public class StoreTask implements Runnable {
    private final UTLogStoreMgr mMgr;

    public StoreTask(UTLogStoreMgr mgr) {
        mMgr = mgr;
    }

    @Override
    public void run() {
        mMgr.store();
    }
}
