/*
 * Describes a debit refund. The base class holds the clerk, GPS, notes, invoice, receipt flag and
 * custom reference, while this class adds the refund Amount and a UCIFormat. Each shorter
 * constructor passes null for what it omits, until the nine-argument one calls the base
 * constructor with TransactionType.DebitRefund. writeToParcel appends the amount as a Parcelable
 * and then the format name, and the Parcel constructor reads both back in that order after
 * super(in).
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;

public class DebitCardRefundTransactionRequest extends BaseTransactionRequest {

    /**
     * Stored here because the base constructor call carries no amount; no constructor checks it,
     * so it may be null.
     */
    private final Amount amount;
    private UCIFormat uciFormat;

    public DebitCardRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude) {
        // Notes, invoice ID and receipt flag become null, and the chain then adds a null
        // customReference and a null format.
        this(amount, clerkID, gpsLongitude, gpsLatitude, null, null, null);
    }

    public DebitCardRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt) {
        this(amount, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null);
    }

    public DebitCardRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference) {
        this(amount, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, null);
    }

    public DebitCardRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference,UCIFormat uciFormat) {
        super(TransactionType.DebitRefund, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference);
        this.amount = amount;
        this.uciFormat = uciFormat;
    }

    public Amount getAmount() {
        return amount;
    }

    public UCIFormat getUCIFormat () {
        return uciFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable writes a null amount as null, and readParcelable reads it back as null.
        dest.writeParcelable(this.amount, flags);
        // the shorter constructors leave uciFormat null
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected DebitCardRefundTransactionRequest(Parcel in) {
        super(in);
        // Amount's class loader lets readParcelable find the class name stored with the data.
        this.amount = in.readParcelable(Amount.class.getClassLoader());
        String uciFormatName = in.readString();
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * Rebuilds instances for the framework; newArray only sizes an empty array.
     */
    public static final Parcelable.Creator<DebitCardRefundTransactionRequest> CREATOR = new Parcelable.Creator<DebitCardRefundTransactionRequest>() {
        @Override
        public DebitCardRefundTransactionRequest createFromParcel(Parcel in) {
            return new DebitCardRefundTransactionRequest(in);
        }

        @Override
        public DebitCardRefundTransactionRequest[] newArray(int size) {
            return new DebitCardRefundTransactionRequest[size];
        }
    };
}
