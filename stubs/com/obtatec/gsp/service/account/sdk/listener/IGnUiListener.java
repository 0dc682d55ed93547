// Stand-in for the game service platform SDK's IGnUiListener (the platform app is not on this phone).
package com.obtatec.gsp.service.account.sdk.listener;

import org.json.JSONObject;

public interface IGnUiListener {
    void onComplete(JSONObject jsonObject);

    void onError(Exception e);

    void onCancel();
}
