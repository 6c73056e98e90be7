package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * Class used to request a new <b>Keyed Sale Transaction with Card Reader</b>
 */

public class KeyedCardSaleTransactionWithCardReaderRequest extends TokenizableSaleTransactionRequest
{
	private Boolean cardCVVRequested;
	private Boolean cardAVSRequested;
	private UCIFormat uciFormat;

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param isCompleted                    whether the transaction will be immediately completed or not
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, Boolean isCompleted)
	{
		this(amount, null, null, null, null, null, null, null, null, null, null, isCompleted);
	}

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param products                       the list of products for which this sale transaction is made
     * @param clerkID                        the employee's id which make this sale transaction
     * @param gpsLongitude                   the GPS Longitude decoded from current location
     * @param gpsLatitude                    the GPS Latitude decoded from current location
     * @param transactionGroupID             the unique identifier of transaction group
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID)
	{
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, null, null, null);
	}

    /**
     * Build a keyed sale transaction request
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
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt)
	{
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, null);
	}

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param products                       the list of products for which this sale transaction is made
     * @param clerkID                        the employee's id which make this sale transaction
     * @param gpsLongitude                   the GPS Longitude decoded from current location
     * @param gpsLatitude                    the GPS Latitude decoded from current location
     * @param transactionGroupID             the unique identifier of transaction group
     * @param transactionNotes               the notes related to the transaction
     * @param merchantInvoiceID              the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters         The parameters wanted for the Token request(s) (optional) made alongside the transaction
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters)
	{
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, null);
	}

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param products                       the list of products for which this sale transaction is made
     * @param clerkID                        the employee's id which make this sale transaction
     * @param gpsLongitude                   the GPS Longitude decoded from current location
     * @param gpsLatitude                    the GPS Latitude decoded from current location
     * @param transactionGroupID             the unique identifier of transaction group
     * @param transactionNotes               the notes related to the transaction
     * @param merchantInvoiceID              the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters         The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                custom reference to send to the platform with the transaction
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference)
	{
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, false, false, true);
	}

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param products                       the list of products for which this sale transaction is made
     * @param clerkID                        the employee's id which make this sale transaction
     * @param gpsLongitude                   the GPS Longitude decoded from current location
     * @param gpsLatitude                    the GPS Latitude decoded from current location
     * @param transactionGroupID             the unique identifier of transaction group
     * @param transactionNotes               the notes related to the transaction
     * @param merchantInvoiceID              the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters         The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                custom reference to send to the platform with the transaction
	 * @param isCompleted                    whether the transaction will be immediately completed or not
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted) {
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted, false, true);
	 }

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param products                       the list of products for which this sale transaction is made
     * @param clerkID                        the employee's id which make this sale transaction
     * @param gpsLongitude                   the GPS Longitude decoded from current location
     * @param gpsLatitude                    the GPS Latitude decoded from current location
     * @param transactionGroupID             the unique identifier of transaction group
     * @param transactionNotes               the notes related to the transaction
     * @param merchantInvoiceID              the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters         The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                custom reference to send to the platform with the transaction
	 * @param isCompleted                    whether the transaction will be immediately completed or not
	 * @param isCardAVSRequested             whether the transaction will require AVS information also during the keyed transaction
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted, Boolean isCardAVSRequested) {
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted, isCardAVSRequested, true);
	}

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param products                       the list of products for which this sale transaction is made
     * @param clerkID                        the employee's id which make this sale transaction
     * @param gpsLongitude                   the GPS Longitude decoded from current location
     * @param gpsLatitude                    the GPS Latitude decoded from current location
     * @param transactionGroupID             the unique identifier of transaction group
     * @param transactionNotes               the notes related to the transaction
     * @param merchantInvoiceID              the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters         The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                custom reference to send to the platform with the transaction
	 * @param isCompleted                    whether the transaction will be immediately completed or not
	 * @param isCardAVSRequested             whether the transaction will require AVS information also during the keyed transaction
	 * @param isCardCVVRequested             whether the transaction will require CVV information also during the keyed transaction
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted, Boolean isCardAVSRequested, Boolean isCardCVVRequested) {
		this(amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted, isCardAVSRequested, isCardCVVRequested, null);
	}

    /**
     * Build a keyed sale transaction request
     * @param amount                         the amount of money to bill
     * @param products                       the list of products for which this sale transaction is made
     * @param clerkID                        the employee's id which make this sale transaction
     * @param gpsLongitude                   the GPS Longitude decoded from current location
     * @param gpsLatitude                    the GPS Latitude decoded from current location
     * @param transactionGroupID             the unique identifier of transaction group
     * @param transactionNotes               the notes related to the transaction
     * @param merchantInvoiceID              the merchant invoice id
     * @param showNotesAndInvoiceOnReceipt   show the notes and the merchant invoice on receipt
     * @param tokenRequestParameters         The parameters wanted for the Token request(s) (optional) made alongside the transaction
	 * @param customReference                custom reference to send to the platform with the transaction
	 * @param isCompleted                    whether the transaction will be immediately completed or not
	 * @param isCardAVSRequested             whether the transaction will require AVS information also during the keyed transaction
	 * @param isCardCVVRequested             whether the transaction will require CVV information also during the keyed transaction
	 * @param uciFormat                      requested UCI format
     */
	public KeyedCardSaleTransactionWithCardReaderRequest(Amount amount, List<Product> products, String clerkID, String gpsLongitude, String gpsLatitude, String transactionGroupID, String transactionNotes, String merchantInvoiceID, Boolean showNotesAndInvoiceOnReceipt, TokenRequestParameters tokenRequestParameters, String customReference, Boolean isCompleted, Boolean isCardAVSRequested, Boolean isCardCVVRequested, UCIFormat uciFormat) {
		 super(TransactionType.CreditSale, amount, products, clerkID, gpsLongitude, gpsLatitude, transactionGroupID, transactionNotes, merchantInvoiceID, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customReference, isCompleted);
		 this.cardCVVRequested = isCardCVVRequested;
		 this.cardAVSRequested = isCardAVSRequested;
		 this.uciFormat = uciFormat;
    }

	/**
	 * Retrieve whether the CVV has been requested for this transaction or not
	 * @return true if requested, false otherwise
	 */
	public Boolean isCardCVVRequested()
	{
		return cardCVVRequested;
	}

	/**
	 * Retrieve whether the AVS has been requested for this transaction or not
	 * @return true if requested, false otherwise
	 */
	public Boolean isCardAVSRequested()
	{
		return cardAVSRequested;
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
		dest.writeValue(this.cardCVVRequested);
		dest.writeValue(this.cardAVSRequested);
		dest.writeString(this.uciFormat != null ? this.uciFormat.name() : null);
	}

	protected KeyedCardSaleTransactionWithCardReaderRequest(Parcel in)
	{
		super(in);
		this.cardCVVRequested = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.cardAVSRequested = (Boolean) in.readValue(Boolean.class.getClassLoader());
		String uciFormatName = in.readString();
		this.uciFormat = uciFormatName != null ? UCIFormat.valueOf(uciFormatName) : null;
	}

	public static final Parcelable.Creator<KeyedCardSaleTransactionWithCardReaderRequest> CREATOR = new Parcelable.Creator<KeyedCardSaleTransactionWithCardReaderRequest>()
	{
		@Override
		public KeyedCardSaleTransactionWithCardReaderRequest createFromParcel(Parcel source)
		{
			return new KeyedCardSaleTransactionWithCardReaderRequest(source);
		}

		@Override
		public KeyedCardSaleTransactionWithCardReaderRequest[] newArray(int size)
		{
			return new KeyedCardSaleTransactionWithCardReaderRequest[size];
		}
	};
}
