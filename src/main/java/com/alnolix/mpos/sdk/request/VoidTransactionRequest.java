package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;

/**
 * Voids an earlier transaction, identified by the transaction ID the service gave it.
 */
public class VoidTransactionRequest extends BaseTransactionRequest {

    private final String originalSaleTransactionId;

    public VoidTransactionRequest(String originalSaleTransactionId, String clerkID, String gpsLongitude, String gpsLatitude, String customReference) {
        // The type is always TransactionType.Unknown: the transaction being voided decides what is
        // voided. Notes, invoice ID and receipt flag are always null for this request.
        super(TransactionType.Unknown, clerkID, gpsLongitude, gpsLatitude, null, null, null, customReference);
        this.originalSaleTransactionId = originalSaleTransactionId;
    }

    public String getOriginalSaleTransactionId() {
        return originalSaleTransactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after all base fields, and read back from the same position by the Parcel
        // constructor.
        dest.writeString(originalSaleTransactionId);
    }

    protected VoidTransactionRequest(Parcel in) {
        super(in);
        originalSaleTransactionId = in.readString();
    }

    public static final Parcelable.Creator<VoidTransactionRequest> CREATOR = new Parcelable.Creator<VoidTransactionRequest>() {
        @Override
        public VoidTransactionRequest createFromParcel(Parcel source) {
            return new VoidTransactionRequest(source);
        }

        @Override
        public VoidTransactionRequest[] newArray(int size) {
            return new VoidTransactionRequest[size];
        }
    };
}
