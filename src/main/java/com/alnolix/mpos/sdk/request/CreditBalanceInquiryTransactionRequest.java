package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

/**
 * Balance inquiry on a credit card. It carries no amount or products, only clerk, GPS,
 * customReference and the UCI format.
 */
public class CreditBalanceInquiryTransactionRequest extends BaseTransactionRequest {

    private UCIFormat uciFormat;

    /**
     * Internal Constructor
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     */
    public CreditBalanceInquiryTransactionRequest(String optionalClerkId, String gpsLongitude, String gpsLatitude) {
        // No customReference.
        this(optionalClerkId, gpsLongitude, gpsLatitude, null);
    }
    /**
     * Internal Constructor
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     * @param customReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     */
    public CreditBalanceInquiryTransactionRequest(String optionalClerkId
                                                 , String gpsLongitude, String gpsLatitude, String customReference) {
        // Sets the format to UCIFormat.Unknown, not null, unlike the auth and refund requests.
        this(optionalClerkId, gpsLongitude, gpsLatitude, customReference, UCIFormat.Unknown);
    }

    /**
     * Internal Constructor
     * @param optionalClerkId the optional id of the clerk handling this transaction
     * @param gpsLongitude optional gpsLongitude to set longitude from clients
     * @param gpsLatitude optional gpsLatitude to set latitude value from client
     * @param customReference an optional field to override the customReference set by TransactionOptions.setCustomReference
     * @param uciFormat the format for Unique Card Identifier
     */
    public CreditBalanceInquiryTransactionRequest(String optionalClerkId
                                                 , String gpsLongitude, String gpsLatitude, String customReference, UCIFormat uciFormat) {
        // The three nulls fill base parameters that this request does not use. customReference
        // goes last.
        super(TransactionType.CreditBalanceInquiry,
                optionalClerkId,
                gpsLongitude,
                gpsLatitude,
                null,       // These null values are needed for the call to super()
                null,
                null,
                customReference);
        this.uciFormat = uciFormat;
    }

    // ------------------------ Getter's ------------------------
    /**
     * @return the uciFormat enum, by this method.
     */
    public UCIFormat getUCIFormat() { return this.uciFormat; }


    // ------------------------ Parcelable's ------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as the constant's name (a null format as a null string), which the Parcel
        // constructor reads back with valueOf, so the two must stay in step.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected CreditBalanceInquiryTransactionRequest(Parcel in) {
        super(in);
        // Must come after super(in). valueOf needs the exact name written in writeToParcel.
        String uciFormatName = in.readString();
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * Android uses this CREATOR so that the parcel comes back as this class, format included.
     */
    public static final Parcelable.Creator<CreditBalanceInquiryTransactionRequest> CREATOR = new Parcelable.Creator<CreditBalanceInquiryTransactionRequest>() {
        @Override
        public CreditBalanceInquiryTransactionRequest createFromParcel(Parcel source) {
            return new CreditBalanceInquiryTransactionRequest(source);
        }

        @Override
        public CreditBalanceInquiryTransactionRequest[] newArray(int size) {
            return new CreditBalanceInquiryTransactionRequest[size];
        }
    };
}
