package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of setting the email receipt info.
 */
public interface SetEmailReceiptInfoCallback {
    void done(Integer responseCode);
}
