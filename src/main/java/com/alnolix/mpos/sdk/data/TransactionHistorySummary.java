/*
 * Immutable record of one past transaction for display. The constructor takes all 25 values
 * positionally and stores them in final fields, the getters return them unchanged, and toString
 * renders every field on one line. Nothing is validated, parsed or defaulted here, so any value,
 * null included, comes back exactly as it was passed. Unlike the token parameter classes, it has
 * no Parcelable support.
 */
package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.PaymentSource;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionStatus;
import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * A lightweight way to display historical transaction
 */
public class TransactionHistorySummary {
    private final TransactionType transactionType;
    private final POSEntryMode posEntryMode;
    private final TransactionResponseCode transactionResponseCode;
    private final TransactionStatus transactionStatus;
    private final CardType cardType;
    /**
     * amount is an Amount object while approvedAmount is a bare Integer. The two are stored
     * separately, and nothing here relates one to the other.
     */
    private final Amount amount;
    private final Integer approvedAmount;
    private final String clerkId;
    private final String invoiceId;
    private final String merchantInvoiceId;
    /**
     * transactionId, clientTransactionId, originalTransactionId and transactionGUID are
     * independent values; none is derived from or checked against another here.
     */
    private final String transactionId;
    private final String clientTransactionId;
    private final String originalTransactionId;
    private final String clerkDisplay;
    /**
     * Stored exactly as received; this class applies no masking of its own.
     */
    private final String redactedCardNumber;
    private final String transactionNote;
    /**
     * Timestamps and their time zones are separate strings for three sources: processor, device
     * and payment service. They are neither parsed nor combined here, so a caller comparing times
     * across sources must pair each timestamp with its own zone.
     */
    private final String processorTimestamp;
    private final String processorTimezone;
    private final String deviceTimestamp;
    private final String deviceTimezone;
    private final String paymentServiceTimestamp;
    private final String paymentServiceTimezone;
    /**
     * Nested token result. Its own toString is multi-line, so a summary holding one prints across
     * several lines.
     */
    private final TokenResponseParameters tokenResponse;
    private final String transactionGUID;
    private final PaymentSource paymentSource;

    /**
     * All parameters are positional, and many neighbours share the String type, so two passed in
     * the wrong order still compile and silently swap fields. When adding a field, keep the
     * parameter list, the assignments and toString in step.
     */
    public TransactionHistorySummary(TransactionType transactionType, POSEntryMode posEntryMode,
                                     TransactionResponseCode transactionResponseCode, TransactionStatus transactionStatus,
                                     CardType cardType, Amount amount, Integer approvedAmount, String clerkId,
                                     String invoiceId, String merchantInvoiceId, String transactionId,
                                     String clientTransactionId, String originalTransactionId, String clerkDisplay,
                                     String redactedCardNumber, String transactionNote, String processorTimestamp,
                                     String processorTimezone, String deviceTimestamp, String deviceTimezone,
                                     String paymentServiceTimestamp, String paymentServiceTimezone,
                                     TokenResponseParameters tokenResponse, String transactionGUID,
                                     PaymentSource paymentSource) {
        this.transactionType = transactionType;
        this.posEntryMode = posEntryMode;
        this.transactionResponseCode = transactionResponseCode;
        this.transactionStatus = transactionStatus;
        this.cardType = cardType;
        this.amount = amount;
        this.approvedAmount = approvedAmount;
        this.clerkId = clerkId;
        this.invoiceId = invoiceId;
        this.merchantInvoiceId = merchantInvoiceId;
        this.transactionId = transactionId;
        this.clientTransactionId = clientTransactionId;
        this.originalTransactionId = originalTransactionId;
        this.clerkDisplay = clerkDisplay;
        this.redactedCardNumber = redactedCardNumber;
        this.transactionNote = transactionNote;
        this.processorTimestamp = processorTimestamp;
        this.processorTimezone = processorTimezone;
        this.deviceTimestamp = deviceTimestamp;
        this.deviceTimezone = deviceTimezone;
        this.paymentServiceTimestamp = paymentServiceTimestamp;
        this.paymentServiceTimezone = paymentServiceTimezone;
        this.tokenResponse = tokenResponse;
        this.transactionGUID = transactionGUID;
        this.paymentSource = paymentSource;
    }

    public TransactionType getTransactionType() {
        return this.transactionType;
    }

    public POSEntryMode getPosEntryMode() {
        return this.posEntryMode;
    }

    public TransactionResponseCode getTransactionResponseCode() {
        return this.transactionResponseCode;
    }

    public TransactionStatus getTransactionStatus() {
        return this.transactionStatus;
    }

    public CardType getCardType() {
        return cardType;
    }

    public Amount getAmount() {
        return this.amount;
    }

    public Integer getApprovedAmount() {
        return this.approvedAmount;
    }

    public String getClerkId() {
        return this.clerkId;
    }

    public String getInvoiceId() {
        return this.invoiceId;
    }

    public String getMerchantInvoiceId() {
        return this.merchantInvoiceId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public String getClientTransactionId() {
        return this.clientTransactionId;
    }

    public String getOriginalTransactionId() {
        return this.originalTransactionId;
    }

    public String getClerkDisplay() {
        return this.clerkDisplay;
    }

    public String getRedactedCardNumber() {
        return this.redactedCardNumber;
    }

    public String getTransactionNote() {
        return this.transactionNote;
    }

    public String getProcessorTimestamp() {
        return this.processorTimestamp;
    }

    public String getProcessorTimezone() {
        return this.processorTimezone;
    }

    public String getDeviceTimestamp() {
        return this.deviceTimestamp;
    }

    public String getDeviceTimezone() {
        return this.deviceTimezone;
    }

    public String getPaymentServiceTimestamp() {
        return this.paymentServiceTimestamp;
    }

    public String getPaymentServiceTimezone() {
        return this.paymentServiceTimezone;
    }

    public TokenResponseParameters getTokenResponse() {
        return tokenResponse;
    }

    public String getTransactionGUID() {
        return transactionGUID;
    }

    public PaymentSource getPaymentSource() {
        return this.paymentSource;
    }

    /**
     * One-line dump of every field in constructor order. Most string fields are wrapped in single
     * quotes, and null prints as the word null, so a missing clerk id shows as clerkId='null'.
     */
    @Override
    public String toString() {
        return "TransactionHistorySummary{" +
                "transactionType=" + transactionType +
                ", posEntryMode=" + posEntryMode +
                ", transactionResponseCode=" + transactionResponseCode +
                ", transactionStatus=" + transactionStatus +
                ", cardType=" + cardType +
                ", amount=" + amount +
                ", approvedAmount=" + approvedAmount +
                ", clerkId='" + clerkId + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", merchantInvoiceId='" + merchantInvoiceId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", clientTransactionId='" + clientTransactionId + '\'' +
                ", originalTransactionId='" + originalTransactionId + '\'' +
                ", clerkDisplay='" + clerkDisplay + '\'' +
                ", redactedCardNumber='" + redactedCardNumber + '\'' +
                ", transactionNote='" + transactionNote + '\'' +
                ", processorTimestamp='" + processorTimestamp + '\'' +
                ", processorTimezone='" + processorTimezone + '\'' +
                ", deviceTimestamp='" + deviceTimestamp + '\'' +
                ", deviceTimezone='" + deviceTimezone + '\'' +
                ", mcmTimestamp='" + paymentServiceTimestamp + '\'' +
                ", mcmTimezone='" + paymentServiceTimezone + '\'' +
                ", tokenResponse='" + tokenResponse + '\'' +
                ", transactionGUID='" + transactionGUID + '\'' +
                ", paymentSource='" + paymentSource + '\'' +
                '}';
    }
}
