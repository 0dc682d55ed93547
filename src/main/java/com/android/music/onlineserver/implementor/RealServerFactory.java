package com.android.music.onlineserver.implementor;

/**
 * Hands out the online music servers by type: 1 BaiduMusic, 2 CMCCMusic, 3 CUCCMusic,
 * 4 XiaMiMusic, 5 UltimateMusic. Each server is built once, on first use; an unknown type gives
 * null. The default is 5, the type AppConfig's music library type starts with.
 */
public class RealServerFactory {
    private static final int DEFAULT_TYPE = 5;
    private static final OnlineMusicServer[] sServers = new OnlineMusicServer[6];

    public static OnlineMusicServer getOnlineMusicServer() {
        return getOnlineMusicServer(DEFAULT_TYPE);
    }

    public static synchronized OnlineMusicServer getOnlineMusicServer(int type) {
        if (type < 1 || type >= sServers.length) {
            return null;
        }
        if (sServers[type] == null) {
            switch (type) {
                case 1:
                    sServers[type] = new BaiduMusic();
                    break;
                case 2:
                    sServers[type] = new CMCCMusic();
                    break;
                case 3:
                    sServers[type] = new CUCCMusic();
                    break;
                case 4:
                    sServers[type] = new XiaMiMusic();
                    break;
                default:
                    sServers[type] = UltimateMusic.getInstance();
                    break;
            }
        }
        return sServers[type];
    }
}
