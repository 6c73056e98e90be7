/*
 * Adds nothing to VoidTransactionRequest: both constructors pass straight to it, so the type is
 * TransactionType.Unknown, the notes, invoice ID and receipt flag stay null, and the parcel layout
 * is the parent's.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voids an earlier completed credit authorization.
 *
 * @deprecated use {@link VoidTransactionRequest}, which voids any transaction.
 */
@Deprecated
public class CreditAuthCompleteVoidTransactionRequest extends VoidTransactionRequest {

    public CreditAuthCompleteVoidTransactionRequest(String originalSaleTransactionId, String clerkID, String gpsLongitude, String gpsLatitude, String customReference) {
        super(originalSaleTransactionId, clerkID, gpsLongitude, gpsLatitude, customReference);
    }

    protected CreditAuthCompleteVoidTransactionRequest(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR lets a parcel written from this class be read back as this class, because
     * readParcelable looks up CREATOR on the class named in the parcel.
     */
    public static final Parcelable.Creator<CreditAuthCompleteVoidTransactionRequest> CREATOR = new Parcelable.Creator<CreditAuthCompleteVoidTransactionRequest>() {
        @Override
        public CreditAuthCompleteVoidTransactionRequest createFromParcel(Parcel source) {
            return new CreditAuthCompleteVoidTransactionRequest(source);
        }

        @Override
        public CreditAuthCompleteVoidTransactionRequest[] newArray(int size) {
            return new CreditAuthCompleteVoidTransactionRequest[size];
        }
    };
}
