/*
 * Receives the outcome of a network check, with one method for each possible case.
 */
package com.obtatec.music.network;

public interface NetworkActionCallback {
    void onNetworkDisabled();
    void onMobileNetworkForbidden();
    void onMobileNetworkEnabled();
    void onUnmeteredNetworkEnabled();
}
