package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of the card reader's setup.
 */
public interface DeviceSetupCallback {
    void done(Integer responseCode);
}
