/*
 * Receives RemoteService connect and disconnect notifications when its connected state flips.
 */
package com.valsaro.inputmethod.serviceconn;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
