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
 * Class used to request a new <b>Debit-Card Sale Transaction</b>
 */

public class DebitSaleTransactionRequest extends BaseSaleTransactionRequest
{
	private Card card;
	private UCIFormat uciFormat;

	/**
	 * Build a debit sale transaction request
	 * @param amount                         the amount of money to bill
	 * @param products                       the list of products for which this sale transaction is made
	 * @param gpsLongitude                   the GPS Longitude decoded from current location
	 * @param gpsLatitude                    the GPS Latitude decoded from current location
	 * @param transactionGroupID             the unique identifier of transaction group
	 */
	public DebitSaleTransactionRequest(Amount amount, List<Product> products, String gpsLongitude, String gpsLatitude, String transactionGroupID)
	{
		this(amount, products, null, gpsLongitude, gpsLatitude, transactionGroupID);
	}

	/**
	 * Build a debit sale transaction request
	 * @param amount                         the amount of money to bill
	 * @param products                       the list of products for which this sale transaction is made
	 * @param clerkID                        the employee's id which make this sale transaction
	 * @param gpsLongitude                   the GPS Longitude decoded from current location
	 * @param gpsLatitude                    the GPS Latitude decoded from current location
	 * @param transactionGroupID             the unique identifier of transaction group
	 */
	public DebitSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID)
	{
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, null);
	}

	/**
	 * Build a debit sale transaction request
	 * @param amount                         the amount of money to bill
	 * @param products                       the list of products for which this sale transaction is made
	 * @param clerkID                        the employee's id which make this sale transaction
	 * @param gpsLongitude                   the GPS Longitude decoded from current location
	 * @param gpsLatitude                    the GPS Latitude decoded from current location
	 * @param transactionGroupID             the unique identifier of transaction group
	 * @param transactionNotes               the notes related to the transaction
	 * @param merchantInvoiceID              the merchant invoice id
	 * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
	 */
	public DebitSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt)
	{
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null);
	}

	/**
	 * Build a debit sale transaction request
	 * @param amount                         the amount of money to bill
	 * @param products                       the list of products for which this sale transaction is made
	 * @param clerkID                        the employee's id which make this sale transaction
	 * @param gpsLongitude                   the GPS Longitude decoded from current location
	 * @param gpsLatitude                    the GPS Latitude decoded from current location
	 * @param transactionGroupID             the unique identifier of transaction group
	 * @param transactionNotes               the notes related to the transaction
	 * @param merchantInvoiceID              the merchant invoice id
	 * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
	 * @param customReference                custom reference to send to the platform with the transaction
	 */
    public DebitSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference) {
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, false);
    }

	/**
	 * Build a debit sale transaction request
	 * @param amount                         the amount of money to bill
	 * @param products                       the list of products for which this sale transaction is made
	 * @param clerkID                        the employee's id which make this sale transaction
	 * @param gpsLongitude                   the GPS Longitude decoded from current location
	 * @param gpsLatitude                    the GPS Latitude decoded from current location
	 * @param transactionGroupID             the unique identifier of transaction group
	 * @param transactionNotes               the notes related to the transaction
	 * @param merchantInvoiceID              the merchant invoice id
	 * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
	 * @param customReference                custom reference to send to the platform with the transaction
     * @param isCompleted                    whether the transaction will be immediately completed or not
	 */
    public DebitSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, boolean isCompleted) {
        this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted, null);
    }

	/**
	 * Build a debit sale transaction request
	 * @param amount                         the amount of money to bill
	 * @param products                       the list of products for which this sale transaction is made
	 * @param clerkID                        the employee's id which make this sale transaction
	 * @param gpsLongitude                   the GPS Longitude decoded from current location
	 * @param gpsLatitude                    the GPS Latitude decoded from current location
	 * @param transactionGroupID             the unique identifier of transaction group
	 * @param transactionNotes               the notes related to the transaction
	 * @param merchantInvoiceID              the merchant invoice id
	 * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
	 * @param customReference                custom reference to send to the platform with the transaction
	 * @param isCompleted                    whether the transaction will be immediately completed or not
	 * @param uciFormat                      request special UCI format
	 */
		public DebitSaleTransactionRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, String customReference, boolean isCompleted, UCIFormat uciFormat) {
			 super(TransactionType.DebitSale, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, customReference, isCompleted);
			 this.uciFormat = uciFormat;
		 }

	/**
	 * Retrieve the card
	 * @return card
	 */
	public Card getCard()
	{
		return card;
	}

	/**
	 * Set the card
	 * @param card The card to set
	 */
	public void setCard(		Card card)
	{
		this.card = card;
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

	protected DebitSaleTransactionRequest(Parcel in)
	{
		super(in);
		this.card = in.readParcelable(Card.class.getClassLoader());
		String uciFormatName = in.readString();
		this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
	}

	public static final Parcelable.Creator<DebitSaleTransactionRequest> CREATOR = new Parcelable.Creator<DebitSaleTransactionRequest>()
	{
		@Override
		public DebitSaleTransactionRequest createFromParcel(Parcel source)
		{
			return new DebitSaleTransactionRequest(source);
		}

		@Override
		public DebitSaleTransactionRequest[] newArray(int size)
		{
			return new DebitSaleTransactionRequest[size];
		}
	};
}
