package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.data.TransactionHistorySummary;
import java.util.List;

/**
 * Receives the result of an invoice history request.
 */
public interface GetInvoiceHistoryCallback {
    void done(Integer responseCode, List<TransactionHistorySummary> invoices);
}
