package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.TransactionHistorySummary;
import java.util.List;

/**
 * Receives the result of a transaction history request.
 */
public interface GetTransactionHistoryCallback {
    void done(Integer responseCode, List<TransactionHistorySummary> transactions);
}
