// Stand-in for the music SDK's callback of invalid credentials.
package com.ixderex.music;

public interface SDKInterface {
    void onOrdinaryInvalid();

    void onAccountTokenInvalid();
}
