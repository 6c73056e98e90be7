/*
 * Represents a request that refers back to an earlier sale by originalSaleTransactionId, with the
 * remaining sale fields held by the base class. Each public constructor forwards to a longer one
 * and fills skipped arguments with null or false, until the twelve-argument form hands
 * TransactionType.CreditSale and the shared fields to the base constructor. The ID is the last
 * value written by writeToParcel and the last read by the Parcel constructor, after the base class
 * has handled its own part.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

public class CreditResaleTransactionRequest extends BaseSaleTransactionRequest {

    private final String originalSaleTransactionId;

    /**
     * Only the ID, amount and completed come from the caller; the receipt flag is false and
     * everything else is null.
     */
    public CreditResaleTransactionRequest(String originalSaleTransactionId, Amount amount, boolean completed) {
        this(originalSaleTransactionId, amount, null, null, null, null, null, null, null, false, null, completed);
    }

    /**
     * The clerk ID is left null here.
     */
    public CreditResaleTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> productList, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
        this(originalSaleTransactionId, amount, productList, null, gpsLongitude, gpsLatitude, transactionGroupID);
    }

    /**
     * Fills notes and invoice ID with null and the receipt flag with false.
     */
    public CreditResaleTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
        this(originalSaleTransactionId, amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, false);
    }

    /**
     * Sets customReference to null and completed to false.
     */
    public CreditResaleTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, boolean showNotesAndInvoiceOnReceipt) {
        this(originalSaleTransactionId, amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null, false);
    }

    public CreditResaleTransactionRequest(String originalSaleTransactionId, Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, boolean showNotesAndInvoiceOnReceipt, String customReference,boolean completed) {
        // The type is fixed to CreditSale; Java requires the base constructor to run first, so the
        // ID is stored only afterwards.
        super(TransactionType.CreditSale, amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, completed);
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
        dest.writeString(this.originalSaleTransactionId);
    }

    /**
     * Must read in the order writeToParcel wrote: the base fields through super(in), then the ID.
     */
    protected CreditResaleTransactionRequest(Parcel in) {
        super(in);
        this.originalSaleTransactionId = in.readString();
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor above.
     */
    public static final Parcelable.Creator<CreditResaleTransactionRequest> CREATOR = new Parcelable.Creator<CreditResaleTransactionRequest>() {
        @Override
        public CreditResaleTransactionRequest createFromParcel(Parcel in) {
            return new CreditResaleTransactionRequest(in);
        }

        @Override
        public CreditResaleTransactionRequest[] newArray(int size) {
            return new CreditResaleTransactionRequest[size];
        }
    };
}
