package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 *  現金請求
 * <p>
 *  現金交易用此
 */
public class StoreAndForwardCashSaleTransactionRequest extends BaseSaleTransactionRequest {

    /**
     * 現金交易建構式
     * @param amount 金額
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCashSaleTransactionRequest(Amount amount, Boolean isCompleted) {
        // products, clerkID, GPS coordinates and transactionGroupID are all null.
        this(amount, null, null, null, null, isCompleted);
    }

    /**
     * 現金交易建構式
     * @param amount 金額
     * @param products 商品
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCashSaleTransactionRequest(Amount amount, List<Product> products, String gpsLongitude, String gpsLatitude, String transactionGroupID, Boolean isCompleted) {
        // clerkID is null.
        this(amount, products, null, gpsLongitude, gpsLatitude, transactionGroupID, isCompleted);
    }

    /**
     * 現金交易建構式
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCashSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, Boolean isCompleted) {
        // Notes, invoice ID, the receipt flag and customReference are null.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, null, null, isCompleted);
    }

    /**
     * 現金交易建構式
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param transactionNotes 收據註記
     * @param merchantInvoiceID 發票ID
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據註記
     * @param customReference 自訂參考值
     * @param isCompleted 是否完成交易
     */
    public StoreAndForwardCashSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, Boolean isCompleted) {
        // The type is always CashSale. This class adds no fields, so everything, the amount
        // included, is stored by the superclass.
        super(TransactionType.CashSale, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted);
    }

    protected StoreAndForwardCashSaleTransactionRequest(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // There are no subclass fields, so the parcel layout is exactly the superclass's.
        super.writeToParcel(dest, flags);
    }

    /**
     * The CREATOR is needed so a Parcel rebuilds this subclass rather than the superclass.
     */
    public static final Parcelable.Creator<StoreAndForwardCashSaleTransactionRequest> CREATOR = new Parcelable.Creator<StoreAndForwardCashSaleTransactionRequest>() {
        @Override
        public StoreAndForwardCashSaleTransactionRequest createFromParcel(Parcel source) {
            return new StoreAndForwardCashSaleTransactionRequest(source);
        }

        @Override
        public StoreAndForwardCashSaleTransactionRequest[] newArray(int size) {
            return new StoreAndForwardCashSaleTransactionRequest[size];
        }
    };
}
