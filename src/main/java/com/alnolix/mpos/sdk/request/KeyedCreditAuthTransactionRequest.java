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

/**
 * Class used to request a new <b>Manual Credit Card Preauth Transaction</b>
 */
public class KeyedCreditAuthTransactionRequest extends TokenizableSaleTransactionRequest
{
	private final Card card;
	private UCIFormat uciFormat;

	/**
	 * Build a credit auth transaction request
	 * @param card                                                    the keyed credit card
	 * @param amount                                                  the amount of money to pre-auth
	 * @param isCompleted                                             whether the transaction will be immediately completed or not
	 */
	public KeyedCreditAuthTransactionRequest(Card card, Amount amount, Boolean isCompleted)
	{
		this(card, amount, null, null, null, null, null, null, null, null, null, null, isCompleted);
	}

    /**
     * Build a credit auth transaction request
     * @param card                                                    the keyed credit card
     * @param amount                                                  the amount of money to pre-auth
     * @param products                                                the list of products for which this transaction is made
     * @param clerkID                                                 the employee's id which make this transaction
     * @param gpsLongitude                                            the GPS Longitude decoded from current location
     * @param gpsLatitude                                             the GPS Latitude decoded from current location
     * @param transactionGroupID                                      the unique identifier of transaction group
     */
	public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID)
	{
		this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, null);
	}

    /**
     * Build a credit auth transaction request
     * @param card                                                    the keyed credit card
     * @param amount                                                  the amount of money to pre-auth
     * @param products                                                the list of products for which this transaction is made
     * @param clerkID                                                 the employee's id which make this transaction
     * @param gpsLongitude                                            the GPS Longitude decoded from current location
     * @param gpsLatitude                                             the GPS Latitude decoded from current location
     * @param transactionGroupID                                      the unique identifier of transaction group
     * @param transactionNotes                                        the notes related to the transaction
     * @param merchantInvoiceID                                       the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt                            show the notes and the merchant invoice on receipt
     */
	public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt)
	{
		this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null);
	}

    /**
     * Build a credit auth transaction request
     * @param card                                   the keyed credit card
     * @param amount                                 the amount of money to pre-auth
     * @param products                               the list of products for which this transaction is made
     * @param clerkID                                the employee's id which make this transaction
     * @param gpsLongitude                           the GPS Longitude decoded from current location
     * @param gpsLatitude                            the GPS Latitude decoded from current location
     * @param transactionGroupID                     the unique identifier of transaction group
     * @param transactionNotes                       the notes related to the transaction
     * @param merchantInvoiceID                      the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt           show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters                 The parameters wanted for the Token request(s) (optional) made alongside the transaction
     */
	public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters)
	{
		this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, null);
	}

    /**
     * Build a credit auth transaction request
     * @param card                                   the keyed credit card
     * @param amount                                 the amount of money to pre-auth
     * @param products                               the list of products for which this transaction is made
     * @param clerkID                                the employee's id which make this transaction
     * @param gpsLongitude                           the GPS Longitude decoded from current location
     * @param gpsLatitude                            the GPS Latitude decoded from current location
     * @param transactionGroupID                     the unique identifier of transaction group
     * @param transactionNotes                       the notes related to the transaction
     * @param merchantInvoiceID                      the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt           show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters                 The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                        custom reference to send to the platform with the transaction
     */
	public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference)
	{
		this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, false);
	}

    /**
     * Build a credit auth transaction request
     * @param card                                   the keyed credit card
     * @param amount                                 the amount of money to pre-auth
     * @param products                               the list of products for which this transaction is made
     * @param clerkID                                the employee's id which make this transaction
     * @param gpsLongitude                           the GPS Longitude decoded from current location
     * @param gpsLatitude                            the GPS Latitude decoded from current location
     * @param transactionGroupID                     the unique identifier of transaction group
     * @param transactionNotes                       the notes related to the transaction
     * @param merchantInvoiceID                      the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt           show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters                 The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                        custom reference to send to the platform with the transaction
     * @param isCompleted                            whether the transaction will be immediately completed or not
     */
	public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted) {
		 this(card, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted, null);
	 	}

    /**
     * Build a credit auth transaction request
     * @param card                                   the keyed credit card
     * @param amount                                 the amount of money to pre-auth
     * @param products                               the list of products for which this transaction is made
     * @param clerkID                                the employee's id which make this transaction
     * @param gpsLongitude                           the GPS Longitude decoded from current location
     * @param gpsLatitude                            the GPS Latitude decoded from current location
     * @param transactionGroupID                     the unique identifier of transaction group
     * @param transactionNotes                       the notes related to the transaction
     * @param merchantInvoiceID                      the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt           show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters                 The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                        custom reference to send to the platform with the transaction
     * @param isCompleted                            whether the transaction will be immediately completed or not
	 * @param uciFormat                              requested UCI format
     */
	public KeyedCreditAuthTransactionRequest(Card card, Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted, UCIFormat uciFormat) {
		 super(TransactionType.CreditAuth, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted);
		 this.card = card;
		 this.uciFormat = uciFormat;
	 }

	/**
	 * The card for this transaction
	 * @return card
	 */
	public Card getCard()
	{
		return card;
	}

	/**
	 * Retrieve the requested UCI format
	 * @return the UCI format
	 */
	public UCIFormat getUCIFormat() {
		return uciFormat;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.card, flags);
		dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
	}

	protected KeyedCreditAuthTransactionRequest(Parcel in)
	{
		super(in);
		this.card = in.readParcelable(Card.class.getClassLoader());
		String uciFormatName = in.readString();
		this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
	}

	public static final Parcelable.Creator<KeyedCreditAuthTransactionRequest> CREATOR = new Parcelable.Creator<KeyedCreditAuthTransactionRequest>()
	{
		@Override
		public KeyedCreditAuthTransactionRequest createFromParcel(Parcel source)
		{
			return new KeyedCreditAuthTransactionRequest(source);
		}

		@Override
		public KeyedCreditAuthTransactionRequest[] newArray(int size)
		{
			return new KeyedCreditAuthTransactionRequest[size];
		}
	};
}
