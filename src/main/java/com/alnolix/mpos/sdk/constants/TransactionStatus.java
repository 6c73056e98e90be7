package com.alnolix.mpos.sdk.constants;

/**
 * State of a transaction in the history, a filter of TransactionQuery.
 */
public enum TransactionStatus {
}
