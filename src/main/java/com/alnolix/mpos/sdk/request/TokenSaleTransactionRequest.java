/*
 * Builds a credit sale paid with a stored card token, identified by a token reference number and a
 * token identifier. Both constructors send TransactionType.CreditSale up to
 * BaseSaleTransactionRequest. The short constructor leaves products, clerk ID, GPS, group ID,
 * notes, invoice ID, receipt flag and custom reference null. The two token strings are appended to
 * the sale parcel layout and read back in the same order by the Parcel constructor that CREATOR
 * uses.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

public class TokenSaleTransactionRequest extends BaseSaleTransactionRequest {

    /**
     * Written before tokenIdentifier in the parcel. Both are plain strings and may be null.
     */
    private final String tokenReferenceNumber;

    private final String tokenIdentifier;

    /**
     * Most basic Token Sale transaction
     * You will need a token ID + a token reference value
     */
    public TokenSaleTransactionRequest(Amount amount,
                                       String tokenReferenceNumber,
                                       String tokenIdentifier,
                                       Boolean isCompleted) {
        // The nine nulls fill, in order: products, clerk ID, longitude, latitude, group ID, notes,
        // invoice ID, receipt flag and custom reference. Adding a parameter to the long
        // constructor means updating this list.
        this(amount,
                tokenReferenceNumber,
                tokenIdentifier,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                isCompleted
        );
    }

    public TokenSaleTransactionRequest(Amount amount,
                                       String tokenReferenceNumber,
                                       String tokenIdentifier,
                                       List<Product> products,
                                       String clerkID,
                                       String gpsLongitude,
                                       String gpsLatitude,
                                       String transactionGroupId,
                                       String transactionNotes,
                                       String merchantInvoiceId,
                                       Boolean showNotesAndInvoiceOnReceipt,
                                       String customReference,
                                       Boolean isCompleted) {

        // The token fields are not passed up, so the base classes treat this as an ordinary credit
        // sale.
        super(TransactionType.CreditSale,
                amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupId,
                transactionNotes,
                merchantInvoiceId,
                showNotesAndInvoiceOnReceipt,
                customReference,
                isCompleted);

        this.tokenReferenceNumber = tokenReferenceNumber;
        this.tokenIdentifier = tokenIdentifier;
    }

    protected TokenSaleTransactionRequest(Parcel in) {
        super(in);
        // Must follow super(in) and read the reference number before the identifier, exactly as
        // writeToParcel writes them.
        tokenReferenceNumber = in.readString();
        tokenIdentifier = in.readString();
    }

    public String getTokenReferenceNumber() {
        return tokenReferenceNumber;
    }

    public String getTokenIdentifier() {
        return tokenIdentifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tokenReferenceNumber);
        dest.writeString(tokenIdentifier);
    }

    public static final Parcelable.Creator<TokenSaleTransactionRequest> CREATOR = new Parcelable.Creator<TokenSaleTransactionRequest>() {
        @Override
        public TokenSaleTransactionRequest createFromParcel(Parcel source) {
            return new TokenSaleTransactionRequest(source);
        }

        @Override
        public TokenSaleTransactionRequest[] newArray(int size) {
            return new TokenSaleTransactionRequest[size];
        }
    };
}
