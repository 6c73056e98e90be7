package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * 離線授權
 */
public class StoreAndForwardCreditAuthTransactionRequest extends BaseSaleTransactionRequest {

    /**
     *  建構式
     * @param amount 金額
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCreditAuthTransactionRequest(Amount amount, Boolean isCompleted) {
        // products, clerkID, GPS coordinates and transactionGroupID are all null.
        this(amount, null, null, null, null, isCompleted);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param products 商品
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCreditAuthTransactionRequest(Amount amount, List<Product> products, String gpsLongitude, String gpsLatitude, String transactionGroupID, Boolean isCompleted) {
        // clerkID is null.
        this(amount, products, null, gpsLongitude, gpsLatitude, transactionGroupID, isCompleted);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCreditAuthTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, Boolean isCompleted) {
        // Notes, invoice ID, the receipt flag and customReference are null.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, null, null, isCompleted);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param transactionNotes 收據註記
     * @param merchantInvoiceID 發票ID
     * @param showNotesAndInvoiceOnReceipt 是否顯示收據註記與發票號碼
     * @param customReference 自訂參考值
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCreditAuthTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, Boolean isCompleted) {
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted, null);
    }

    /**
     * 建構式
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param transactionNotes 收據註記
     * @param merchantInvoiceID 發票ID
     * @param showNotesAndInvoiceOnReceipt 是否顯示收據註記與發票號碼
     * @param customReference 自訂參考值
     * @param isCompleted 是否完成交易
     * @param uciFormat 代碼
     */
    public StoreAndForwardCreditAuthTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, Boolean isCompleted, UCIFormat uciFormat) {
        // The type is always CreditAuth. Only uciFormat is kept here; every other field goes to
        // the superclass.
        super(TransactionType.CreditAuth, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted);
        this.uciFormat = uciFormat;
    }

    /**
     * 取得代碼
     * @return 代碼
     */
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    /**
     * 代碼格式
     */
    private UCIFormat uciFormat;

    protected StoreAndForwardCreditAuthTransactionRequest(Parcel in) {
        super(in);
        String uciFormatName = in.readString();
        // A null name maps back to a null format. An unknown or renamed constant name makes
        // valueOf throw IllegalArgumentException.
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data comes first, then uciFormat. The Parcel constructor must read in
        // this same order.
        super.writeToParcel(dest, flags);
        // The shorter constructors leave uciFormat null, and the read side restores a name with
        // valueOf.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    /**
     * The CREATOR is needed so a Parcel rebuilds this subclass rather than the superclass.
     */
    public static final Parcelable.Creator<StoreAndForwardCreditAuthTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardCreditAuthTransactionRequest>() {
        @Override
        public StoreAndForwardCreditAuthTransactionRequest createFromParcel(Parcel source) {
            return new StoreAndForwardCreditAuthTransactionRequest(source);
        }

        @Override
        public StoreAndForwardCreditAuthTransactionRequest[] newArray(int size) {
            return new StoreAndForwardCreditAuthTransactionRequest[size];
        }
    };
}
