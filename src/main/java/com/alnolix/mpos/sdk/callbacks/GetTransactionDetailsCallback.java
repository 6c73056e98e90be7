package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.TransactionHistorySummary;

/**
 * Receives the result of a request for one transaction's details.
 */
public interface GetTransactionDetailsCallback {
    void done(Integer responseCode, TransactionHistorySummary transaction);
}
