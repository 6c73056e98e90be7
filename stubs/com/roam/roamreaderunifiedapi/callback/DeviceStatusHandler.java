/*
 * Stand-in for the card reader device SDK (not served): receives the reader's connection status.
 */
package com.roam.roamreaderunifiedapi.callback;

public interface DeviceStatusHandler {
    void onConnected();

    void onDisconnected();

    void onError(String error);
}
