/*
 * Builds a capture request for an earlier credit authorization. The constructor fixes the type to
 * CreditAuthComplete and hands the amount, products and other sale fields to
 * BaseSaleTransactionRequest, keeping only the original transaction ID here. writeToParcel and the
 * Parcel constructor must mirror each other, base fields first and the ID last, and CREATOR
 * rebuilds the object through that constructor.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Completes (captures) an earlier credit authorization, identified by the original sale's
 * transaction ID. The type is always CreditAuthComplete.
 */
public class CreditAuthCompleteTransactionRequest extends BaseSaleTransactionRequest {

    /**
     * Transaction ID of the authorization being completed, stored as given; the constructor does
     * not check it for null.
     */
    private final String originalSaleTransactionId;

    public CreditAuthCompleteTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, Boolean completed) {
        super(TransactionType.CreditAuthComplete, amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID,
                transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, completed);
        this.originalSaleTransactionId = originalSaleTransactionId;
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
        // Order is base fields, then the ID. The Parcel constructor must read in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.originalSaleTransactionId);
    }

    protected CreditAuthCompleteTransactionRequest(Parcel in) {
        super(in);
        // This read must come after super(in) has consumed every base field, or it would pick up a
        // base field's value instead of the ID.
        this.originalSaleTransactionId = in.readString();
    }

    public static final Parcelable.Creator<CreditAuthCompleteTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthCompleteTransactionRequest>() {
        @Override
        public CreditAuthCompleteTransactionRequest createFromParcel(Parcel in) {
            return new CreditAuthCompleteTransactionRequest(in);
        }

        @Override
        public CreditAuthCompleteTransactionRequest[] newArray(int size) {
            return new CreditAuthCompleteTransactionRequest[size];
        }
    };
}
