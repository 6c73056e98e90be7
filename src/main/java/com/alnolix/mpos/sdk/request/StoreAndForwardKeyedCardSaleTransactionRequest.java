/*
 * Builds a store-and-forward request for a key-entered card sale, sent up as
 * TransactionType.CreditSale. Seven public constructors form a chain, each passing defaults to a
 * longer one, until the fourteen-argument constructor hands the sale fields to
 * BaseSaleTransactionRequest. That constructor also stores three fields of its own: a
 * CVV-requested flag, an AVS-requested flag and an optional UCI format. The chain's defaults are
 * AVS false, CVV true and format null, for any of these the caller does not pass. The three fields
 * are appended to the sale parcel layout.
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
 * Store and forward request for key entered sales.
 */
public class StoreAndForwardKeyedCardSaleTransactionRequest extends BaseSaleTransactionRequest {

    /**
     * Constructors that do not take this flag set it to true. Only the thirteen- and
     * fourteen-argument constructors let the caller choose it, including null.
     */
    private Boolean cardCVVRequested;
    /**
     * Constructors that do not take this flag set it to false. The twelve-argument constructor is
     * the shortest one that accepts it.
     */
    private Boolean cardAVSRequested;
    /**
     * Null unless the fourteen-argument constructor is called with a format.
     */
    private UCIFormat uciFormat;

    public StoreAndForwardKeyedCardSaleTransactionRequest(Amount amount, Boolean isCompleted) {
        // Trace of the chain from here: null products, coordinates and group ID; then a null clerk
        // ID; then null notes, invoice ID, receipt flag and custom reference; then AVS false and
        // CVV true; then a null format.
        this(amount, null, null, null, null, isCompleted);
    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(Amount amount, List<Product> products, String gpsLongitude, String gpsLatitude, String transactionGroupID, Boolean isCompleted) {
        // The longer overloads take clerkID before the GPS coordinates, so it is inserted here as
        // null in third place.
        this(amount, products, null, gpsLongitude, gpsLatitude, transactionGroupID, isCompleted);
    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(Amount amount,
                                                          List<Product> products,
                                                          String clerkID,
                                                          String gpsLongitude,
                                                          String gpsLatitude,
                                                          String transactionGroupID,
                                                          Boolean isCompleted) {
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

    public StoreAndForwardKeyedCardSaleTransactionRequest(Amount amount,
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
        // This step fixes the defaults for the two card-data flags: AVS false, CVV true.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID
                , showNotesAndInvoiceOnReceipt, customReference, isCompleted, false, true);
    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(Amount amount,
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
                                                          Boolean isCardAVSRequested) {
        // Keeps the caller's AVS choice but still defaults CVV to true.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID
                , showNotesAndInvoiceOnReceipt, customReference, isCompleted, isCardAVSRequested, true);
    }

    public StoreAndForwardKeyedCardSaleTransactionRequest(Amount amount,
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
                                                          Boolean isCardAVSRequested,
                                                          Boolean isCardCVVRequested) {
        // Adds the only argument still missing, a null UCI format.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID
                , showNotesAndInvoiceOnReceipt, customReference, isCompleted, isCardAVSRequested, isCardCVVRequested, null);
    }

    /**
     * Constructor that all other constructors delegate to, specifying all possible values
     */
    public StoreAndForwardKeyedCardSaleTransactionRequest(Amount amount,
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
                                                          Boolean isCardAVSRequested,
                                                          Boolean isCardCVVRequested,
                                                          UCIFormat uciFormat) {

        // Every constructor path reaches this call, so each instance carries
        // TransactionType.CreditSale.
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

        // The parameters arrive as AVS then CVV, while the fields are written and read CVV first.
        // Changing only one of those orders would swap the two flags after a round trip.
        this.cardCVVRequested = isCardCVVRequested;
        this.cardAVSRequested = isCardAVSRequested;
        this.uciFormat = uciFormat;
    }

    /**
     * Returns whether or not this transaction is requesting Card CVV data
     */
    public Boolean isCardCVVRequested() {
        // Returns the boxed value as stored. A caller that unboxes it gets a NullPointerException
        // if null was passed to a constructor that takes this flag.
        return cardCVVRequested;
    }

    /**
     * Returns whether or not this transaction is requesting AVS (Address Verification System)
     */
    public Boolean isCardAVSRequested() {
        // As with the CVV flag, this is null only if the caller passed null for it.
        return cardAVSRequested;
    }

    /**
     * Returns the uci format
     */
    public UCIFormat getUCIFormat() {
        // Null unless the fourteen-argument constructor received a format.
        return uciFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The CVV and AVS flags and the format are appended after every parent field. writeValue
        // keeps a null flag null, and a null format is written as a null string.
        dest.writeValue(cardCVVRequested);
        dest.writeValue(cardAVSRequested);
        dest.writeString(uciFormat == null ? null : uciFormat.name());
    }

    /**
     * Required by Parcelable so this concrete class, with its three extra fields, can be rebuilt
     * from a parcel.
     */
    public static final Parcelable.Creator<StoreAndForwardKeyedCardSaleTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardKeyedCardSaleTransactionRequest>() {
        @Override
        public StoreAndForwardKeyedCardSaleTransactionRequest createFromParcel(Parcel source) {
            return new StoreAndForwardKeyedCardSaleTransactionRequest(source);
        }

        @Override
        public StoreAndForwardKeyedCardSaleTransactionRequest[] newArray(int size) {
            return new StoreAndForwardKeyedCardSaleTransactionRequest[size];
        }
    };

    /**
     * Parent fields are read first through super(in), then the flags and the format, in the same
     * order writeToParcel uses.
     */
    protected StoreAndForwardKeyedCardSaleTransactionRequest(Parcel in) {
        super(in);
        // The Boolean class loader is passed to readValue so that flags written as null come back
        // as null.
        cardCVVRequested = (Boolean) in.readValue(Boolean.class.getClassLoader());
        cardAVSRequested = (Boolean) in.readValue(Boolean.class.getClassLoader());

        String uciFormatName = in.readString();
        // A non-null name must match a UCIFormat constant, or valueOf throws
        // IllegalArgumentException.
        uciFormat = uciFormatName == null ? null : UCIFormat.valueOf(uciFormatName);
    }
}
