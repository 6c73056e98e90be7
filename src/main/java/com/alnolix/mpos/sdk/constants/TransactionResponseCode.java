package com.alnolix.mpos.sdk.constants;

/**
 * Outcome of a processed transaction.
 */
public enum TransactionResponseCode {
    Approved,
    Declined,
    Unknown,
}
