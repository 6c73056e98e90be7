package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of the reader's beep configuration.
 */
public interface ConfigureBeepCallback {
    void done(Integer responseCode);
}
