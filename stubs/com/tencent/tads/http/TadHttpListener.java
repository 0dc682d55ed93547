// Stand-in for the Tencent ad SDK's HTTP callback (ad services are not rebuilt).
package com.tencent.tads.http;

public interface TadHttpListener {
    void onStart();

    void onReceived(String response);

    void onFailed();
}
