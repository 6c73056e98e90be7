package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of the reversal of pending transactions.
 */
public interface ReversePendingTransactionCallback {
    void done(Integer responseCode);
}
