package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

/**
 *  退貨請求
 * <p>
 * 刷卡退貨用此請求
 *
 */
public class SCECreditRefundTransactionRequest extends TokenizableRefundTransactionRequest implements Parcelable {


    /**
     * 建構式
     * @param amount 金額
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     */
    public SCECreditRefundTransactionRequest(Amount amount, String gpsLongitude, String gpsLatitude) {
        // clerkID is null.
        this(amount, null, gpsLongitude, gpsLatitude);
    }

    /**
     *  建構式
     * @param amount 金額
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     */
    public SCECreditRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude) {
        // Notes, invoice ID and the receipt flag are null.
        this(amount, clerkID, gpsLongitude, gpsLatitude, null, null, null);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionNotes 收據註記
     * @param merchantInvoiceID 發票ID
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據註記
     */
    public SCECreditRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt) {
        // customReference is null.
        this(amount, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionNotes 收據註記
     * @param merchantInvoiceID 發票ID
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據註記
     * @param customReference 自訂參考值
     */
    public SCECreditRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference) {
        // tokenRequestParameters is null.
        this(amount, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, null);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionNotes 收據註記
     * @param merchantInvoiceID 發票ID
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據註記
     * @param customReference 自訂參考值
     * @param tokenRequestParameters 權杖請求參數
     */
    public SCECreditRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, TokenRequestParameters tokenRequestParameters) {
        this(amount, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, tokenRequestParameters, null);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionNotes 收據註記
     * @param merchantInvoiceID 發票ID
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據註記
     * @param customReference 自訂參考值
     * @param tokenRequestParameters 權杖請求參數
     * @param uciFormat 代碼格式
     */
    public SCECreditRefundTransactionRequest(Amount amount, String clerkID, String gpsLongitude, String gpsLatitude, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat) {
        // The type is always CreditRefund. The amount is not passed to the superclass; this class
        // keeps its own final copy, which it also writes to the parcel.
        super(TransactionType.CreditRefund, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, tokenRequestParameters);
        this.amount = amount;
        this.uciFormat = uciFormat;
    }

    /**
     * 取得金額
     * @return 金額
     */
    public Amount getAmount() {
        return amount;
    }

    /**
     * 取得代碼格式
     * @return 代碼格式
     */
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    //region Parcelable implementation

    private final Amount amount;
    /**
     * These fields sit below the constructors. amount is final, so each constructor, including the
     * Parcel one, must assign it exactly once.
     */
    private UCIFormat uciFormat;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data is written first, then amount, then uciFormat. The Parcel
        // constructor below must read in this same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.amount, flags);
        // The shorter constructors leave uciFormat null; on read, valueOf turns a name back into
        // the constant.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected SCECreditRefundTransactionRequest(Parcel in) {
        super(in);
        this.amount = in.readParcelable(Amount.class.getClassLoader());
        String uciFormatName = in.readString();
        // A null name maps back to a null format. An unknown or renamed constant name makes
        // valueOf throw IllegalArgumentException.
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * The CREATOR is needed so a Parcel rebuilds this subclass rather than the superclass.
     */
    public static final Creator<SCECreditRefundTransactionRequest> CREATOR = new Creator<SCECreditRefundTransactionRequest>() {
        @Override
        public SCECreditRefundTransactionRequest createFromParcel(Parcel source) {
            return new SCECreditRefundTransactionRequest(source);
        }

        @Override
        public SCECreditRefundTransactionRequest[] newArray(int size) {
            return new SCECreditRefundTransactionRequest[size];
        }
    };

    //endregion
}
