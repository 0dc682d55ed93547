// Stand-in for the Tencent ad SDK's request parameter base (ad services are not rebuilt).
package com.tencent.ads.data;

public class AdParamAdapter {
}
