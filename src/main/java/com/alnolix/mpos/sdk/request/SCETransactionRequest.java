/*
 * Deprecated credit-sale request with no fields of its own, unlike
 * SCECreditSaleTransactionRequest, which adds a locale and a UCIFormat. Its one constructor fixes
 * the type to TransactionType.CreditSale and passes every value to
 * TokenizableSaleTransactionRequest. Parcelling delegates entirely to the superclass.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * 銷售請求
 */
@Deprecated
public class SCETransactionRequest extends TokenizableSaleTransactionRequest implements Parcelable {

    public SCETransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted) {
        super(TransactionType.CreditSale, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt,tokenRequestParameters, customReference, isCompleted);
    }

    /**
     * Reads only what the superclass wrote, so the parcel layout is exactly the superclass's.
     */
    protected SCETransactionRequest(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing follows the superclass fields; any field added here needs a matching read in the
        // Parcel constructor.
        super.writeToParcel(dest, flags);
    }

    /**
     * Lets Android rebuild this type from a Parcel.
     */
    public static final Creator<SCETransactionRequest> CREATOR = new Creator<SCETransactionRequest>() {
        @Override
        public SCETransactionRequest createFromParcel(Parcel source) {
            return new SCETransactionRequest(source);
        }

        @Override
        public SCETransactionRequest[] newArray(int size) {
            return new SCETransactionRequest[size];
        }
    };
}
