// Stand-in for the game service platform SDK's AmigoTokenListener (the platform app is not on this phone).
package com.obtatec.gsp.service.account.sdk.listener;

public interface AmigoTokenListener {
    void onComplete(String token);

    void onError(Exception e);
}
