// Stand-in for the old WeChat SDK's WXMusicObject (com.tencent.mm.sdk, served by no registry); WeChat is not on this phone.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
}
