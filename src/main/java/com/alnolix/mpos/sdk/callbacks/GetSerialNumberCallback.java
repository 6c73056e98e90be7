package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a request for the reader's serial number.
 */
public interface GetSerialNumberCallback {
    void done(Integer responseCode, String serialNumber);
}
