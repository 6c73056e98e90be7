package com.alnolix.mpos.sdk.callbacks;

/**
 * Receives the result of attaching a receipt email to a stored transaction.
 */
public interface StoreReceiptForStoredTransactionCallback {
    void done(Integer responseCode);
}
