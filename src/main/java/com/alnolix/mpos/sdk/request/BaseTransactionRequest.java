/*
 * Holds the fields every transaction request shares and defines the head of their parcel layout.
 * Each new request gets a random UUID as its client transaction ID and a UTC timestamp from
 * TimeHelper when it is built. The Parcel constructor reads both back instead of generating new
 * ones, so they survive a round trip. Subclasses call writeToParcel and the Parcel constructor
 * through super before handling their own fields, which keeps the field order the same on both
 * sides.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.utils.TimeHelper;

import java.util.UUID;

/**
 * Base class for all the transaction requests
 */
public abstract class BaseTransactionRequest implements Parcelable {

    private final String clientTransactionId;
    private final String createdTime;
    private final String gpsLongitude;
    private final String gpsLatitude;
    private final TransactionType transactionType;
    private final String clerkID;
    private final String transactionNotes;
    private final String merchantInvoiceId;
    private final Boolean showNotesAndInvoiceOnReceipt;
    private final String customReference;

    /**
     * The only field that can change after construction, through setCustomData. It starts null and
     * is carried in the parcel.
     */
    private String customData;

    BaseTransactionRequest(
            TransactionType transactionType,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionNotes,
            String merchantInvoiceId,
            Boolean showNotesAndInvoiceOnReceipt,
            String customReference) {

        this.transactionType = transactionType;
        this.clerkID = clerkID;
        // Generated here, so two requests built from identical arguments still get different IDs.
        clientTransactionId = UUID.randomUUID().toString();
        createdTime = TimeHelper.getUTCTimestamp();
        customData = null;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
        this.transactionNotes = transactionNotes;
        this.merchantInvoiceId = merchantInvoiceId;
        this.showNotesAndInvoiceOnReceipt = showNotesAndInvoiceOnReceipt;
        this.customReference = customReference;
    }

    BaseTransactionRequest(
            TransactionType type,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude) {

        // Fills notes, merchant invoice ID, the receipt flag and the custom reference with null.
        this(type, clerkID, gpsLongitude, gpsLatitude, null, null, null, null);
    }

    protected BaseTransactionRequest(Parcel in) {
        clientTransactionId = in.readString();
        createdTime = in.readString();
        gpsLongitude = in.readString();
        gpsLatitude = in.readString();
        // The type travels as its enum constant name. valueOf throws IllegalArgumentException for
        // a name that is not a constant and NullPointerException for a null string.
        transactionType = TransactionType.valueOf(in.readString());
        clerkID = in.readString();
        transactionNotes = in.readString();
        merchantInvoiceId = in.readString();
        // writeValue and readValue are used for the boxed Boolean so that null stays distinct from
        // false.
        showNotesAndInvoiceOnReceipt = (Boolean) in.readValue(Boolean.class.getClassLoader());
        customReference = in.readString();
        customData = in.readString();
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getGpsLongitude() {
        return gpsLongitude;
    }

    public String getGpsLatitude() {
        return gpsLatitude;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getClerkID() {
        return clerkID;
    }

    public TransactionType getType() {
        return transactionType;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getTransactionNotes() {
        return transactionNotes;
    }

    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }

    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }

    public String getCustomReference() {
        return customReference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientTransactionId);
        dest.writeString(createdTime);
        dest.writeString(gpsLongitude);
        dest.writeString(gpsLatitude);
        // name() is called without a null check, so a request whose transaction type is null
        // throws NullPointerException here.
        dest.writeString(transactionType.name());
        dest.writeString(clerkID);
        dest.writeString(transactionNotes);
        dest.writeString(merchantInvoiceId);
        dest.writeValue(showNotesAndInvoiceOnReceipt);
        dest.writeString(customReference);
        dest.writeString(customData);
    }
}
