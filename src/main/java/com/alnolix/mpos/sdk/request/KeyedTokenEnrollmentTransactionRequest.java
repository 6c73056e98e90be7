package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

/**
 * 卡片註冊請求
 * <p>
 * 註冊卡片用此請求
 *
 */
public class KeyedTokenEnrollmentTransactionRequest extends BaseTransactionRequest {

    /**
     * 卡片
     */
    private Card card;
    /**
     * 權杖請求參數
     */
    private TokenRequestParameters tokenRequestParameters;
    /**
     * 代碼格式
     */
    private UCIFormat uciFormat;

    /**
     *  建構式
     * @param tokenRequestParameters 註冊卡片參數
     * @param card 卡片
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     */
    public KeyedTokenEnrollmentTransactionRequest(TokenRequestParameters tokenRequestParameters, Card card, String clerkID, String gpsLongitude, String gpsLatitude) {
        // uciFormat defaults to UCIFormat.Unknown.
        this(tokenRequestParameters, card, clerkID, gpsLongitude, gpsLatitude, UCIFormat.Unknown);
    }

    /**
     *  建構式
     * @param tokenRequestParameters 註冊卡片參數
     * @param card 卡片
     * @param clerkID 店員ID
     * @param gpsLongitude GPS gpsLongitude
     * @param gpsLatitude GPS gpsLatitude
     * @param uciFormat 代碼格式
     */
    public KeyedTokenEnrollmentTransactionRequest(TokenRequestParameters tokenRequestParameters, Card card, String clerkID, String gpsLongitude, String gpsLatitude, UCIFormat uciFormat) {
        // The transaction type is always TokenEnrollment. Unlike the sale requests, this passes no
        // amount, products or receipt fields to the superclass.
        super(TransactionType.TokenEnrollment, clerkID, gpsLongitude, gpsLatitude);
        this.card = card;
        this.tokenRequestParameters = tokenRequestParameters;
        this.uciFormat = uciFormat;
    }

    /**
     * 取得註冊卡片參數
     * @return 註冊卡片參數
     */
    public TokenRequestParameters getTokenRequestParameters() {
        return tokenRequestParameters;
    }

    /**
     * 取得卡片
     * @return 卡片
     */
    public Card getCard() {
        return card;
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
        // The write order is super, card, tokenRequestParameters, uciFormat. The Parcel
        // constructor reads in this same order, so both must change together.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.card, flags);
        dest.writeParcelable(this.tokenRequestParameters, flags);
        // The constant name is stored, and valueOf restores it on read. A null uciFormat is
        // written as a null string.
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected KeyedTokenEnrollmentTransactionRequest(Parcel in) {
        super(in);
        this.card = in.readParcelable(Card.class.getClassLoader());
        this.tokenRequestParameters = in.readParcelable(TokenRequestParameters.class.getClassLoader());
        // Fails with IllegalArgumentException if the stored name is no longer a UCIFormat
        // constant.
        String uciFormatName = in.readString();
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    public static final Parcelable.Creator<KeyedTokenEnrollmentTransactionRequest> CREATOR = new Parcelable.Creator<KeyedTokenEnrollmentTransactionRequest>() {
        @Override
        public KeyedTokenEnrollmentTransactionRequest createFromParcel(Parcel source) {
            return new KeyedTokenEnrollmentTransactionRequest(source);
        }

        @Override
        public KeyedTokenEnrollmentTransactionRequest[] newArray(int size) {
            return new KeyedTokenEnrollmentTransactionRequest[size];
        }
    };
}
