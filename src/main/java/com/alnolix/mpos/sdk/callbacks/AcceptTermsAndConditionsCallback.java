package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of accepting the terms and conditions.
 */
public interface AcceptTermsAndConditionsCallback {
    void done(Integer responseCode);
}
