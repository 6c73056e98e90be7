package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of the reader's idle shutdown timeout configuration.
 */
public interface ConfigureIdleShutdownTimeoutCallback {
    void done(Integer responseCode);
}
