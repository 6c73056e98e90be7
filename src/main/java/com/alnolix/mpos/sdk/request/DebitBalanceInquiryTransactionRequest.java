/*
 * Describes a debit balance inquiry: this class takes no amount or products, only clerk, GPS,
 * custom reference and a UCIFormat. The constructors chain to the five-argument one, which passes
 * TransactionType.DebitBalanceInquiry to the base constructor with null notes, invoice ID and
 * receipt flag. The format is parceled by name after the base fields.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

public class DebitBalanceInquiryTransactionRequest extends BaseTransactionRequest{

    private UCIFormat uciFormat;

    /**
     * Leaves customReference null; like the next constructor, it ends with the Unknown format
     * rather than null.
     */
    public DebitBalanceInquiryTransactionRequest(String clerkID, String gpsLongitude, String gpsLatitude) {
        this(clerkID, gpsLongitude, gpsLatitude, null);
    }

    public DebitBalanceInquiryTransactionRequest(String clerkID, String gpsLongitude, String gpsLatitude, String customReference) {
        // Defaults uciFormat to UCIFormat.Unknown.
        this(clerkID,gpsLongitude,gpsLatitude,customReference, UCIFormat.Unknown);
    }

    public DebitBalanceInquiryTransactionRequest(String clerkID, String gpsLongitude, String gpsLatitude, String customReference, UCIFormat uciFormat) {
        // The three nulls are transaction notes, merchant invoice ID and the receipt flag, which
        // this request does not take.
        super(TransactionType.DebitBalanceInquiry, clerkID, gpsLongitude, gpsLatitude, null, null, null, customReference);

        this.uciFormat = uciFormat;
    }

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
        // Written by constant name after the base fields, a null format as a null string. The
        // Parcel constructor reads it back with valueOf in the same position.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected DebitBalanceInquiryTransactionRequest(Parcel in) {
        super(in);
        String uciFormatName = in.readString();
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<DebitBalanceInquiryTransactionRequest> CREATOR = new Parcelable.Creator<DebitBalanceInquiryTransactionRequest>() {
        @Override
        public DebitBalanceInquiryTransactionRequest createFromParcel(Parcel in) {
            return new DebitBalanceInquiryTransactionRequest(in);
        }

        @Override
        public DebitBalanceInquiryTransactionRequest[] newArray(int size) {
            return new DebitBalanceInquiryTransactionRequest[size];
        }
    };
}
