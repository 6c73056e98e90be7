package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a request for the reader's battery level, in percent.
 */
public interface GetBatteryLevelCallback {
    void done(Integer responseCode, Integer batteryLevel);
}
