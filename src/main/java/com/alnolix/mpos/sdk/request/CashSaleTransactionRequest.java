package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Sale request for a cash payment. The transaction type is always CashSale. All state is kept by
 * BaseSaleTransactionRequest, so this class adds no fields of its own.
 */
public class CashSaleTransactionRequest extends BaseSaleTransactionRequest {
    /**
     * Internal Constructor
     * @param amount the amount to be charged
     * @param optionalIsCompleted the optional completed flag for this Sale transaction
     */
    public CashSaleTransactionRequest(Amount amount, Boolean optionalIsCompleted) {
        // Every optional field except the completed flag is null.
        this(amount, null, null, null, null, null, null, null, null, optionalIsCompleted);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be charged
     * @param products the list of products being sold
     * @param gpsLongitude the GPS Longitude position of the transaction
     * @param gpsLatitude the GPS Latitude position of the transaction
     * @param transactionGroupID an optional text field, the caller can use to group transactions together for Reporting.
     */
    public CashSaleTransactionRequest(Amount amount, List<Product> products, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
        // Same as the six-argument form, with a null clerk ID.
        this(amount, products, null, gpsLongitude, gpsLatitude, transactionGroupID);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be charged
     * @param products the list of products being sold
     * @param clerkID the optional id of the clerk handling the transaction
     * @param gpsLongitude the GPS Longitude position of the transaction
     * @param gpsLatitude the GPS Latitude position of the transaction
     * @param transactionGroupID an optional text field, the caller can use to group transactions together for Reporting.
     */
    public CashSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
        // Notes, invoice ID, the receipt flag and the completed flag all become null here, not
        // false.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, null, null);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be charged
     * @param products the list of products being sold
     * @param clerkID the optional id of the clerk handling the transaction
     * @param gpsLongitude the GPS Longitude position of the transaction
     * @param gpsLatitude the GPS Latitude position of the transaction
     * @param transactionGroupID an optional text field, the caller can use to group transactions together for Reporting.
     * @param optionalTransactionNotes the optional free text field, the caller can leave notes on the transaction.
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalShowNotesAndInvoiceOnReceipt the optional flag indicating whether to display the Transaction Notes and/or MerchantInvoiceID on the printed receipt for this transaction
     */
    public CashSaleTransactionRequest(
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupID,
            String optionalTransactionNotes,
            String optionalMerchantInvoiceID,
            Boolean optionalShowNotesAndInvoiceOnReceipt) {
        // Only the completed flag is left null.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, optionalTransactionNotes, optionalMerchantInvoiceID, optionalShowNotesAndInvoiceOnReceipt, null);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be charged
     * @param products the list of products being sold
     * @param clerkID the optional id of the clerk handling the transaction
     * @param gpsLongitude the GPS Longitude position of the transaction
     * @param gpsLatitude the GPS Latitude position of the transaction
     * @param transactionGroupID an optional text field, the caller can use to group transactions together for Reporting.
     * @param optionalTransactionNotes the optional free text field, the caller can leave notes on the transaction.
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalShowNotesAndInvoiceOnReceipt the optional flag indicating whether to display the Transaction Notes and/or MerchantInvoiceID on the printed receipt for this transaction
     * @param optionalIsCompleted the optional completed flag for this Sale transaction
     */
    public CashSaleTransactionRequest(Amount amount,
                                        List<Product> products,
                                        String clerkID,
                                        String gpsLongitude,
                                        String gpsLatitude,
                                        String transactionGroupID,
                                        String optionalTransactionNotes,
                                        String optionalMerchantInvoiceID,
                                        Boolean optionalShowNotesAndInvoiceOnReceipt,
                                        Boolean optionalIsCompleted) {
        // Every constructor chains down to here, so this is the one place the CashSale type is
        // set. This request has no customReference parameter.
        super(
                TransactionType.CashSale,
                amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID,
                optionalTransactionNotes,
                optionalMerchantInvoiceID,
                optionalShowNotesAndInvoiceOnReceipt,
                optionalIsCompleted);
    }

    // ------------------------ Parcelable's ------------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base fields are written. A field added to this class must be written here and
        // read back in the Parcel constructor in the same order.
        super.writeToParcel(dest, flags);
    }

    /**
     * Reads exactly what writeToParcel wrote, which is only the base class fields.
     */
    protected CashSaleTransactionRequest(Parcel in) {
        super(in);
    }

    /**
     * Android reads this public static field to rebuild the object. It must create this class so
     * that an unparcelled request keeps the CashSale type.
     */
    public static final Parcelable.Creator<CashSaleTransactionRequest> CREATOR = new Parcelable.Creator<CashSaleTransactionRequest>() {
        @Override
        public CashSaleTransactionRequest createFromParcel(Parcel source) {
            return new CashSaleTransactionRequest(source);
        }

        @Override
        public CashSaleTransactionRequest[] newArray(int size) {
            return new CashSaleTransactionRequest[size];
        }
    };
}
