/*
 * Builds a request that enrolls a card token, carrying token request parameters and a UCI format
 * on top of the common fields. It goes up as TransactionType.TokenEnrollment through the
 * four-argument base constructor, so notes, invoice ID, receipt flag and custom reference are
 * always null. After the base fields, the parameters are written as a nested Parcelable and the
 * format as its enum name, and the Parcel constructor reads them back in that order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

/**
 * Create a new card token.
 */
public class TokenEnrollmentTransactionRequest extends BaseTransactionRequest {

    private TokenRequestParameters tokenRequestParameters;
    /**
     * Only the five-argument constructor can leave this null, and a null format stays null through
     * a parcel round trip.
     */
    private UCIFormat uciFormat;

    public TokenEnrollmentTransactionRequest(TokenRequestParameters tokenRequestParameters, String clerkID, String gpsLongitude, String gpsLatitude) {
        // Defaults to UCIFormat.Unknown rather than null.
        this(tokenRequestParameters, clerkID, gpsLongitude, gpsLatitude, UCIFormat.Unknown);
    }

    public TokenEnrollmentTransactionRequest(TokenRequestParameters tokenRequestParameters, String clerkID, String gpsLongitude, String gpsLatitude, UCIFormat uciFormat) {
        // Uses the short base constructor, which has no slot for notes, invoice ID or a custom
        // reference.
        super(TransactionType.TokenEnrollment,
                clerkID,
                gpsLongitude,
                gpsLatitude);

        this.tokenRequestParameters = tokenRequestParameters;
        this.uciFormat = uciFormat;
    }

    /**
     * Returns an object with the token request parameters setup
     */
    public TokenRequestParameters getTokenRequestParameters() {
        return tokenRequestParameters;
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
        // Written with the same flags. A null parameters object is accepted by writeParcelable and
        // comes back as null from readParcelable.
        dest.writeParcelable(tokenRequestParameters, flags);
        // A null uciFormat is written as a null string.
        dest.writeString(uciFormat != null ? uciFormat.name() : null);
    }

    public static final Parcelable.Creator<TokenEnrollmentTransactionRequest> CREATOR = new Parcelable.Creator<TokenEnrollmentTransactionRequest>() {
        @Override
        public TokenEnrollmentTransactionRequest createFromParcel(Parcel source) {
            return new TokenEnrollmentTransactionRequest(source);
        }

        @Override
        public TokenEnrollmentTransactionRequest[] newArray(int size) {
            return new TokenEnrollmentTransactionRequest[size];
        }
    };

    protected TokenEnrollmentTransactionRequest(Parcel in) {
        super(in);
        // The TokenRequestParameters class loader lets readParcelable find that class's CREATOR.
        tokenRequestParameters = in.readParcelable(TokenRequestParameters.class.getClassLoader());
        // Expects a valid constant name or null, otherwise valueOf throws.
        String uciFormatName = in.readString();
        uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }
}
