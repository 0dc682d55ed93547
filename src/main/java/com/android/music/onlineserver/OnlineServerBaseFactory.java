/*
 * Lazily builds one OnlineServerBase on the first call, then returns that same instance, with its
 * search state, on every later call.
 */
package com.android.music.onlineserver;

/**
 * 获得在线服务器实现的工厂类
 */
public class OnlineServerBaseFactory {
    private static OnlineServer sOnlineServer = null;

    private OnlineServerBaseFactory() {

    }

    // 返回单例的在线服务器实现
    public static OnlineServer getOnlineServer() {
        if (sOnlineServer == null) {
            sOnlineServer = new OnlineServerBase();
        }
        return sOnlineServer;
    }
}
