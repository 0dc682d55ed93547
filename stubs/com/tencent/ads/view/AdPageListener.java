// Stand-in for the Tencent ad SDK's landing page callback (ad services are not rebuilt).
package com.tencent.ads.view;

public interface AdPageListener {
    void onCloseButtonClicked();
}
