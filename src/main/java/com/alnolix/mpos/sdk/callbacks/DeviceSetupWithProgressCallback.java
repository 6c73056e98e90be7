package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of the card reader's setup, step by step.
 */
public interface DeviceSetupWithProgressCallback {
    void setupProgress(int current, int total);

    void done(Integer responseCode);
}
