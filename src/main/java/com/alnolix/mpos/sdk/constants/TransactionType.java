package com.alnolix.mpos.sdk.constants;

/**
 * Type of a transaction request. Requests carry it by name() in their parcels.
 */
public enum TransactionType {
    CashSale,
    CashRefund,
    CreditSale,
    CreditSaleAdjust,
    CreditAuth,
    CreditAuthAdjust,
    CreditAuthComplete,
    CreditForceSale,
    CreditRefund,
    CreditBalanceInquiry,
    DebitSale,
    DebitRefund,
    DebitBalanceInquiry,
    TokenEnrollment,
    Unknown,
}
