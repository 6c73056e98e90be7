/*
 * Holds a credit sale adjustment that points at the sale it changes through
 * originalSaleTransactionId. The short constructor fills the optional sale fields with null and
 * keeps only the amount, merchant invoice ID and completed from the caller. The long constructor
 * passes TransactionType.CreditSaleAdjust and all shared fields to the base class. Parceling
 * writes and reads the ID after the base fields.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

public class CreditSaleAdjustTransactionRequest extends BaseSaleTransactionRequest {

    private final String originalSaleTransactionId;

    public CreditSaleAdjustTransactionRequest(String originalSaleTransactionId, Amount amount, String merchantInvoiceID, Boolean completed) {
        // showNotesAndInvoiceOnReceipt and customReference are passed as null rather than false;
        // the long constructor accepts this because it takes a boxed Boolean.
        this(originalSaleTransactionId, amount, null, null, null, null, null, null,
                merchantInvoiceID, null, null, completed);
    }

    public CreditSaleAdjustTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, Boolean completed) {
        super(TransactionType.CreditSaleAdjust, amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID,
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
        super.writeToParcel(dest, flags);
        // A null ID round-trips as null through writeString and readString.
        dest.writeString(this.originalSaleTransactionId);
    }

    protected CreditSaleAdjustTransactionRequest(Parcel in) {
        super(in);
        this.originalSaleTransactionId = in.readString();
    }

    /**
     * The framework uses this to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<CreditSaleAdjustTransactionRequest> CREATOR = new Parcelable.Creator<CreditSaleAdjustTransactionRequest>() {
        @Override
        public CreditSaleAdjustTransactionRequest createFromParcel(Parcel in) {
            return new CreditSaleAdjustTransactionRequest(in);
        }

        @Override
        public CreditSaleAdjustTransactionRequest[] newArray(int size) {
            return new CreditSaleAdjustTransactionRequest[size];
        }
    };
}
