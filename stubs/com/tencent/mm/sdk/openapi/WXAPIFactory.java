// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, served by no registry); WeChat is not on this phone.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            /** Nothing can receive the message, so it is not sent. */
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
