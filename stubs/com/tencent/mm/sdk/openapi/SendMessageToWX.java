// Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk, served by no registry); WeChat is not on this phone.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        public String transaction;
        public int scene;
        public WXMediaMessage message;
    }
}
