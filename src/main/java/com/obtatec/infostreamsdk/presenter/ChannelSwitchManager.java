/*
 * Process-wide singleton that remembers which channel tabIds have been recorded as switched,
 * keeping them in a plain HashMap until clear is called. Only whether a key is present matters;
 * the stored value is always true.
 */
package com.obtatec.infostreamsdk.presenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 频道切换管理器
 */

public class ChannelSwitchManager {

    private Map<String, Boolean> channels = new HashMap<>();

    private static ChannelSwitchManager sInstance;

    private ChannelSwitchManager () {

    }

    public static ChannelSwitchManager getInstance () {
        // The instance is created lazily on first use, with a second check under the class lock.
        if (sInstance == null) {
            synchronized (ChannelSwitchManager.class) {
                if (sInstance == null) {
                    sInstance = new ChannelSwitchManager ();
                }
            }
        }
        return sInstance;
    }

    /**
     * 记录已切换的频道
     * @param tabId 频道tabId
     */
    public void saveHotLaunchSwitchChannel(String tabId) {
        channels.put(tabId, true);
    }

    /**
     * @param tabId 频道tabId
     * @return true:该频道已被记录为切换过
     */
    public boolean isHotLaunchChannelSwitched(String tabId) {
        // Tests only for the key; the Boolean stored with it is never read.
        return channels.containsKey(tabId);
    }

    public void clear() {
        channels.clear();
    }
}
