// Stand-in for the game service platform SDK's IGnCommonListener (the platform app is not on this phone).
package com.obtatec.gsp.service.account.sdk.listener;

public interface IGnCommonListener {
    <T> void onComplete(T t);

    void onError(Exception e);
}
