package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.PendingTransaction;
import java.util.List;

/**
 * Receives the result of a request for the pending transactions.
 */
public interface GetPendingTransactionsCallback {
    void done(Integer responseCode, List<PendingTransaction> pendingTransactions);
}
