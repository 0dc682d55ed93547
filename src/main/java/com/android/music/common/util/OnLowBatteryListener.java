package com.android.music.common.util;

import android.os.Handler;

/**
 * Initialization low battery listener, including handler for monitor
 */
public interface OnLowBatteryListener {
    /**
     * The handler to hear low battery broadcast message.
     * 
     * @return The handler
     */
    Handler getHandler();
}
