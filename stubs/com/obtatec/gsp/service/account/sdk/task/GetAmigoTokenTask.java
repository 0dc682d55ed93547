// Stand-in for the game service platform SDK's GetAmigoTokenTask (the platform app is not on this phone).
package com.obtatec.gsp.service.account.sdk.task;

import com.obtatec.account.aidl.GSPAccountInterface;
import com.obtatec.gsp.service.account.sdk.listener.AmigoTokenListener;

public class GetAmigoTokenTask {
    private final AmigoTokenListener mListener;

    public GetAmigoTokenTask(AmigoTokenListener listener, GSPAccountInterface accountInterface) {
        mListener = listener;
    }

    /** No platform service hands out tokens here. */
    public void execute(String appId) {
        mListener.onError(new Exception("no token service"));
    }
}
