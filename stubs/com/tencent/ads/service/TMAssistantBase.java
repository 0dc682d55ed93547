// Stand-in for the Tencent ad SDK's app store download base (ad services are not rebuilt).
package com.tencent.ads.service;

import android.content.Context;
import android.os.Bundle;

public abstract class TMAssistantBase {
    private Context mContext;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public abstract String getConstValue(int key);

    public abstract void init(Context context);

    public abstract boolean start(Bundle bundle);
}
