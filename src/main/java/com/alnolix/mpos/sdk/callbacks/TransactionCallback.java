package com.alnolix.mpos.sdk.callbacks;

import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import java.util.List;

/**
 * Receives the result of a transaction: its progress codes, the card application choice and the final response.
 */
public interface TransactionCallback {
    void updateProgress(Integer progressCode, String extraMessage);

    void applicationSelection(List<ApplicationIdentifier> applicationIdentifiers, ApplicationSelectionCallback applicationSelectionCallback);

    void done(Integer responseCode, TransactionResponse transactionResponse);
}
