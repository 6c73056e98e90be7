/*
 * Immutable result of a token request. The constructor fixes a response code, token identifier,
 * source, source data and fee in cents, and the getters hand them back unchanged. Parcelable
 * support lets the object pass between Android components. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters returned by the Token Server
 */
public class TokenResponseParameters implements Parcelable {

    /**
     * Sent through a parcel by constant name rather than by ordinal. Reordering these constants is
     * therefore harmless for parceling, but renaming or removing one makes valueOf throw
     * IllegalArgumentException when a parcel holding the old name is read.
     */
    public enum TokenResponseCode {
        Approved,
        Declined,
        Error,
        CommunicationError,
        Unknown,
    }

    private final String tokenIdentifier;
    private final String tokenSource;
    private final String tokenSourceData;
    private final Integer tokenFeeInCents;
    private final TokenResponseCode tokenResponseCode;

    public TokenResponseParameters(TokenResponseCode tokenResponseCode, String tokenIdentifier,
                                   String tokenSource, String tokenSourceData, Integer tokenFeeInCents) {
        this.tokenResponseCode = tokenResponseCode;
        this.tokenIdentifier = tokenIdentifier;
        this.tokenSource = tokenSource;
        this.tokenSourceData = tokenSourceData;
        this.tokenFeeInCents = tokenFeeInCents;

    }

    protected TokenResponseParameters(Parcel in) {
        this.tokenIdentifier = in.readString();
        this.tokenSource = in.readString();
        this.tokenSourceData = in.readString();
        // readValue pairs with writeValue, so a null fee comes back as null rather than 0.
        this.tokenFeeInCents = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tokenResponseCode = TokenResponseCode.valueOf(in.readString());
    }

    public String getTokenIdentifier() {
        return tokenIdentifier;
    }

    public String getTokenSource() {
        return tokenSource;
    }

    public String getTokenSourceData() {
        return tokenSourceData;
    }

    public TokenResponseCode getTokenResponseCode() {
        return tokenResponseCode;
    }

    public Integer getTokenFeeInCents() {
        return tokenFeeInCents;
    }

    @Override
    public String toString() {
        // Starts each field on a new line after a newline character, so one object prints across
        // several lines.
        return "TokenResponseParameters{" +
                "\n tokenIdentifier='" + tokenIdentifier + '\'' +
                "\n tokenSource='" + tokenSource + '\'' +
                "\n tokenSourceData='" + tokenSourceData + '\'' +
                "\n tokenResponseCode=" + tokenResponseCode +
                '\'' + "\n tokenFeeInCents='" + tokenFeeInCents + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tokenIdentifier);
        dest.writeString(this.tokenSource);
        dest.writeString(this.tokenSourceData);
        dest.writeValue(this.tokenFeeInCents);
        // Read back in the Parcel constructor with TokenResponseCode.valueOf, so the name written
        // here must still exist on the reading side.
        dest.writeString(this.tokenResponseCode.name());
    }

    public static final Creator<TokenResponseParameters> CREATOR = new Creator<TokenResponseParameters>() {
        @Override
        public TokenResponseParameters createFromParcel(Parcel in) {
            return new TokenResponseParameters(in);
        }

        @Override
        public TokenResponseParameters[] newArray(int size) {
            return new TokenResponseParameters[size];
        }
    };

}
