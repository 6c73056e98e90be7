package com.alnolix.mpos.sdk.constants;

/**
 * Channel a transaction in the history came through, a filter of TransactionQuery.
 */
public enum PaymentSource {
}
