/*
 * Abstract base for refund requests that carry token request parameters. It passes the common
 * fields to BaseTransactionRequest unchanged, stores the parameters, and appends them as one
 * nested Parcelable after the base parcel fields. Subclasses supply the transaction type and must
 * call the Parcel constructor and writeToParcel through super before handling their own fields.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

/**
 * Base class for the refund transaction requests that carry token request parameters.
 */
public abstract class TokenizableRefundTransactionRequest extends BaseTransactionRequest {

    /**
     * May be null. writeParcelable then writes a null marker, and readParcelable returns null.
     */
    private TokenRequestParameters tokenRequestParameters;

    /**
     * Constructor for all subclasses
     */
    TokenizableRefundTransactionRequest(TransactionType transactionType,
                                        String clerkID,
                                        String gpsLongitude,
                                        String gpsLatitude,
                                        String transactionNotes,
                                        String merchantInvoiceId,
                                        Boolean showNotesAndInvoiceOnReceipt,
                                        String customReference,
                                        TokenRequestParameters tokenRequestParameters
    ) {

        super(transactionType,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionNotes,
                merchantInvoiceId,
                showNotesAndInvoiceOnReceipt,
                customReference
        );

        this.tokenRequestParameters = tokenRequestParameters;
    }

    protected TokenizableRefundTransactionRequest(Parcel in) {
        super(in);
        // Read right after the base fields, the same place writeToParcel puts it.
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
