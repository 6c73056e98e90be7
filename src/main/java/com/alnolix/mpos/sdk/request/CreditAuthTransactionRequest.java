package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * Credit authorization request that can also ask for a card token. The type is always CreditAuth.
 * Besides the base fields, it holds the UCI format and a card that is set after construction.
 */
public class CreditAuthTransactionRequest extends TokenizableSaleTransactionRequest {

    /**
     * Null unless the longest constructor is given a value. No shorter constructor fills one in.
     */
    private UCIFormat uciFormat;

    /**
     * No constructor sets this. Only setCard fills it, so it is null until that call.
     */
    private Card card;

    /**
     * Internal Constructor
     * @param amount the amount to be charged
     * @param optionalIsCompleted the optional completed flag for this Sale transaction
     */
    public CreditAuthTransactionRequest(Amount amount, Boolean optionalIsCompleted) {
        // Calls the twelve-argument form. Every optional field is null except the completed flag,
        // and the next step leaves the UCI format null.
        this(amount, null, null, null, null, null, null, null, null, null, null, optionalIsCompleted);
    }

    /**
     * Internal Constructor
     * @param amount the amount to be charged
     * @param products the list of products being sold
     * @param gpsLongitude the GPS Longitude position of the transaction
     * @param gpsLatitude the GPS Latitude position of the transaction
     * @param transactionGroupID an optional text field, the caller can use to group transactions together for Reporting.
     */
    public CreditAuthTransactionRequest(Amount amount, List<Product> products, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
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
    public CreditAuthTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
        // Notes, invoice ID and the receipt flag become null.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, null);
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
    public CreditAuthTransactionRequest(
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupID,
            String optionalTransactionNotes,
            String optionalMerchantInvoiceID,
            Boolean optionalShowNotesAndInvoiceOnReceipt) {
        // No token request parameters.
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
     * @param optionalTokenRequestParameters the optional token parameters for this Sale transaction
     */
    public CreditAuthTransactionRequest(
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupID,
            String optionalTransactionNotes,
            String optionalMerchantInvoiceID,
            Boolean optionalShowNotesAndInvoiceOnReceipt,
            TokenRequestParameters optionalTokenRequestParameters) {
        // No customReference.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, optionalTransactionNotes, optionalMerchantInvoiceID, optionalShowNotesAndInvoiceOnReceipt, optionalTokenRequestParameters, null);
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
     * @param optionalTokenRequestParameters the optional token parameters for this Sale transaction
     * @param customReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     */
    public CreditAuthTransactionRequest(
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupID,
            String optionalTransactionNotes,
            String optionalMerchantInvoiceID,
            Boolean optionalShowNotesAndInvoiceOnReceipt,
            TokenRequestParameters optionalTokenRequestParameters,
            String customReference) {
        // The completed flag becomes false here, not null. Every shorter constructor that lacks
        // this parameter therefore ends up with false, while the cash sale leaves it null.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, optionalTransactionNotes, optionalMerchantInvoiceID, optionalShowNotesAndInvoiceOnReceipt, optionalTokenRequestParameters, customReference, false);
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
     * @param optionalTokenRequestParameters the optional token parameters for this Sale transaction
     * @param customReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     * @param optionalIsCompleted the optional completed flag for this Sale transaction
     */
    public CreditAuthTransactionRequest(
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupID,
            String optionalTransactionNotes,
            String optionalMerchantInvoiceID,
            Boolean optionalShowNotesAndInvoiceOnReceipt,
            TokenRequestParameters optionalTokenRequestParameters,
            String customReference,
            Boolean optionalIsCompleted) {
        // Leaves the UCI format null, which is why writeToParcel has to handle a null format.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, optionalTransactionNotes, optionalMerchantInvoiceID, optionalShowNotesAndInvoiceOnReceipt, optionalTokenRequestParameters, customReference, optionalIsCompleted, null);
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
     * @param optionalTokenRequestParameters the optional token parameters for this Sale transaction
     * @param customReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     * @param optionalIsCompleted the optional completed flag for this Sale transaction
     * @param uciFormat the format for Unique Card Identifier
     */
    public CreditAuthTransactionRequest(
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupID,
            String optionalTransactionNotes,
            String optionalMerchantInvoiceID,
            Boolean optionalShowNotesAndInvoiceOnReceipt,
            TokenRequestParameters optionalTokenRequestParameters,
            String customReference,
            Boolean optionalIsCompleted,
            UCIFormat uciFormat) {
        // All constructors end here, so the type is always CreditAuth. Arguments go to
        // TokenizableSaleTransactionRequest in the same order as this constructor's parameters.
        super(
                TransactionType.CreditAuth,
                amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID,
                optionalTransactionNotes,
                optionalMerchantInvoiceID,
                optionalShowNotesAndInvoiceOnReceipt,
                optionalTokenRequestParameters,
                customReference,
                optionalIsCompleted);
        this.uciFormat = uciFormat;
    }

    // ------------------------ Getter's ------------------------
    /**
     *
     * @return Token {@link com.alnolix.mpos.sdk.data.Card}
     */
    public Card getCard() {return card;}
    /**
     *
     * @param card Save cardtoken in the card object.
     */
    public void setCard(Card card){this.card = card;}
    /**
     * @return the uciFormat enum, by this method.
     */
    public UCIFormat getUCIFormat() { return this.uciFormat; }


    // ------------------------ Parcelable's ------------------------

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and before the format, and the Parcel constructor reads
        // them in the same order. A null card is written as null and read back as null.
        dest.writeParcelable(this.card, flags);
        // the shorter constructors leave the format null
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected CreditAuthTransactionRequest(Parcel in) {
        super(in);
        // Passing the Card class loader lets the parcel find the card's Parcelable class when
        // reading.
        this.card = in.readParcelable(Card.class.getClassLoader());
        // Read as a name because the format was written with name().
        String uciFormatName = in.readString();
        // A null name stands for a null format. Otherwise valueOf needs the exact constant name
        // and throws IllegalArgumentException for any other string, so the constant names must
        // match between writer and reader.
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * Android uses this CREATOR so that the parcel comes back as a CreditAuthTransactionRequest,
     * card and format included.
     */
    public static final Parcelable.Creator<CreditAuthTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthTransactionRequest>() {
        @Override
        public CreditAuthTransactionRequest createFromParcel(Parcel source) {
            return new CreditAuthTransactionRequest(source);
        }

        @Override
        public CreditAuthTransactionRequest[] newArray(int size) {
            return new CreditAuthTransactionRequest[size];
        }
    };
}
