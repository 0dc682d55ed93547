// Stand-in for the song recognition SDK's settings.
package com.doreso.sdk;

import android.content.Context;

public class DoresoConfig {
    public String appkey;
    public String appSecret;
    public DoresoListener listener;
    public Context context;
}
