package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * 離線授權請求
 */
public class KeyedCreditForceSaleTransactionRequest extends BaseSaleTransactionRequest {

    /**
     * 授權代碼
     */
    private final String authorizationCode;

    /**
     * 卡片
     */
    private Card card;

    /**
     * 交易代碼
     */
    private final Integer systemTraceAuditNumber;

    /**
     * 代碼格式
     */
    private UCIFormat uciFormat;

    /**
     * 建構式
     * @param card 卡片
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param authorizationCode 授權代碼
     * @param systemTraceAuditNumber 交易代碼
     */
    public KeyedCreditForceSaleTransactionRequest (Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber) {
        // Notes, invoice ID and the receipt flag are null here. The next constructors in the chain
        // then fill in a null customReference, isCompleted false and UCIFormat.Unknown.
        this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber, null, null, null);
    }

    /**
     * 建構式
     * @param card 卡片
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param authorizationCode 授權代碼
     * @param systemTraceAuditNumber 交易代碼
     * @param transactionNotes 收據附註
     * @param merchantInvoiceID 發票代碼
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據附註
     */
    public KeyedCreditForceSaleTransactionRequest (Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt) {
        this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null);
    }

    /**
     * 建構式
     * @param card 卡片
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param authorizationCode 授權代碼
     * @param systemTraceAuditNumber 交易代碼
     * @param transactionNotes 收據附註
     * @param merchantInvoiceID 發票代碼
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據附註
     * @param customReference 自訂參考
     */
    public KeyedCreditForceSaleTransactionRequest (Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference) {
        // isCompleted defaults to false rather than null, so a request built without it counts as
        // not completed.
        this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, false);
    }

    /**
     * 建構式
     * @param card 卡片
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param authorizationCode 授權代碼
     * @param systemTraceAuditNumber 交易代碼
     * @param transactionNotes 收據附註
     * @param merchantInvoiceID 發票代碼
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據附註
     * @param customReference 自訂參考
     * @param isCompleted 是否完成交易
     */
    public KeyedCreditForceSaleTransactionRequest (Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, Boolean isCompleted) {
        // uciFormat defaults to UCIFormat.Unknown.
        this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, authorizationCode, systemTraceAuditNumber, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted, UCIFormat.Unknown);
    }

    /**
     * 建構式
     * @param card 卡片
     * @param amount 金額
     * @param products 商品
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param transactionGroupID 交易代碼
     * @param authorizationCode 授權代碼
     * @param systemTraceAuditNumber 交易代碼
     * @param transactionNotes 收據附註
     * @param merchantInvoiceID 發票代碼
     * @param showNotesAndInvoiceOnReceipt 是否顯示發票與收據附註
     * @param customReference 自訂參考
     * @param isCompleted 是否完成交易
     * @param uciFormat 代碼
     */
    public KeyedCreditForceSaleTransactionRequest (Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String authorizationCode, Integer systemTraceAuditNumber, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, Boolean isCompleted, UCIFormat uciFormat) {
        // The transaction type is always CreditForceSale; callers cannot choose it. Every shorter
        // constructor ends up here.
        super(TransactionType.CreditForceSale, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted);
        this.authorizationCode = authorizationCode;
        this.card = card;
        this.systemTraceAuditNumber = systemTraceAuditNumber;
        this.uciFormat = uciFormat;
    }

    /**
     * 取得卡片
     * @return 卡片
     */
    public Card getCard() {
        return card;
    }

    /**
     * 取得授權代碼
     * @return 授權代碼
     */
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * 取得交易代碼
     * @return 交易代碼
     */
    public Integer getSystemTraceAuditNumber() {
        return systemTraceAuditNumber;
    }

    /**
     * 取得代碼格式
     * @return 代碼格式
     */
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data goes first and the subclass fields follow. The Parcel constructor
        // must read them in exactly this order, so a change to either method must be made in both.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.card, flags);
        dest.writeString(this.authorizationCode);
        // writeValue is used instead of writeInt so that a null systemTraceAuditNumber survives
        // the round trip.
        dest.writeValue(this.systemTraceAuditNumber);
        // The enum is stored by constant name, a null format as a null string. Renaming a
        // UCIFormat constant makes older parcels fail in valueOf with IllegalArgumentException.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    /**
     * This reads the fields in the same order writeToParcel wrote them: super, card,
     * authorizationCode, systemTraceAuditNumber, uciFormat.
     */
    protected KeyedCreditForceSaleTransactionRequest(Parcel in) {
        super(in);
        this.card = in.readParcelable(Card.class.getClassLoader());
        this.authorizationCode = in.readString();
        // readValue returns Object, so the cast is needed. It yields null when null was written.
        this.systemTraceAuditNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        String uciFormatName = in.readString();
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    /**
     * Android needs this static CREATOR to rebuild the request from a Parcel. It delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<KeyedCreditForceSaleTransactionRequest> CREATOR = new Parcelable.Creator<KeyedCreditForceSaleTransactionRequest>() {
        @Override
        public KeyedCreditForceSaleTransactionRequest createFromParcel(Parcel source) {
            return new KeyedCreditForceSaleTransactionRequest(source);
        }

        @Override
        public KeyedCreditForceSaleTransactionRequest[] newArray(int size) {
            return new KeyedCreditForceSaleTransactionRequest[size];
        }
    };
}
