package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters for a token enrollment or update request.  This object can be constructed
 * by using the TokenRequestParameters.Builder object.
 */
public class TokenRequestParameters implements Parcelable {
    /**
     * Constants are parcelled by ordinal (see writeToParcel). Adding a constant only at the end
     * keeps earlier parcels readable. Reordering or removing one changes what a stored ordinal
     * means.
     */
    public enum TokenRequestType {
        Enroll,
        Update,
        Unknown;
    }
    /**
     * Fields are set once, by the private constructor or the Parcel constructor. There are no
     * setters, so an instance does not change after creation.
     */
    private String tokenIdentifier;
    /**
     * Boxed so that null can mean "no fee given", which is distinct from 0. For example, 250
     * stands for a fee of 2.50 in the major currency unit.
     */
    private Integer tokenFeeInCents;
    private String tokenReferenceNumber;
    /**
     * Set only by the Builder's two create methods (Enroll or Update) or read back from a parcel.
     * This class never chooses Unknown itself.
     */
    private TokenRequestType requestType;
    private String cardholderFirstName;
    private String cardholderLastName;
    private String billToEmail;
    private String billToAddress1;
    private String billToAddress2;
    private String billToCity;
    private String billToState;
    private String billToCountry;
    private String billToZip;
    private boolean ignoreAVSResult;

    /**
     * The Public Builder object that should be used to construct an Enrollment or Update request body
     */
    public static class Builder {
        private String tokenIdentifier;
        private Integer tokenFeeInCents;
        private String tokenReferenceNumber;
        private String cardholderFirstName;
        private String cardholderLastName;
        private String billToEmail;
        private String billToAddress1;
        private String billToAddress2;
        private String billToCity;
        private String billToState;
        private String billToCountry;
        private String billToZip;
        private boolean ignoreAVSResult;


        /**
         * Constructor for the builder
         */
        public Builder() {
        }

        /**
         * set the token identifier of an enrolled token
         * @param tokenIdentifier identifier for the token
         */
        public Builder setTokenIdentifier(String tokenIdentifier) {
            this.tokenIdentifier = tokenIdentifier;
            return this;
        }

        /**
         * Set the cost of the token
         * @param tokenFeeInCents fee in cents
         */
        public Builder setTokenFeeInCents(Integer tokenFeeInCents) {
            this.tokenFeeInCents = tokenFeeInCents;
            return this;
        }

        /**
         * Reference number of the token
         * @param tokenReferenceNumber  number
         */
        public Builder setTokenReferenceNumber(String tokenReferenceNumber) {
            this.tokenReferenceNumber = tokenReferenceNumber;
            return this;
        }

        /**
         * First name of the token enrollee
         * @param cardholderFirstName First name of the token enrollee
         */
        public Builder setCardholderFirstName(String cardholderFirstName) {
            this.cardholderFirstName = cardholderFirstName;
            return this;
        }

        /**
         * Last name of the token enrollee
         * @param cardholderLastName Last name of the token enrollee
         */
        public Builder setCardholderLastName(String cardholderLastName) {
            this.cardholderLastName = cardholderLastName;
            return this;
        }

        /**
         * Billing email address
         * @param billToEmail Billing email address
         */
        public Builder setBillToEmail(String billToEmail) {
            this.billToEmail = billToEmail;
            return this;
        }

        /**
         * Billing address line 1
         * @param billToAddress1 Billing address line 1
         */
        public Builder setBillToAddress1(String billToAddress1) {
            this.billToAddress1 = billToAddress1;
            return this;
        }

        /**
         * Billing address line 2
         * @param billToAddress2 Billing address line 2
         */
        public Builder setBillToAddress2(String billToAddress2) {
            this.billToAddress2 = billToAddress2;
            return this;
        }

        /**
         * Billing city
         * @param billToCity Billing city
         */
        public Builder setBillToCity(String billToCity) {
            this.billToCity = billToCity;
            return this;
        }

        /**
         * Billing state
         * @param billToState Billing state
         */
        public Builder setBillToState(String billToState) {
            this.billToState = billToState;
            return this;
        }

        /**
         * Billing country
         * @param billToCountry Billing country
         */
        public Builder setBillToCountry(String billToCountry) {
            this.billToCountry = billToCountry;
            return this;
        }

        /**
         * Flag that indicates whether or not to ignore the AVS result
         * @param ignoreAVSResut Flag that indicates whether or not to ignore the AVS result
         */
        public Builder setIgnoreAVSResut(boolean ignoreAVSResut) {
            // The method name is kept as spelled; it sets ignoreAVSResult.
            this.ignoreAVSResult = ignoreAVSResut;
            return this;
        }

        /**
         * Billing zip
         * @param billToZip Billing zip
         */
        public Builder setBillToZip(String billToZip) {
            this.billToZip = billToZip;
            return this;
        }

        /**
         * Create an enrollment request parameters based on the data inside this builder
         * @return the enrollment request parameters
         */
        public TokenRequestParameters createTokenEnrollmentRequestParameters() {
            // Passes null for tokenIdentifier, so an identifier set on the builder never reaches
            // an enrollment request.
            return new TokenRequestParameters(TokenRequestType.Enroll, null, tokenFeeInCents, tokenReferenceNumber,
                    cardholderFirstName, cardholderLastName, billToEmail, billToAddress1, billToAddress2, billToCity,
                    billToState, billToCountry, billToZip, ignoreAVSResult);
        }

        /**
         * Create an update request parameters based on the data inside this builder
         * @return the update request parameters
         */
        public TokenRequestParameters createTokenUpdateRequestParameters() {
            // Carries the same fields as enrollment plus tokenIdentifier, which stays null unless
            // setTokenIdentifier was called.
            return new TokenRequestParameters(TokenRequestType.Update, tokenIdentifier, tokenFeeInCents, tokenReferenceNumber,
                    cardholderFirstName, cardholderLastName, billToEmail, billToAddress1, billToAddress2, billToCity,
                    billToState, billToCountry, billToZip, ignoreAVSResult);
        }
    }

    /**
     * Private, so request objects come only from the Builder or a parcel. This keeps requestType
     * tied to the create method that was used.
     */
    private TokenRequestParameters(TokenRequestType requestType, String tokenIdentifier, Integer tokenFeeInCents,
                                   String tokenReferenceNumber, String cardholderFirstName, String cardholderLastName,
                                   String billToEmail, String billToAddress1, String billToAddress2, String billToCity,
                                   String billToState, String billToCountry, String billToZip, boolean ignoreAVSResult) {
        this.requestType = requestType;
        this.tokenIdentifier = tokenIdentifier;
        this.tokenFeeInCents = tokenFeeInCents;
        this.tokenReferenceNumber = tokenReferenceNumber;
        this.cardholderFirstName = cardholderFirstName;
        this.cardholderLastName = cardholderLastName;
        this.billToEmail = billToEmail;
        this.billToAddress1 = billToAddress1;
        this.billToAddress2 = billToAddress2;
        this.billToCity = billToCity;
        this.billToState = billToState;
        this.billToCountry = billToCountry;
        this.billToZip = billToZip;
        this.ignoreAVSResult = ignoreAVSResult;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every later field is read from the wrong bytes.
     */
    protected TokenRequestParameters(Parcel in) {
        int tmpRequestType = in.readInt();
        // -1 marks a null type. Any other value indexes values(), so an ordinal outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        this.requestType = tmpRequestType == -1 ? null : TokenRequestType.values()[tmpRequestType];
        this.tokenIdentifier = in.readString();
        // readValue pairs with writeValue, which records a type tag before the value, so a null
        // fee comes back as null rather than 0.
        this.tokenFeeInCents = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tokenReferenceNumber = in.readString();
        this.cardholderFirstName = in.readString();
        this.cardholderLastName = in.readString();
        this.billToEmail = in.readString();
        this.billToAddress1 = in.readString();
        this.billToAddress2 = in.readString();
        this.billToCity = in.readString();
        this.billToState = in.readString();
        this.billToCountry = in.readString();
        this.billToZip = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        this.ignoreAVSResult = in.readByte() != 0;
    }

    public String getTokenIdentifier() {
        return tokenIdentifier;
    }

    public Integer getTokenFeeInCents() {
        return tokenFeeInCents;
    }

    public String getTokenReferenceNumber() {
        return tokenReferenceNumber;
    }

    public TokenRequestType getRequestType() {
        return requestType;
    }

    public String getCardholderFirstName() {
        return cardholderFirstName;
    }

    public String getCardholderLastName() {
        return cardholderLastName;
    }

    public String getBillToEmail() {
        return billToEmail;
    }

    public String getBillToAddress1() {
        return billToAddress1;
    }

    public String getBillToAddress2() {
        return billToAddress2;
    }

    public String getBillToCity() {
        return billToCity;
    }

    public String getBillToState() {
        return billToState;
    }

    public String getBillToCountry() {
        return billToCountry;
    }

    public String getBillToZip() {
        return billToZip;
    }

    public boolean getIgnoreAVSResult() {
        return this.ignoreAVSResult;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 is the null marker that the Parcel constructor checks for.
        dest.writeInt(this.requestType == null ? -1 : this.requestType.ordinal());
        dest.writeString(this.tokenIdentifier);
        dest.writeValue(this.tokenFeeInCents);
        dest.writeString(this.tokenReferenceNumber);
        dest.writeString(this.cardholderFirstName);
        dest.writeString(this.cardholderLastName);
        dest.writeString(this.billToEmail);
        dest.writeString(this.billToAddress1);
        dest.writeString(this.billToAddress2);
        dest.writeString(this.billToCity);
        dest.writeString(this.billToState);
        dest.writeString(this.billToCountry);
        dest.writeString(this.billToZip);
        dest.writeByte((byte) (this.ignoreAVSResult ? 1 : 0));
    }

    /**
     * Required by Parcelable to rebuild instances from a parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<TokenRequestParameters> CREATOR = new Creator<TokenRequestParameters>() {
        @Override
        public TokenRequestParameters createFromParcel(Parcel in) {
            return new TokenRequestParameters(in);
        }

        @Override
        public TokenRequestParameters[] newArray(int size) {
            return new TokenRequestParameters[size];
        }
    };
}
