package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of the user's log off.
 */
public interface LogoffCallback {
    void done(Integer responseCode);
}
