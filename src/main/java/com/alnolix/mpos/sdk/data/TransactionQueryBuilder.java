/*
 * Gathers optional filters for a transaction history search through chained setters, then builds a
 * TransactionQuery from them in createQueryCriteria. Each setter stores its argument as given and
 * returns this same builder, so calls can be chained in any order. A filter that is never set
 * stays null and is passed on as null. The only rule the builder applies itself is that a set
 * pastDays overrides any start and end dates.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.PaymentSource;
import com.alnolix.mpos.sdk.constants.TransactionStatus;
import com.alnolix.mpos.sdk.constants.TransactionType;

import java.util.List;

/**
 * The builder is mutable and is not reset after building, so a second createQueryCriteria call
 * sees every value set so far, including dates already cleared by an earlier call.
 */
public class TransactionQueryBuilder {
    private List<TransactionType> transactionTypes;
    /**
     * Takes priority over startDate and endDate; see createQueryCriteria.
     */
    private Integer pastDays;
    private Integer pageSize;
    private Integer pageNumber;
    private String startDate;
    private String endDate;
    private String clerkId;
    private String invoiceId;
    private String transactionId;
    private String transactionGuid;
    private String customerName;
    private String cardholderName;
    private String customerEmail;
    /**
     * Amounts are whole cents, so 12.34 in currency units is set as 1234.
     */
    private Integer authAmountInCents;
    private String lastFourDigitsOfCard;
    private Integer invoiceAmountInCents;
    private String transactionNote;
    /**
     * Every list field holds the caller's own list reference, not a copy, so later changes the
     * caller makes to that list are visible here.
     */
    private List<CardType> cardTypes;
    private String merchantInvoiceId;
    private String transactedBy;
    private String authCode;
    private List<TransactionStatus> transactionStatuses;
    /**
     * Filled by includeOptionalFields rather than by a set-prefixed method.
     */
    private List<TransactionQuery.OptionalTransactionHistoryField> optionalFields;
    private List<PaymentSource> paymentSources;

    public TransactionQueryBuilder setTransactionTypes(List<TransactionType> transactionTypes) {
        this.transactionTypes = transactionTypes;
        return this;
    }

    public TransactionQueryBuilder setPastDays(Integer pastDays) {
        this.pastDays = pastDays;
        return this;
    }

    public TransactionQueryBuilder setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public TransactionQueryBuilder setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public TransactionQueryBuilder setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public TransactionQueryBuilder setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
        return this;
    }

    public TransactionQueryBuilder setClerkId(String clerkId) {
        this.clerkId = clerkId;
        return this;
    }

    public TransactionQueryBuilder setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
        return this;
    }

    public TransactionQueryBuilder setTransactionStatuses(List<TransactionStatus> transactionStatuses) {
        this.transactionStatuses = transactionStatuses;
        return this;
    }

    public TransactionQueryBuilder includeOptionalFields(List<TransactionQuery.OptionalTransactionHistoryField> optionalFields) {
        this.optionalFields = optionalFields;
        return this;
    }

    /**
     * The parameter is spelled transactionID, but it fills the transactionId field.
     */
    public TransactionQueryBuilder setTransactionID(String transactionID) {
        this.transactionId = transactionID;
        return this;
    }

    public TransactionQueryBuilder setTransactionGuid(String transactionGuid) {
        this.transactionGuid = transactionGuid;
        return this;
    }

    public TransactionQueryBuilder setCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public TransactionQueryBuilder setCardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
        return this;
    }

    public TransactionQueryBuilder setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
        return this;
    }

    public TransactionQueryBuilder setAuthAmountInCents(Integer authAmountInCents) {
        this.authAmountInCents = authAmountInCents;
        return this;
    }

    public TransactionQueryBuilder setLastFourDigitsOfCard(String lastFourDigitsOfCard) {
        this.lastFourDigitsOfCard = lastFourDigitsOfCard;
        return this;
    }

    public TransactionQueryBuilder setInvoiceAmountInCents(Integer invoiceAmountInCents) {
        this.invoiceAmountInCents = invoiceAmountInCents;
        return this;
    }

    public TransactionQueryBuilder setTransactionNote(String transactionNote) {
        this.transactionNote = transactionNote;
        return this;
    }

    public TransactionQueryBuilder setCardTypes(List<CardType> cardTypes) {
        this.cardTypes = cardTypes;
        return this;
    }

    public TransactionQueryBuilder setMerchantInvoiceId(String merchantInvoiceId) {
        this.merchantInvoiceId = merchantInvoiceId;
        return this;
    }

    public TransactionQueryBuilder setTransactedBy(String transactedBy) {
        this.transactedBy = transactedBy;
        return this;
    }

    public TransactionQueryBuilder setAuthCode(String authCode) {
        this.authCode = authCode;
        return this;
    }

    public TransactionQueryBuilder setPaymentSources(List<PaymentSource> paymentSources) {
        this.paymentSources = paymentSources;
        return this;
    }

    /**
     * If pastDays is non-null, the date range is dropped. For example, setStartDate("a"),
     * setEndDate("b") and then setPastDays(7) gives a query with pastDays 7 and both dates null.
     * The clearing writes to the builder's own fields, so the dates stay lost even if pastDays is
     * later set back to null.
     */
    public TransactionQuery createQueryCriteria() {
        if (pastDays != null) {
            startDate = null;
            endDate = null;
        }

        // The arguments must match the TransactionQuery constructor by position, and they do not
        // follow the field declaration order: transactionStatuses and optionalFields come straight
        // after invoiceId. Most of the parameters are Strings, so swapping two of them would still
        // compile but would send the values to the wrong filters.
        return new TransactionQuery(
                transactionTypes,
                pastDays,
                pageSize,
                pageNumber,
                startDate,
                endDate,
                clerkId,
                invoiceId,
                transactionStatuses,
                optionalFields,
                transactionId,
                transactionGuid,
                customerName,
                cardholderName,
                customerEmail,
                authAmountInCents,
                lastFourDigitsOfCard,
                invoiceAmountInCents,
                transactionNote,
                cardTypes,
                merchantInvoiceId,
                transactedBy,
                authCode,
                paymentSources);
    }
}
