/*
 * Builds a store-and-forward credit sale request. Every public constructor fixes the type to
 * TransactionType.CreditSale and passes through a chain of overloads, filling any argument it does
 * not take with null, until it reaches the twelve-argument constructor. The only field of its own
 * is an optional UCI format. The format is appended after the sale fields in the parcel, as its
 * enum name or a null string, and CREATOR rebuilds instances through the protected Parcel
 * constructor.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Store and forward Credit Sale request.
 */
public class StoreAndForwardCreditSaleTransactionRequest extends BaseSaleTransactionRequest {

    /**
     * May be null, and every constructor except the last leaves it null.
     * TokenEnrollmentTransactionRequest instead defaults it to UCIFormat.Unknown.
     */
    private UCIFormat uciFormat;

    public StoreAndForwardCreditSaleTransactionRequest(Amount amount, Boolean isCompleted) {
        // Passes null for products, both GPS coordinates and the group ID. The clerk ID becomes
        // null at the next step of the chain.
        this(amount, null, null, null, null, isCompleted);
    }

    public StoreAndForwardCreditSaleTransactionRequest(Amount amount, List<Product> products, String gpsLongitude, String gpsLatitude, String transactionGroupID, Boolean isCompleted) {
        // The longer overloads take clerkID before the GPS coordinates, so null is inserted in
        // third place here.
        this(amount, products, null, gpsLongitude, gpsLatitude, transactionGroupID, isCompleted);
    }

    public StoreAndForwardCreditSaleTransactionRequest(Amount amount,
                                                       List<Product> products,
                                                       String clerkID,
                                                       String gpsLongitude,
                                                       String gpsLatitude,
                                                       String transactionGroupID,
                                                       Boolean isCompleted) {
        // Leaves notes, merchant invoice ID, the receipt flag and the custom reference null.
        this(amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID,
                null,
                null,
                null,
                null,
                isCompleted);
    }

    public StoreAndForwardCreditSaleTransactionRequest(Amount amount,
                                                       List<Product> products,
                                                       String clerkID,
                                                       String gpsLongitude,
                                                       String gpsLatitude,
                                                       String transactionGroupID,
                                                       String transactionNotes,
                                                       String merchantInvoiceID,
                                                       Boolean showNotesAndInvoiceOnReceipt,
                                                       String customReference,
                                                       Boolean isCompleted) {
        // Adds a null UCI format as the last argument of the chain.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted, null);
    }

    public StoreAndForwardCreditSaleTransactionRequest(Amount amount,
                                                       List<Product> products,
                                                       String clerkID,
                                                       String gpsLongitude,
                                                       String gpsLatitude,
                                                       String transactionGroupID,
                                                       String transactionNotes,
                                                       String merchantInvoiceID,
                                                       Boolean showNotesAndInvoiceOnReceipt,
                                                       String customReference,
                                                       Boolean isCompleted,
                                                       UCIFormat uciFormat) {
        // Whichever overload the caller used, the type sent up is CreditSale.
        super(TransactionType.CreditSale,
                amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID,
                transactionNotes,
                merchantInvoiceID,
                showNotesAndInvoiceOnReceipt,
                customReference,
                isCompleted);

        this.uciFormat = uciFormat;

    }

    /**
     * Returns the uci format
     */
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the enum name so the Parcel constructor can map it back with valueOf.
        dest.writeString(uciFormat == null ? null : uciFormat.name());
    }

    /**
     * Required by the Parcelable contract so this concrete class, with its extra format field, can
     * be rebuilt from a parcel.
     */
    public static final Parcelable.Creator<StoreAndForwardCreditSaleTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardCreditSaleTransactionRequest>() {
        @Override
        public StoreAndForwardCreditSaleTransactionRequest createFromParcel(Parcel source) {
            return new StoreAndForwardCreditSaleTransactionRequest(source);
        }

        @Override
        public StoreAndForwardCreditSaleTransactionRequest[] newArray(int size) {
            return new StoreAndForwardCreditSaleTransactionRequest[size];
        }
    };

    protected StoreAndForwardCreditSaleTransactionRequest(Parcel in) {
        super(in);

        // Read after all parent fields, the position writeToParcel gives it. A non-null name must
        // match a UCIFormat constant, or valueOf throws.
        String uciFormatName = in.readString();
        uciFormat = uciFormatName == null ? null : UCIFormat.valueOf(uciFormatName);
    }
}
