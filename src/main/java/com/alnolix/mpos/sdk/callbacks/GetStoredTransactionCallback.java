package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.StoredTransactionSummary;

/**
 * Receives the result of a request for one stored transaction.
 */
public interface GetStoredTransactionCallback {
    void done(Integer responseCode, StoredTransactionSummary storedTransaction);
}
