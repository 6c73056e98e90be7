package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of an email receipt request.
 */
public interface EmailReceiptCallback {
    void done(Integer responseCode);
}
