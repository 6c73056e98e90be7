/*
 * Only passes its arguments to VoidTransactionRequest, so it has the same type of Unknown, the
 * same null notes and receipt fields, and the same parcel layout.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voids an earlier credit authorization.
 *
 * @deprecated use {@link VoidTransactionRequest}, which voids any transaction.
 */
@Deprecated
public class CreditAuthVoidTransactionRequest extends VoidTransactionRequest {

    public CreditAuthVoidTransactionRequest(String originalSaleTransactionId, String clerkID, String gpsLongitude, String gpsLatitude, String customReference) {
        super(originalSaleTransactionId, clerkID, gpsLongitude, gpsLatitude, customReference);
    }

    protected CreditAuthVoidTransactionRequest(Parcel in) {
        super(in);
    }

    /**
     * Declared here so that readParcelable, which finds CREATOR on the class written into the
     * parcel, rebuilds this subclass and not a plain VoidTransactionRequest.
     */
    public static final Parcelable.Creator<CreditAuthVoidTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthVoidTransactionRequest>() {
        @Override
        public CreditAuthVoidTransactionRequest createFromParcel(Parcel source) {
            return new CreditAuthVoidTransactionRequest(source);
        }

        @Override
        public CreditAuthVoidTransactionRequest[] newArray(int size) {
            return new CreditAuthVoidTransactionRequest[size];
        }
    };
}
