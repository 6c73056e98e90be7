package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of a transaction or stored transaction update.
 */
public interface UpdateTransactionCallback {
    void done(Integer responseCode);
}
