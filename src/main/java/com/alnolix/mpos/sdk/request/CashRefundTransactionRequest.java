package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;

/**
 * Refund of an amount in cash, optionally tied to the earlier sale it refunds. The type is always
 * CashRefund.
 */
public class CashRefundTransactionRequest extends BaseTransactionRequest {

    private final Amount amount;
    /**
     * Null when the refund is not tied to an earlier sale.
     */
    private final String originalSaleTransactionId;

    public CashRefundTransactionRequest(Amount amount, String originalSaleTransactionId, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference) {
        super(TransactionType.CashRefund, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference);
        this.amount = amount;
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    public Amount getAmount() {
        return amount;
    }

    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields, then the amount, then the ID. The Parcel constructor reads in the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.amount, flags);
        dest.writeString(this.originalSaleTransactionId);
    }

    protected CashRefundTransactionRequest(Parcel in) {
        super(in);
        this.amount = in.readParcelable(Amount.class.getClassLoader());
        this.originalSaleTransactionId = in.readString();
    }

    public static final Parcelable.Creator<CashRefundTransactionRequest> CREATOR = new Parcelable.Creator<CashRefundTransactionRequest>() {
        @Override
        public CashRefundTransactionRequest createFromParcel(Parcel in) {
            return new CashRefundTransactionRequest(in);
        }

        @Override
        public CashRefundTransactionRequest[] newArray(int size) {
            return new CashRefundTransactionRequest[size];
        }
    };
}
