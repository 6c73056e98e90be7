package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a forgotten password request.
 */
public interface ForgotPasswordCallback {
    void done(Integer responseCode);
}
