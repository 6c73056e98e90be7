package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.StoredTransactionSummary;
import java.util.List;

/**
 * Receives the result of a request for the stored transactions.
 */
public interface GetStoredTransactionsCallback {
    void done(Integer responseCode, List<StoredTransactionSummary> storedTransactions);
}
