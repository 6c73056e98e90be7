package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of deleting a stored transaction.
 */
public interface DeleteStoredTransactionCallback {
    void done(Integer responseCode);
}
