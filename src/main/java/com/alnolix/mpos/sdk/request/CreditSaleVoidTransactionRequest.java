/*
 * Forwards both constructors to VoidTransactionRequest and adds no fields, so it voids by
 * transaction ID with type Unknown and parcels exactly as its parent does.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Voids an earlier credit sale.
 *
 * @deprecated use {@link VoidTransactionRequest}, which voids any transaction.
 */
@Deprecated
public class CreditSaleVoidTransactionRequest extends VoidTransactionRequest {

    public CreditSaleVoidTransactionRequest(String originalSaleTransactionId, String clerkID, String gpsLongitude, String gpsLatitude, String customReference) {
        super(originalSaleTransactionId, clerkID, gpsLongitude, gpsLatitude, customReference);
    }

    protected CreditSaleVoidTransactionRequest(Parcel in) {
        super(in);
    }

    /**
     * Needed so that readParcelable, which looks up CREATOR on the class recorded in the parcel,
     * returns this subclass and not its parent.
     */
    public static final Parcelable.Creator<CreditSaleVoidTransactionRequest> CREATOR = new Parcelable.Creator<CreditSaleVoidTransactionRequest>() {
        @Override
        public CreditSaleVoidTransactionRequest createFromParcel(Parcel source) {
            return new CreditSaleVoidTransactionRequest(source);
        }

        @Override
        public CreditSaleVoidTransactionRequest[] newArray(int size) {
            return new CreditSaleVoidTransactionRequest[size];
        }
    };
}
