package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a setup check, with whether the reader needs setup.
 */
public interface CheckDeviceSetupCallback {
    void done(Integer responseCode, Boolean isSetupRequired);
}
