/*
 * Builds the request for a credit force sale. The shared sale fields go to the base class, and
 * this class keeps an authorization code, a system trace audit number and a UCIFormat. The public
 * constructors form a chain: each fills one more trailing argument with a default until the
 * fullest one calls the base constructor with TransactionType.CreditForceSale. writeToParcel
 * flattens the object into an Android Parcel, and the protected Parcel constructor rebuilds it
 * through CREATOR; both handle this class's three fields after the base fields, in the same order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

public class CreditForceSaleTransactionRequest extends BaseSaleTransactionRequest {

    private final String authorizationCode;
    /**
     * Boxed so it may be null; writeValue and readValue carry that null through the parcel, which
     * writeInt and readInt could not.
     */
    private final Integer systemTraceAuditNumber;
    /**
     * Holds Unknown when any shorter constructor is used; otherwise it holds what the caller
     * passed to the fullest one, null included.
     */
    private UCIFormat uciFormat;

    /**
     * Shortest form: notes, invoice ID and receipt flag become null, and the chain then adds a
     * null customReference, completed false and the Unknown format.
     */
    public CreditForceSaleTransactionRequest(Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber){
        this(amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber,
                null, null, null);
    }

    public CreditForceSaleTransactionRequest(Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber,
                                             String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt) {
        this(amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber,
                transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null);
    }

    /**
     * Supplies completed as false, so requests from this or either shorter constructor hand false
     * to the base class.
     */
    public CreditForceSaleTransactionRequest(Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber,
                                             String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference) {
        this(amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber,
                transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, false);
    }

    /**
     * Defaults uciFormat to UCIFormat.Unknown.
     */
    public CreditForceSaleTransactionRequest(Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber,
                                             String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference,Boolean completed) {
        // All three shorter public constructors end here, so only the fullest constructor lets a
        // caller choose the format or pass null.
        this(amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber,
                transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, completed, UCIFormat.Unknown);
    }

    public CreditForceSaleTransactionRequest(Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber,
                                             String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference,Boolean completed,UCIFormat uciFormat) {

        // The transaction type is fixed rather than taken from the caller; the base class receives
        // every shared field, and this class then stores only its own three.
        super(TransactionType.CreditForceSale, amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID,
                transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, completed);

        this.authorizationCode = authorizationCode;
        this.systemTraceAuditNumber = systemTraceAuditNumber;
        this.uciFormat = uciFormat;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public Integer getSystemTraceAuditNumber() {
        return systemTraceAuditNumber;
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
        // Base fields go first because the Parcel constructor calls super(in) before reading its
        // own; if the two orders differ, each later field is read from the wrong position.
        super.writeToParcel(dest, flags);
        dest.writeString(this.authorizationCode);
        dest.writeValue(this.systemTraceAuditNumber);
        // Stored by enum constant name, a null format as a null string. The Parcel constructor
        // turns it back with valueOf, so the reading side needs a constant with the same name.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected CreditForceSaleTransactionRequest(Parcel in) {
        super(in);
        this.authorizationCode = in.readString();
        this.systemTraceAuditNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        String uciFormatName = in.readString();
        // A name with no matching constant makes valueOf throw IllegalArgumentException instead of
        // giving null.
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * The framework rebuilds instances through this; createFromParcel delegates to the protected
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<CreditForceSaleTransactionRequest> CREATOR = new Parcelable.Creator<CreditForceSaleTransactionRequest>() {
        @Override
        public CreditForceSaleTransactionRequest createFromParcel(Parcel in) {
            return new CreditForceSaleTransactionRequest(in);
        }

        @Override
        public CreditForceSaleTransactionRequest[] newArray(int size) {
            return new CreditForceSaleTransactionRequest[size];
        }
    };
}
