// Stand-in for the game service platform SDK's UnifiedPayCallback (the platform app is not on this phone).
package com.obtatec.gsp.unified.listener;

public interface UnifiedPayCallback {
    void onSuccess();

    void onError(Exception e);
}
