package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of setting the user's email.
 */
public interface SetUserEmailCallback {
    void done(Integer responseCode);
}
