// Stand-in for the ad SDK's network task callback (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.core.net;

import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;

public interface INetTaskListener {
    void onStart();

    void onNetworkError(boolean isSync);

    void onErrorReceived(String errorReason, int errorCode, boolean isSync);

    void onDataReceived(HttpHelper.HttpResult httpResult, boolean isSync) throws Exception;
}
