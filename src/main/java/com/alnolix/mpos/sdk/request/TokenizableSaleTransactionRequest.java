/*
 * Abstract base for sale requests that carry token request parameters alongside the sale fields.
 * The constructor forwards the sale data unchanged to BaseSaleTransactionRequest and keeps the
 * parameters. They are appended as one nested Parcelable after the sale parcel fields, and
 * subclasses choose the transaction type and add their own fields after these.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * Base class for sale transaction requests that carry token request parameters
 */
public abstract class TokenizableSaleTransactionRequest extends BaseSaleTransactionRequest {

    private TokenRequestParameters tokenRequestParameters;

    /**
     * Here the parameters come before customReference in the argument list, where
     * BaseSaleTransactionRequest has customReference in that slot. The super call below passes
     * each to its right place.
     */
    TokenizableSaleTransactionRequest(TransactionType type,
                                      Amount amount,
                                      List<Product> products,
                                      String clerkID,
                                      String gpsLongitude,
                                      String gpsLatitude,
                                      String transactionGroupID,
                                      String transactionNotes,
                                      String merchantInvoiceID,
                                      Boolean showNotesAndInvoiceOnReceipt,
                                      TokenRequestParameters tokenRequestParameters,
                                      String customReference,
                                      Boolean isCompleted) {
        super(type,
                amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupID,
                transactionNotes,
                merchantInvoiceID,
                showNotesAndInvoiceOnReceipt,
                customReference,
                isCompleted);

        this.tokenRequestParameters = tokenRequestParameters;
    }

    protected TokenizableSaleTransactionRequest(Parcel in) {
        super(in);
        // Read after all sale fields. The TokenRequestParameters class loader lets readParcelable
        // find its CREATOR.
        tokenRequestParameters = in.readParcelable(TokenRequestParameters.class.getClassLoader());
    }

    public TokenRequestParameters getTokenRequestParameters() {
        return tokenRequestParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(tokenRequestParameters, flags);
    }
}
