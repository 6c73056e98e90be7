/*
 * Builds a store-and-forward request to void an earlier transaction, identified by the client
 * transaction ID that earlier request was given. It is sent with TransactionType.Unknown and with
 * no notes, invoice ID or receipt flag. Besides the original ID, only the clerk ID, GPS
 * coordinates and custom reference can be set, and the original ID is appended to the base parcel
 * layout.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Store and forward void transaction request.
 */
public class StoreAndForwardVoidTransactionRequest extends BaseTransactionRequest {
    private final String originalClientTransactionID;

    public StoreAndForwardVoidTransactionRequest(String originalClientTransactionID) {
        // Leaves the clerk ID, both GPS coordinates and the custom reference null.
        this(originalClientTransactionID, null, null, null, null);
    }

    public StoreAndForwardVoidTransactionRequest(String originalClientTransactionID, String clerkID, String gpsLongitude, String gpsLatitude, String customReference) {
        // This request gets its own new client transaction ID from the base constructor. The ID of
        // the transaction being voided is kept separately in the field set below.
        super(TransactionType.Unknown, clerkID, gpsLongitude, gpsLatitude, null, null, null, customReference);
        this.originalClientTransactionID = originalClientTransactionID;
    }

    /**
     * Returns the original ClientTransactionId that was assigned to the previous transaction this request is attempting to void
     */
    public String getOriginalClientTransactionID() {
        return originalClientTransactionID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(originalClientTransactionID);
    }

    public static final Parcelable.Creator<StoreAndForwardVoidTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardVoidTransactionRequest>() {
        @Override
        public StoreAndForwardVoidTransactionRequest createFromParcel(Parcel source) {
            return new StoreAndForwardVoidTransactionRequest(source);
        }

        @Override
        public StoreAndForwardVoidTransactionRequest[] newArray(int size) {
            return new StoreAndForwardVoidTransactionRequest[size];
        }
    };

    protected StoreAndForwardVoidTransactionRequest(Parcel in) {
        super(in);
        // Read last, after the base fields, matching the order in writeToParcel.
        originalClientTransactionID = in.readString();
    }
}
