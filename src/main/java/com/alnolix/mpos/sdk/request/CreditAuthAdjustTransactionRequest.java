package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * Request that adjusts the amount of an earlier credit authorization, identified by the original
 * sale's transaction ID. The type is always CreditAuthAdjust.
 */
public class CreditAuthAdjustTransactionRequest extends BaseSaleTransactionRequest {

    /**
     * Final, and set exactly once on each path: by the full constructor or from the parcel.
     */
    private final String originalSaleTransactionId;

    /**
     * Internal Constructor
     * @param originalSaleTransactionId the id of the original sale transaction
     * @param amount The amount being adjusted
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalIsCompleted the optional completed flag for this Sale transaction
     */
    public CreditAuthAdjustTransactionRequest(String originalSaleTransactionId,
                                              Amount amount,
                                              String optionalMerchantInvoiceID,
                                              Boolean optionalIsCompleted) {
        // Keeps only the merchant invoice ID and the completed flag. Products, clerk, GPS, group
        // ID, notes, the receipt flag and customReference are all null.
        this(originalSaleTransactionId,
                amount,
                null,
                null,
                null,
                null,
                null,
                null,
                optionalMerchantInvoiceID,
                null,
                null,
                optionalIsCompleted);
    }

    /**
     * Internal Constructor
     * @param originalSaleTransactionId the id of the original sale transaction
     * @param amount The amount being adjusted
     * @param products the list of products being sold
     * @param clerkID the optional id of the clerk handling the transaction
     * @param gpsLongitude the GPS Longitude position of the transaction
     * @param gpsLatitude the GPS Latitude position of the transaction
     * @param transactionGroupID an optional text field, the caller can use to group transactions together for Reporting.
     * @param optionalTransactionNotes the optional free text field, the caller can leave notes on the transaction.
     * @param optionalMerchantInvoiceID the optional reference to an invoice or order in the merchant's system
     * @param optionalShowNotesAndInvoiceOnReceipt the optional flag indicating whether to display the Transaction Notes and/or MerchantInvoiceID on the printed receipt for this transaction
     * @param customReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     * @param optionalIsCompleted the optional completed flag for this Sale transaction
     */
    public CreditAuthAdjustTransactionRequest(String originalSaleTransactionId,
                                              Amount amount,
                                              List<Product> products,
                                              String clerkID,
                                              String gpsLongitude,
                                              String gpsLatitude,
                                              String transactionGroupID,
                                              String optionalTransactionNotes,
                                              String optionalMerchantInvoiceID,
                                              Boolean optionalShowNotesAndInvoiceOnReceipt,
                                              String customReference,
                                              Boolean optionalIsCompleted) {
        // Unlike the cash sale, this request passes a customReference to the base class.
        super(
                TransactionType.CreditAuthAdjust,
                amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID,
                optionalTransactionNotes,
                optionalMerchantInvoiceID,
                optionalShowNotesAndInvoiceOnReceipt,
                customReference,
                optionalIsCompleted);
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    public String getOriginalSaleTransactionId() { return originalSaleTransactionId; }

    // ------------------------ Parcelable ------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields come first and the transaction ID last. The Parcel constructor reads
        // them back in this order.
        super.writeToParcel(dest, flags);
        // writeString accepts null, and readString returns it as null.
        dest.writeString(this.originalSaleTransactionId);
    }

    protected CreditAuthAdjustTransactionRequest(Parcel in) {
        super(in);
        // Must stay after super(in) so that reading starts past the base fields.
        this.originalSaleTransactionId = in.readString();
    }

    /**
     * Android uses this CREATOR so that the parcel comes back as this class, original transaction
     * ID included.
     */
    public static final Parcelable.Creator<CreditAuthAdjustTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthAdjustTransactionRequest>() {
        @Override
        public CreditAuthAdjustTransactionRequest createFromParcel(Parcel source) {
            return new CreditAuthAdjustTransactionRequest(source);
        }

        @Override
        public CreditAuthAdjustTransactionRequest[] newArray(int size) {
            return new CreditAuthAdjustTransactionRequest[size];
        }
    };
}
