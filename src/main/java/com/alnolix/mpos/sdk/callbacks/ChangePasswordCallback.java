package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a password change.
 */
public interface ChangePasswordCallback {
    void done(Integer responseCode);
}
