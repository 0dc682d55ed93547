// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk, served by no registry); WeChat is not on this phone.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
