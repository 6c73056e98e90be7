/*
 * Builds a credit sale request on top of the tokenizable sale request base class, which receives
 * the shared sale fields and the optional TokenRequestParameters. This class also holds a
 * UCIFormat, set at construction, and a Card, which no constructor sets and which is filled in
 * later through setCard. The public constructors chain toward the thirteen-argument one, which
 * passes TransactionType.CreditSale. writeToParcel appends the card and then the format name after
 * the base fields, and the Parcel constructor reads them back in that order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

public class CreditSaleTransactionRequest extends TokenizableSaleTransactionRequest {

    /**
     * Stays null until setCard is called; the Parcel constructor restores whatever was written,
     * null included.
     */
    private Card card;
    private UCIFormat uciFormat;

    public CreditSaleTransactionRequest(Amount amount, Boolean completed) {
        // Jumps straight to the twelve-argument constructor. completed comes from the caller,
        // while every optional argument, including the receipt flag and the token parameters, is
        // null.
        this( amount , null, null, null, null, null, null, null, null, null, null , completed);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> productList, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
        // The clerk ID becomes null.
        this(amount, productList, null, gpsLongitude, gpsLatitude, transactionGroupID);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> productList, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID) {
        // Notes, invoice ID and receipt flag become null.
        this(amount, productList, clerkID, gpsLongitude, gpsLatitude, transactionGroupID,null, null, null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> products,String clerkID,String gpsLongitude,String gpsLatitude,String transactionGroupID,String transactionNotes,String merchantInvoiceID,Boolean showNotesAndInvoiceOnReceipt){
        // No token parameters are passed.
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID,transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt,null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> products,String clerkID,String gpsLongitude,String gpsLatitude,String transactionGroupID,String transactionNotes,String merchantInvoiceID,Boolean showNotesAndInvoiceOnReceipt,TokenRequestParameters tokenRequestParameters){
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID,transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt,tokenRequestParameters,null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> products,String clerkID,String gpsLongitude,String gpsLatitude,String transactionGroupID,String transactionNotes,String merchantInvoiceID,Boolean showNotesAndInvoiceOnReceipt,TokenRequestParameters tokenRequestParameters,String customReference){
        // completed defaults to false here.
        this(amount,products,clerkID,gpsLongitude,gpsLatitude,transactionGroupID,transactionNotes,merchantInvoiceID,showNotesAndInvoiceOnReceipt,tokenRequestParameters,customReference,false);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> products,String clerkID,String gpsLongitude,String gpsLatitude,String transactionGroupID,String transactionNotes,String merchantInvoiceID,Boolean showNotesAndInvoiceOnReceipt,TokenRequestParameters tokenRequestParameters,String customReference, Boolean completed){
       // Passes null as the format rather than UCIFormat.Unknown, unlike
       // CreditForceSaleTransactionRequest.
       this(amount,products,clerkID,gpsLongitude,gpsLatitude,transactionGroupID,transactionNotes,merchantInvoiceID,showNotesAndInvoiceOnReceipt,tokenRequestParameters,customReference,completed,null);
    }

    public CreditSaleTransactionRequest(Amount amount, List<Product> products,String clerkID,String gpsLongitude,String gpsLatitude,String transactionGroupID,String transactionNotes,String merchantInvoiceID,Boolean showNotesAndInvoiceOnReceipt,TokenRequestParameters tokenRequestParameters,String customReference, Boolean completed,UCIFormat uciFormat){
        // The format is stored after the base constructor has handled the token parameters and the
        // shared fields.
        super(TransactionType.CreditSale, amount, products,clerkID,gpsLongitude, gpsLatitude,transactionGroupID,transactionNotes,merchantInvoiceID,showNotesAndInvoiceOnReceipt,tokenRequestParameters,customReference,completed);
        this.uciFormat = uciFormat;
    }

    public Card getCard() {
        return card;
    }

    /**
     * Only the card present when writeToParcel runs is carried into the parcel; later changes do
     * not reach a parcel already written.
     */
    public void setCard(Card card) {
        this.card = card;
    }

    public UCIFormat getUCIFormat() {
        return uciFormat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable records the card's class name with its data and writes a null card as
        // null; the reader needs Card's class loader to find that class.
        dest.writeParcelable(this.card, flags);
        // the shorter constructors leave uciFormat null
        dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
    }

    protected CreditSaleTransactionRequest(Parcel in) {
        super(in);
        this.card = in.readParcelable(Card.class.getClassLoader());
        String uciFormatName = in.readString();
        // valueOf throws IllegalArgumentException for a name with no matching constant.
        this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
    }

    public static final Parcelable.Creator<CreditSaleTransactionRequest> CREATOR = new Parcelable.Creator<CreditSaleTransactionRequest>() {
        @Override
        public CreditSaleTransactionRequest createFromParcel(Parcel in) {
            return new CreditSaleTransactionRequest(in);
        }

        @Override
        public CreditSaleTransactionRequest[] newArray(int size) {
            return new CreditSaleTransactionRequest[size];
        }
    };
}
