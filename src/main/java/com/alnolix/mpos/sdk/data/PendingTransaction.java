package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.ReversalReason;
import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Java Bean containing information about a Pending Transaction.
 */
public class PendingTransaction {

    /* Attributes */

    private final String clientTransactionId;
    /**
     * Amounts are boxed Integers returned without unboxing, so any of them may be null.
     */
    private final Integer totalAmount;
    private final Integer subtotalAmount;
    private final Integer tipAmount;
    private final Integer taxAmount;
    private final Integer discountAmount;
    private final String currency;
    private final String discountDescription;
    private final POSEntryMode posEntryMode;
    private final TransactionType transactionType;
    private final String createdTime;
    private final ReversalReason reversalReason;
    private final Integer surchargeAmount;


    /* Constructors */

    /**
     * Constructs an object containing information about a Pending Transaction, with a zero surcharge amount.
     *
     * @param clientTransactionId The Transaction ID.
     * @param totalAmount         The Total amount.
     * @param subtotalAmount      The Subtotal amount.
     * @param tipAmount           The Tip amount.
     * @param taxAmount           The Tax amount.
     * @param discountAmount      The Discount amount.
     * @param currency            The Currency in which the totalAmount is.
     * @param discountDescription The Description of the applied discount.
     * @param posEntryMode        The Input Mode of the scanned card.
     * @param transactionType     The Transaction Type.
     * @param createdTime         The creation time of the transaction.
     * @param reversalReason      The Reason for which the transaction was reversed.
     */
    public PendingTransaction(String clientTransactionId, Integer totalAmount, Integer subtotalAmount, Integer tipAmount, Integer taxAmount, Integer discountAmount, String currency, String discountDescription, POSEntryMode posEntryMode, TransactionType transactionType, String createdTime, ReversalReason reversalReason) {
        // This constructor always sets surchargeAmount to 0. Use the other constructor to carry a
        // surcharge.
        this.clientTransactionId = clientTransactionId;
        this.totalAmount = totalAmount;
        this.subtotalAmount = subtotalAmount;
        this.tipAmount = tipAmount;
        this.taxAmount = taxAmount;
        this.discountAmount = discountAmount;
        this.currency = currency;
        this.discountDescription = discountDescription;
        this.posEntryMode = posEntryMode;
        this.transactionType = transactionType;
        this.createdTime = createdTime;
        this.reversalReason = reversalReason;
        this.surchargeAmount = 0;
    }


    /**
     * Constructs an object containing information about a Pending Transaction.
     *
     * @param clientTransactionId The Transaction ID.
     * @param totalAmount         The Total amount.
     * @param subtotalAmount      The Subtotal amount.
     * @param tipAmount           The Tip amount.
     * @param taxAmount           The Tax amount.
     * @param discountAmount      The Discount amount.
     * @param surchargeAmount         The Surcharge amount.
     * @param currency            The Currency in which the totalAmount is.
     * @param discountDescription The Description of the applied discount.
     * @param posEntryMode        The Input Mode of the scanned card.
     * @param transactionType     The Transaction Type.
     * @param createdTime         The creation time of the transaction.
     * @param reversalReason      The Reason for which the transaction was reversed.
     */
    public PendingTransaction(String clientTransactionId, Integer totalAmount, Integer subtotalAmount, Integer tipAmount, Integer taxAmount, Integer discountAmount, Integer surchargeAmount, String currency, String discountDescription, POSEntryMode posEntryMode, TransactionType transactionType, String createdTime, ReversalReason reversalReason) {
        // surchargeAmount comes between discountAmount and currency here, although it is last in
        // the field list. The six amounts in a row are all Integer, so a misplaced argument still
        // compiles. Note that tip comes before tax here, while Amount's constructor takes tax
        // first.
        this.clientTransactionId = clientTransactionId;
        this.totalAmount = totalAmount;
        this.subtotalAmount = subtotalAmount;
        this.tipAmount = tipAmount;
        this.taxAmount = taxAmount;
        this.discountAmount = discountAmount;
        this.currency = currency;
        this.discountDescription = discountDescription;
        this.posEntryMode = posEntryMode;
        this.transactionType = transactionType;
        this.createdTime = createdTime;
        this.reversalReason = reversalReason;
        this.surchargeAmount = surchargeAmount;
    }
    /* Getters */

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    public Integer getSubtotalAmount() {
        return subtotalAmount;
    }

    public Integer getTipAmount() {
        return tipAmount;
    }

    public Integer getTaxAmount() {
        return taxAmount;
    }

    public Integer getDiscountAmount() {
        return discountAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDiscountDescription() {
        return discountDescription;
    }

    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * createdTime is kept as the string given; no format is checked here.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    public ReversalReason getReversalReason() {
        return reversalReason;
    }

    /**
     * Never null when built through the first constructor, but may be null through the second.
     */
    public Integer getSurchargeAmount() {
        return surchargeAmount;
    }

    @Override
    public String toString() {
        return "PendingTransaction{" +
                "clientTransactionId=" + clientTransactionId +
                ", totalAmount=" + totalAmount +
                ", subtotalAmount=" + subtotalAmount +
                ", tipAmount=" + tipAmount +
                ", taxAmount=" + taxAmount +
                ", discountAmount=" + discountAmount +
                ", surchargeAmount=" + surchargeAmount +
                ", currency=" + currency +
                ", discountDescription=" + discountDescription +
                ", posEntryMode=" + posEntryMode +
                ", transactionType=" + transactionType +
                ", createdTime=" + createdTime +
                ", reversalReason=" + reversalReason +
                '}';
    }
}
