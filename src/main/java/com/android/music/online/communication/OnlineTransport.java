/*
 * Shared state for the transports, a receive Handler and a listener, plus overridable task hooks
 * whose base bodies take no action.
 */
package com.android.music.online.communication;

import android.os.Handler;

import java.util.UUID;

/*
 * Parent of the data transfer implementations, providing general interfaces.
 * */
class OnlineTransport {
    protected Handler mRreceiveHandler;

    protected void addTask(Future worker) {
    }

    protected void cancelRunningTask(String tid) {

    }

    protected void setTaskPrio(int prio, String tid) {

    }

    /**
     * Each call returns a new random version 4 UUID string.
     */
    protected String getUuid() {
        return UUID.randomUUID().toString();
    }

    protected ITransferListener mListener;

    private static final String TAG = "Online_Transfer";

}
