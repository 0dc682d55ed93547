// Stand-in for the old WeChat SDK's WXMediaMessage (com.tencent.mm.sdk, served by no registry); WeChat is not on this phone.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
