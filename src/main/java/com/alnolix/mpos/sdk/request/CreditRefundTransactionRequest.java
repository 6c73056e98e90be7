package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * Refund of an earlier sale, identified by its transaction ID, without a card. The type is always
 * CreditRefund. Like the debit refund, it holds its own amount because the BaseTransactionRequest
 * constructor takes none.
 */
public class CreditRefundTransactionRequest extends BaseTransactionRequest {

    private final String originalSaleTransactionId;
    private final Amount amount;

    public CreditRefundTransactionRequest(String originalSaleTransactionId, Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference) {
        super(TransactionType.CreditRefund, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference);
        this.originalSaleTransactionId = originalSaleTransactionId;
        this.amount = amount;
    }

    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }

    public Amount getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields, then the ID, then the amount. The Parcel constructor reads in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.originalSaleTransactionId);
        dest.writeParcelable(this.amount, flags);
    }

    protected CreditRefundTransactionRequest(Parcel in) {
        super(in);
        this.originalSaleTransactionId = in.readString();
        this.amount = in.readParcelable(Amount.class.getClassLoader());
    }

    public static final Parcelable.Creator<CreditRefundTransactionRequest> CREATOR = new Parcelable.Creator<CreditRefundTransactionRequest>() {
        @Override
        public CreditRefundTransactionRequest createFromParcel(Parcel in) {
            return new CreditRefundTransactionRequest(in);
        }

        @Override
        public CreditRefundTransactionRequest[] newArray(int size) {
            return new CreditRefundTransactionRequest[size];
        }
    };
}
