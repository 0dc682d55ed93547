/*
 * Transport that OnlineManager instantiates for requests without a url or song id.
 */
package com.android.music.online.communication;

class SocketImpl extends OnlineTransport {
    public void cancelTask(String tid) {

    }

    public void pauseTask(String tid) {

    }

    public void addTask(Object task) {

    }
}
