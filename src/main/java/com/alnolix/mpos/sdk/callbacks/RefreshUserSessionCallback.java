package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a session refresh.
 */
public interface RefreshUserSessionCallback {
    void done(Integer responseCode);
}
