/*
 * Forwards both constructors to VoidTransactionRequest without adding fields, so its type is
 * Unknown, its notes and receipt fields are null, and its parcel matches the parent's.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voids an earlier debit sale.
 *
 * @deprecated use {@link VoidTransactionRequest}, which voids any transaction.
 */
@Deprecated
public class DebitSaleVoidTransactionRequest extends VoidTransactionRequest {

    public DebitSaleVoidTransactionRequest(String originalSaleTransactionId, String clerkID, String gpsLongitude, String gpsLatitude, String customReference) {
        super(originalSaleTransactionId, clerkID, gpsLongitude, gpsLatitude, customReference);
    }

    protected DebitSaleVoidTransactionRequest(Parcel in) {
        super(in);
    }

    /**
     * Shadows the parent's CREATOR so that readParcelable, which resolves CREATOR on the class
     * named in the parcel, returns this subclass.
     */
    public static final Parcelable.Creator<DebitSaleVoidTransactionRequest> CREATOR = new Parcelable.Creator<DebitSaleVoidTransactionRequest>() {
        @Override
        public DebitSaleVoidTransactionRequest createFromParcel(Parcel source) {
            return new DebitSaleVoidTransactionRequest(source);
        }

        @Override
        public DebitSaleVoidTransactionRequest[] newArray(int size) {
            return new DebitSaleVoidTransactionRequest[size];
        }
    };
}
