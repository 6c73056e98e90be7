package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

/**
 * Refund of an amount to a credit card, with an optional token request. The type is always
 * CreditRefund. The amount is held here, not in the base class, because the base constructor takes
 * no amount.
 */
public class CreditCardRefundTransactionRequest extends TokenizableRefundTransactionRequest {

    /**
     * Final, and set exactly once: by the full constructor or from the parcel.
     */
    private final Amount amount;
    /**
     * Null unless the longest constructor is given a format. Every shorter one leaves it null.
     */
    private UCIFormat uciFormat;

    /**
     * Internal Constructor
     * @param amount the amount to be refunded.
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     */
    public CreditCardRefundTransactionRequest(Amount amount,
                                              String gpsLongitude,
                                              String gpsLatitude){
        // Clerk ID null.
        this(amount,
             null,
             gpsLongitude,
             gpsLatitude);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be refunded.
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     */
    public CreditCardRefundTransactionRequest(Amount amount,
                                              String optionalClerkId,
                                              String gpsLongitude,
                                              String gpsLatitude) {
         // Notes, invoice ID and the receipt flag become null.
         this(amount,
              optionalClerkId,
              gpsLongitude,
              gpsLatitude,
              null,
              null,
              null);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be refunded.
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     * @param optionalTransactionNotes the optional free text field, the caller can leave notes on the transaction.
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalShowNotesAndInvoiceOnReceipt the optional flag indicating whether to display the Transaction Notes and/or MerchantInvoiceID on the printed receipt for this transaction
     */
    public CreditCardRefundTransactionRequest(Amount amount,
                                              String optionalClerkId,
                                              String gpsLongitude,
                                              String gpsLatitude,
                                              String optionalTransactionNotes,
                                              String optionalMerchantInvoiceID,
                                              Boolean optionalShowNotesAndInvoiceOnReceipt) {
        // customReference null.
        this(amount,
             optionalClerkId,
             gpsLongitude,
             gpsLatitude,
             optionalTransactionNotes,
             optionalMerchantInvoiceID,
             optionalShowNotesAndInvoiceOnReceipt,
             null);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be refunded.
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     * @param optionalTransactionNotes the optional free text field, the caller can leave notes on the transaction.
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalShowNotesAndInvoiceOnReceipt the optional flag indicating whether to display the Transaction Notes and/or MerchantInvoiceID on the printed receipt for this transaction
     * @param optionalCustomReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     */
    public CreditCardRefundTransactionRequest(Amount amount,
                                              String optionalClerkId,
                                              String gpsLongitude,
                                              String gpsLatitude,
                                              String optionalTransactionNotes,
                                              String optionalMerchantInvoiceID,
                                              Boolean optionalShowNotesAndInvoiceOnReceipt,
                                              String optionalCustomReference) {
        // No token request parameters.
        this(amount,
             optionalClerkId,
             gpsLongitude,
             gpsLatitude,
             optionalTransactionNotes,
             optionalMerchantInvoiceID,
             optionalShowNotesAndInvoiceOnReceipt,
             optionalCustomReference,
             null);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be refunded.
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     * @param optionalTransactionNotes the optional free text field, the caller can leave notes on the transaction.
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalShowNotesAndInvoiceOnReceipt the optional flag indicating whether to display the Transaction Notes and/or MerchantInvoiceID on the printed receipt for this transaction
     * @param optionalCustomReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     * @param optionalTokenRequestParameters the optional parameters for the transaction request.
     */
    public CreditCardRefundTransactionRequest(Amount amount,
                                              String optionalClerkId,
                                              String gpsLongitude,
                                              String gpsLatitude,
                                              String optionalTransactionNotes,
                                              String optionalMerchantInvoiceID,
                                              Boolean optionalShowNotesAndInvoiceOnReceipt,
                                              String optionalCustomReference,
                                              TokenRequestParameters optionalTokenRequestParameters) {
        // Leaves the UCI format null, unlike the balance inquiry, which defaults to Unknown.
        this(amount, optionalClerkId, gpsLongitude, gpsLatitude, optionalTransactionNotes, optionalMerchantInvoiceID,
                optionalShowNotesAndInvoiceOnReceipt, optionalCustomReference, optionalTokenRequestParameters, null);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be refunded.
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     * @param optionalTransactionNotes the optional free text field, the caller can leave notes on the transaction.
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalShowNotesAndInvoiceOnReceipt the optional flag indicating whether to display the Transaction Notes and/or MerchantInvoiceID on the printed receipt for this transaction
     * @param optionalCustomReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     * @param optionalTokenRequestParameters the optional parameters for the transaction request.
     * @param uciFormat the format for Unique Card Identifier
     */
    public CreditCardRefundTransactionRequest(Amount amount,
                                              String optionalClerkId,
                                              String gpsLongitude,
                                              String gpsLatitude,
                                              String optionalTransactionNotes,
                                              String optionalMerchantInvoiceID,
                                              Boolean optionalShowNotesAndInvoiceOnReceipt,
                                              String optionalCustomReference,
                                              TokenRequestParameters optionalTokenRequestParameters,
                                              UCIFormat uciFormat) {
        // Every constructor ends here. The base call takes no amount, so this class keeps the
        // amount and must parcel it itself.
        super(TransactionType.CreditRefund,
              optionalClerkId,
              gpsLongitude,
              gpsLatitude,
              optionalTransactionNotes,
              optionalMerchantInvoiceID,
              optionalShowNotesAndInvoiceOnReceipt,
              optionalCustomReference,
              optionalTokenRequestParameters);
        this.amount = amount;
        this.uciFormat = uciFormat;
    }

    // ------------------------ Getter's ------------------------

    public Amount getAmount() {
        return amount;
    }

    /**
     * @return the uciFormat enum, by this method.
     */
    public UCIFormat getUCIFormat() { return this.uciFormat; }


    // ------------------------ Parcelable's ------------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields first, then the amount, then the format. The Parcel constructor reads them
        // in the same order.
        super.writeToParcel(dest, flags);
        // writeParcelable accepts null, which reads back as null.
        dest.writeParcelable(this.amount, flags);
        // the shorter constructors leave the format null
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected CreditCardRefundTransactionRequest(Parcel in) {
        super(in);
        // Passing the Amount class loader lets the parcel find the amount's Parcelable class when
        // reading.
        this.amount = in.readParcelable(Amount.class.getClassLoader());
        String uciFormatName = in.readString();
        // A null name stands for a null format. Otherwise valueOf needs the exact constant name
        // written by writeToParcel.
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * Android uses this CREATOR so that the parcel comes back as a refund request, amount and
     * format included.
     */
    public static final Parcelable.Creator<CreditCardRefundTransactionRequest> CREATOR = new Parcelable.Creator<CreditCardRefundTransactionRequest>() {
        @Override
        public CreditCardRefundTransactionRequest createFromParcel(Parcel source) {
            return new CreditCardRefundTransactionRequest(source);
        }

        @Override
        public CreditCardRefundTransactionRequest[] newArray(int size) {
            return new CreditCardRefundTransactionRequest[size];
        }
    };
}
