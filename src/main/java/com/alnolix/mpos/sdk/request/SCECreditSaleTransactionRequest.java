/*
 * Builds a credit-sale request. Each constructor ends at the full one, which fixes the type to
 * TransactionType.CreditSale, passes the shared sale fields to TokenizableSaleTransactionRequest
 * and keeps its own locale and UCIFormat. When parcelled, the superclass fields go first and these
 * two after them. The Parcel constructor reads them back in that same order, so both sides must
 * change together.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;
import java.util.Locale;

/**
 *  銷售請求
 */
public class SCECreditSaleTransactionRequest extends TokenizableSaleTransactionRequest implements Parcelable {

    /**
     * Leaves locale null, and through the next constructor leaves uciFormat null too.
     */
    public SCECreditSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted) {
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, null, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted);
    }

    /**
     * Passes null, not UCIFormat.Unknown, so getUCIFormat returns null for requests built this
     * way.
     */
    public SCECreditSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, Locale locale, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted) {
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, locale, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted, null);
    }

    public SCECreditSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, Locale locale, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted, UCIFormat uciFormat) {
        // The transaction type is fixed here and callers cannot choose another.
        super(TransactionType.CreditSale, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt,tokenRequestParameters, customReference, isCompleted);
        this.locale = locale;
        this.uciFormat = uciFormat;
    }

    /**
     * 地區別
     */
    private Locale locale;

    /**
     * 代碼格式
     */
    private UCIFormat uciFormat;

    /**
     * 取得地區別
     * @return 地區別
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * 取得代碼格式
     * @return 代碼格式
     */
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    /**
     * super(in) reads the superclass fields before locale and the format name, mirroring
     * writeToParcel.
     */
    protected SCECreditSaleTransactionRequest(Parcel in) {
        super(in);
        // The cast expects the serialized value written by writeToParcel to be a Locale or null.
        this.locale = (Locale) in.readSerializable();
        String uciFormatName = in.readString();
        // An unknown or renamed constant name makes valueOf throw IllegalArgumentException,
        // failing the whole read.
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Changing this order without changing the Parcel constructor would misread every later
        // field.
        dest.writeSerializable(this.locale);
        // The constant name is stored; the shorter constructors leave uciFormat null.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    /**
     * Android rebuilds instances through this public static final CREATOR field.
     */
    public static final Creator<SCECreditSaleTransactionRequest> CREATOR = new Creator<SCECreditSaleTransactionRequest>() {
        @Override
        public SCECreditSaleTransactionRequest createFromParcel(Parcel source) {
            return new SCECreditSaleTransactionRequest(source);
        }

        @Override
        public SCECreditSaleTransactionRequest[] newArray(int size) {
            return new SCECreditSaleTransactionRequest[size];
        }
    };
}
