// Stand-in for the game service platform SDK's IGetPlayerIdListener (the platform app is not on this phone).
package com.obtatec.gsp.service.account.sdk.listener;

public interface IGetPlayerIdListener {
    void onComplete(String playerId);
}
