package com.belberen.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.belberen.sdk.peripherals.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *
 * This class is used to process Registration and Transaction Requests.
 */
public final class Transaction {

	/**
	 * The version values are used as indexes into VersionText, so they must stay 0 and 1.
	 */
	private static final int VERSION_1 = 0;

	private static final int VERSION_2 = 1;

	@Deprecated
	private static final String COMPONENT_VERSION = "0.0.11";

	/**
	 * Registration data and values from updateSharedPrefs share this file, and unregistration and
	 * clearRegistrationInfo wipe all of it.
	 */
	private static final String PREFS_NAME = "BelbeRenSDKSharedPreferences";

	private static final String SDK_VERSION_NUMBER_STR = "0.0.11";

	private static final String[] VersionText = { "1.0", "2.6" };

	/**
	 * Each address table is indexed by Host: PRODUCTION (0) or DEVELOPMENT (1).
	 */
	private static final String[] HostAddressPOSTText = {
		"https://www.payments.example/gate.asp?TransactionData=",
		"https://webtest.payments.example/gate.asp?TransactionData=",
		"https://webdev.payments.example/gate.asp?TransactionData=" };

    private static final String[] HostAddressSignatureText = {
		"https://www.payments.example/paymentmanager/Signature/SignatureCapture.asp?",
		"https://webtest.payments.example/paymentmanager/Signature/SignatureCapture.asp?",
		"https://webdev.payments.example/paymentmanager/Signature/SignatureCapture.asp?" };

	private static final String[] RegistrationAddressPOSTText = {
		"https://www.payments.example/LicenseRegistration/Default.aspx?",
		"https://webtest.payments.example/LicenseRegistration/Default.aspx?",
		"https://webdev.payments.example/LicenseRegistration/Default.aspx?" };

	private static final String EMPTY_STRING = "";

	private static final int CVVI_VALUE_ENTERED = 9;

	/**
	 * Shared by all Transaction objects in the process and restarted at 1 in each new process. It
	 * advances after each handled reply and is replaced by the host on FE2.
	 */
	private static int sequenceNumber = 1;

	private static String registeredLicenseNumber = null;

	/**
	 * The registration ids are static. A registration reply or loadRegistrationInfo fills them,
	 * and every Transaction uses them.
	 */
	private static String PosDevId = null;

	private static String MerchantId = null;

	private static String TerminalId = null;

	private static String E2E_MODE = null;

	private static int Host = 0;

	private static String additionalConnectParams = EMPTY_STRING;

	private static final int COMMUNICATION_SUCCESS = 0;

	private static final int COMMUNICATION_HTTP_ERROR = 1;

	private static final int COMMUNICATION_EXCEPTION = 2;

	private static final int TRANSACTION_SUBMIT = 0;

	private static final int PRODUCTION = 0;

	private static final int DEVELOPMENT = 1;

	private static final int REGISTER_SUBMIT = 1;

	private static final int UNREGISTER_SUBMIT = 2;

	private static final int SIGNATURE_SUBMIT = 3;

	private final String E2E_SCHEME_DUKPT = "0";
	//maximum signature bitmap size
	private final int REQ_WIDTH =  224;
	private final int REQ_HEIGHT = 120;

	/**
	 * Toggle this to turn on/off some of the development debugging statements.
	 */
	public static boolean DEBUG = false;

	private String phoneNumber;
	private Bitmap signature;
	private String workstationId;
	private final String DELIMITER = ",";
	private final String EOL = "!";


	private static final int TRACK_1_DATA_LENGTH = 76;

	private static final int TRACK_2_DATA_LENGTH = 40;

	private int submitType = TRANSACTION_SUBMIT;

	private String TransactionId = EMPTY_STRING;

	private TransactionType TransType = null;

	private String DateAndTime = EMPTY_STRING;

	private String Address = EMPTY_STRING;

	private String ZipCode = EMPTY_STRING;

	private String CVVCode = EMPTY_STRING;

	private CVVI CVVBypassReason = CVVI.WANT_TO_BYPASS;

	private String Amount = EMPTY_STRING;

	private String TaxAmount = EMPTY_STRING;

	private String SubTotal = EMPTY_STRING;

	private String GrandTotal = EMPTY_STRING;

	private boolean CardPresent = true;

	private String ResponseCode = "FE4";

	private char AVSResponse = 0;

	private char CVVResponse = 0;

	private String DataSource = "02";

	private int Version = VERSION_2;

	private String Response = "No Response From Server";

	private String ApprovalCode = EMPTY_STRING;

	private String OrigTransactionId = EMPTY_STRING;

	private TransactionType OrigTransactionType = null;

	private String OrigGrandTotal = EMPTY_STRING;

	private String OrigApprovalCode = EMPTY_STRING;

	private boolean RetryTransaction = false;

	private String CardReaderType = "0";

	private String PurchaseCode = EMPTY_STRING;

	private int PurchaseLevel = 1; //1 (no PO) or 2 (PO)

	private String ClerkNum = EMPTY_STRING;

	private int Modifier = 0;

	private String InvoiceNum = EMPTY_STRING;
	
	//GRND
	private String GatewayReferenceNumber = EMPTY_STRING;
	
	//AUTH - total amount locked in by auth 
	private String AuthorizedAmount = EMPTY_STRING;
	
	private String SettlementAmount = EMPTY_STRING;
	
	//OGRN - 12 digit grnd for void transactions
	private String OriginalGatewayReferenceNumber = EMPTY_STRING;
	
	private CreditCardType CardType = null;

	private CreditCard creditCard = null;

	private TransactionListener transListener = null;

	private RegistrationListener registrationListener = null;

	private String licenseNumber = null;

	private String imageString = EMPTY_STRING;

	private Context mContext;

	/**
	 * Every new Transaction re-reads the stored license number, which the unregistration check
	 * compares against.
	 */
	public Transaction(Context context) {
		mContext  = context;
		loadRegisteredLicenseNumber(context);
	}

	/**
	 * Register a RegisrationListener that will be delegated control
	 * after a registration transaction has been completed.
	 * @param regListener - a RegistrationListener that will recieve the results of a registration transaction
	 */
	public void addRegistrationListener(RegistrationListener regListener) {
		this.registrationListener = regListener;
	}

	/**
	 * Register a TransactionListener that will be delegated control
	 * after a transaction has been completed.
	 * @param transListener - a TransactionListener that will recieve the results of a transaction
	 */
	public void addTransactionListener(TransactionListener transListener) {
		this.transListener = transListener;
	}

	/**
	 * Calculate the grand total of the transaction using the formula
	 *
	 * 		grandTotal = SubTotal
	 *
	 * and store the result in the grandTotal attribute.   The
	 * value follows the convention X.XX where X is 0 or greater.
	 */
	private void calculateGrandTotal() throws NumberFormatException {

		double sale_amount = 0.0;

		// getSubTotal computes the sub total first if it is empty. The grand total is that sub
		// total reformatted, with nothing added.
		if (getSubTotal().length() > 0) {
			sale_amount = Double.parseDouble(getSubTotal());
		}

		//calculate the grand total
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

		try {
			GrandTotal = df.format(sale_amount);
		} catch (Exception ex) {
			ex.printStackTrace();
			GrandTotal = Double.toString(sale_amount);
		}
	}

	/**
	 * Calculate the sub total of the transaction using the formula
	 *
	 * 		subTotal = Amount + TaxAmount
	 *
	 * and store the result in the subTotal attribute.   The
	 * value follows the convention X.XX where X is 0 or greater.
	 */
	private void calculateSubTotal() {
		//calculate the sub total
		double sale_amount = 0.0;

		if (Amount.length() > 0) {
			sale_amount = Double.parseDouble(Amount);
		}

		double tax_amount = 0.0;

		if (TaxAmount.length() > 0) {
			tax_amount = Double.parseDouble(TaxAmount);
		}

		// "#.00" keeps exactly two decimals and drops a leading zero: 10 plus 0.80 gives "10.80",
		// and 0.5 gives ".50". The separator is always a point, whatever the default locale.
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));


		try {
			SubTotal = df.format(sale_amount+tax_amount);
		} catch(Exception ex) {
			ex.printStackTrace();
			// Double.toString does not keep two decimals, so 12.5 gives "12.5".
			SubTotal = Double.toString(sale_amount+tax_amount);
		}
	}

    public void clearRegistrationInfo(Context context) throws RegistrationException {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The static ids are left as they are. isRegistered reports false afterwards, which blocks
        // new transactions.
        editor.clear();
        editor.commit();
    }

	/**
	 * Format the date time stamp.
	 * @return the date time stamp as MM/dd/yy HH:mm:ss
	 */
	private static String formatDateTime() {

		StringBuffer output = new StringBuffer();

		Calendar today = Calendar.getInstance();

		// Calendar months start at 0.
		int month = today.get(Calendar.MONTH) + 1;
		int date = today.get(Calendar.DATE);
		int year = today.get(Calendar.YEAR);
		int hour = today.get(Calendar.HOUR_OF_DAY);
		int min = today.get(Calendar.MINUTE);
		int sec = today.get(Calendar.SECOND);

		output.append((month < 10 ? "0" + month : "" + month));
		output.append("/");
		output.append((date < 10 ? "0" + date : "" + date));
		output.append("/");
		output.append((year%100 < 10 ? "0" + (year%100) : "" + (year%100)));
		output.append(" ");
		output.append((hour < 10 ? "0" + hour : "" + hour));
		output.append(":");
		output.append((min < 10 ? "0" + min : "" + min));
		output.append(":");
		output.append((sec < 10 ? "0" + sec : "" + sec));
		return output.toString();

	}

	/**
	 * Format the transaction id. VERSION_1 uses the date stamp MMddYY followed by
	 * a three digit sequence number; VERSION_2 uses the sequence number zero-padded to 9 digits.
	 * @param type - the version of the transaction id scheme, can be VERSION_1 or VERSION_2
	 * @return the transaction id.
	 */
	private String formatTransactionID(int type) {
		StringBuffer output = new StringBuffer();
		String tempString = null;

		if (type == VERSION_1) {
			Calendar today = Calendar.getInstance();

			int month = today.get(Calendar.MONTH) + 1;
			int date = today.get(Calendar.DATE);
			int year = today.get(Calendar.YEAR);

			output.append((month < 10 ? "0" + month : "" + month));
			output.append((date < 10 ? "0" + date : "" + date));
			output.append((year%100 < 10 ? "0" + (year%100) : "" + (year%100)));

			// The sequence is padded to 3 digits, so 7 gives "007" and 42 gives "042". Values of
			// 1000 and up are not cut, so the id grows.
			if (sequenceNumber < 10) {
				tempString = "00" + sequenceNumber;
			} else if (sequenceNumber < 100) {
				tempString = "0" + sequenceNumber;
			} else {
				tempString = "" + sequenceNumber;
			}

			output.append(tempString);
		} else if (type == VERSION_2) {

			tempString = "" + sequenceNumber;
			// output is still empty here, so the id is the sequence zero-padded to 9 digits: 42
			// gives "000000042". A number of 10 or more digits is used as it is.
			int remainingZero = 9 - (output.length() + tempString.length());

			for (int i = 0; i < remainingZero; i++) {
				output.append("0");
			}

			output.append(tempString);
		}

		return output.toString();
	}

	private char getAVSResponse() {
		return AVSResponse;
	}

	private String getAddress() {
		return Address;
	}

	/**
	 * Get the amount for the transaction.
	 * @return the amount for the transaction, value is in the form X.XX where X is 0 or greater
	 */
	public String getAmount() {
		return Amount;
	}

	private String getApprovalCode() {
		return ApprovalCode;
	}

	/**
	 * Get the component version of the SDK in the format MAJOR.MINOR.MAINTENANCE
	 * @return the component version
	 */
	@Deprecated
	public static String getComponentVersion() {
		return COMPONENT_VERSION;
	}

	private String getCVVCode() {
		return CVVCode;
	}

	private CVVI getCVVI() {
		return CVVBypassReason;
	}

	private char getCVVResponse() {
		return CVVResponse;
	}

	/**
	 * Determine whether card is present
	 * @return true if card is present, otherwise false is returned
	 */
	public boolean getCardPresent() {
		return CardPresent;
	}

	private String getCardReaderType() {
		return CardReaderType;
	}

	/**
	 * Get the card type
	 * @return the card type
	 */
	public CreditCardType getCardType() {
		return CardType;
	}

	public String getClerkNumber() {
		return ClerkNum;
	}

	public int getModifier() {
		return Modifier;
	}

	/**
	 * Get the credit card for the transaction
	 * @return creditCard - the CreditCard object used in the transaction
	 */
	public CreditCard getCreditCard() {
		return creditCard;
	}

	/**
	 * Returns the text between the first opening tag and the next closing tag, or "" if either tag
	 * is missing. For example, "<AC>000</AC>" with "<AC>" and "</AC>" gives pos1 0 and pos2 7, so
	 * substring(4, 7) is "000". Only the first occurrence is used.
	 */
	private static String getDataBetweenTags(String s, String tagName1, String tagName2) {
		int pos1 = s.indexOf(tagName1);

		if (pos1 == -1) {
			return EMPTY_STRING;
		}

		int pos2 = s.indexOf(tagName2,pos1+1);

		if (pos1 != -1 && pos2 != -1) {
			pos1 += tagName1.length();
			return s.substring(pos1,pos2);
		} else {
			return EMPTY_STRING;
		}
	}

	/**
	 * Any value that does not parse, null included, gives 0 instead of an exception. The card-type
	 * lookup relies on this when the BX tag is missing.
	 */
	public static int ToInt(String value) {
		try
		{
			return Integer.parseInt(value);
		}
		catch(Exception e)
		{
			return 0;
		}
	}

	private String getDataSource() {
		return DataSource;
	}

	/**
	 * Get the date and time stamp of the transaction formatted MM/dd/yy HH:mm:ss
	 * @return the date and time string
	 */
	public String getDateAndTime() {
		return DateAndTime;
	}

	/**
	 * Get the POS Device Id used.
	 * @return the POS Device Id used
	 */
	public static String getDeviceId() {
		return PosDevId;
	}

	/**
	 * Get the grand total of the transaction.  The
	 * value follows the convention X.XX where X is 0 or greater.
	 * @return grandTotal - the grand total of the transaction
	 */
	public String getGrandTotal() {
		if (GrandTotal.length() == 0) {
			calculateGrandTotal();
		}

		return GrandTotal;
	}

	/**
	 * Get the invoice number used in the transaction.
	 * @return the invoice number for the transaction
	 */
	public String getInvoiceNumber() {
		return InvoiceNum;
	}

	private String getLicenseKey() {
		return licenseNumber;
	}

	private static String getMerchantId() {
		return MerchantId;
	}

	/**
	 * Get the original approval code for this transaction.
	 * @return the original approval code
	 */
	public String getOriginalApprovalCode() {
		return OrigApprovalCode;
	}

	/**
	 * Get the original grand total of the transaction   The
	 * value follows the convention X.XX where X is 0 or greater.
	 * @return the original grand total
	 */
	public String getOriginalGrandTotal() {
		return OrigGrandTotal;
	}

	/**
	 * Get the original transaction id used in the transaction.
	 * @return the original transaction id
	 */
	public String getOriginalTransactionId() {
		return OrigTransactionId;
	}

	/**
	 * Get the original transaction type for the transaction
	 * @return the original transaction type
	 */
	public TransactionType getOriginalTransactionType() {
		return OrigTransactionType;
	}

	private String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * Get the purchase code used for this transaction
	 * @return the purchase code
	 */
	public String getPurchaseCode() {
		return PurchaseCode;
	}

	/**
	 * Get the purchase level used in this transaction
	 * @return the purchase level
	 */
	public int getPurchaseLevel() {
		return PurchaseLevel;
	}

	private String getResponse() {
		return Response;
	}

	private String getResponseCode() {
		return ResponseCode;
	}

	/**
	 * Get the sub total of the transaction.  The
	 * value follows the convention X.XX where X is 0 or greater.
	 * @return subTotal - the sub total
	 */
	public String getSubTotal() {
		if (SubTotal.length() == 0) {
			calculateSubTotal();
		}
		return SubTotal;
	}

	/**
	 * Builds the <AB>...</AB> payload that is sent, URL-encoded, after "TransactionData=".
	 * validateTransaction must run first, because the code below uses creditCard, PosDevId,
	 * MerchantId and TerminalId without null checks. Tags for empty optional fields are left out.
	 */
	private String getTaggedTransaction() throws InvalidTransactionException {

		StringBuffer output = new StringBuffer(256);

		validateTransaction();

		// Totals are always recomputed here from Amount and TaxAmount, so a value stored through
		// setSubTotal or setGrandTotal is never sent. GrandTotal always equals SubTotal.
		calculateSubTotal();
		calculateGrandTotal();

		output.append("<AB>"); // Merchant tag

		//Add tags for E2E data embedded inside a private card
		if (creditCard.getCardNumber().length() > 0 && creditCard.isPrivateCard()) {
			// Tags 0, 1 and 2 are only added for a private card that has a card number.
			output.append("<0>" + CreditCardCommon.getServerFromTag(5) + "</0>");
			output.append("<1>" + CreditCardCommon.getServerToTag(5) + "</1>");
			output.append("<2>" + CreditCardCommon.getServerMsgTag(5) + "</2>");
		}

		if (RetryTransaction) {
			output.append("<C>Retry</C>");
		}

		if (PosDevId.length() > 0) {
			output.append("<AP>" + PosDevId + "</AP>");
		}

		// Only VERSION_2 adds the terminal and merchant ids.
		if (Version >= VERSION_2) {

			if (TerminalId.length() > 0) {
				output.append("<BC>" + TerminalId + "</BC>");
			}

			if (MerchantId.length() > 0) {
				output.append("<BB>" + MerchantId + "</BB>");
			}
		}

		if (TransactionId.length() > 0) {
			output.append("<A>");

			// For a void, <A> and the <AK> tag below therefore carry the same id.
			if (TransType == TransactionType.VOID) //use original transaction id for void transactions
				output.append(OrigTransactionId);
			else
				output.append(TransactionId);

			output.append("</A>");
		}

		if (DateAndTime.length() > 0) { //when present must be formatted "MM/dd/yy HH:mm:ss"
			output.append("<B>" + DateAndTime + "</B>");
		}

		if (TransType instanceof TransactionType) {
			output.append("<C>" + TransType + "</C>");
		}

		output.append("<F>" + creditCard.getunmaskedCardNumber() + "</F>");

		// Only one track is sent, and track 1 wins when both are present.
		if (creditCard.getTrack1Data().length() > 0) {
			output.append("<D>" + creditCard.getTrack1Data().trim() + "</D>");
		} else if (creditCard.getTrack2Data().length() > 0) {
			output.append("<AJ>" + creditCard.getTrack2Data().trim() + "</AJ>");
		}

		// The card-present flag is left out for voids.
		if ((TransType instanceof TransactionType) && TransType != TransactionType.VOID)
			output.append("<AI>" + (CardPresent ? "1" : "0") + "</AI>");

		output.append("<G>" + creditCard.getExpirationDate() + "</G>");

		if (creditCard.getCardHolderName().length() > 0) {
			output.append("<E>" + tagValue(creditCard.getCardHolderName()) + "</E>");
		}

		if (Address.length() > 0) {
			output.append("<H>" + tagValue(Address) + "</H>");
		}

		if (ZipCode.length() > 0) {
			output.append("<I>" + tagValue(ZipCode) + "</I>");
		}

		// add bypass reason and cvv code
		if (CVVCode.length() > 0) {
			// When a code is present, the bypass reason is sent with it. setCVVCode has set the
			// reason to VALUE_ENTERED, unless setCVVI was called afterwards.
			output.append("<AT>" + CVVBypassReason + "</AT>"); //bypass reason
			output.append("<AU>" + tagValue(CVVCode) + "</AU>");
		}
		else if (CVVBypassReason != CVVI.WANT_TO_BYPASS) {//invoker set bypass reason but has not entered a value.
			output.append("<AT>" + CVVBypassReason + "</AT>");
		}

		if (Amount.length() > 0) {
			output.append("<T>" + Amount + "</T>");
		}

		if (TaxAmount.length() > 0) {
			output.append("<U>" + TaxAmount + "</U>");
		}

		if (SubTotal.length() > 0) {
			output.append("<V>" + SubTotal + "</V>");
		}

		if (GrandTotal.length() > 0) {
			output.append("<Z>" + GrandTotal + "</Z>");
		}

		if (DataSource.length() > 0) {
			output.append("<AR>" + DataSource + "</AR>");
		}

		output.append("<AS>" + VersionText[Version] + "</AS>"); //version of transaction tag being sent

		if (OrigTransactionId.length() > 0) {
			output.append("<AK>" + tagValue(OrigTransactionId) + "</AK>");
		}

		if (OrigApprovalCode.length() > 0) {
			output.append("<AG>" + tagValue(OrigApprovalCode) + "</AG>");
		}

		if (OrigGrandTotal.length() > 0) {
			output.append("<AH>" + OrigGrandTotal + "</AH>");
		}

		if (OrigTransactionType instanceof TransactionType) {
			output.append("<AL>" + OrigTransactionType + "</AL>");
		}

		// These three tags go out on every transaction, even at their defaults "0", 1 and 0.
		output.append("<BA>" + CardReaderType + "</BA>");

		output.append("<AW>" + PurchaseLevel + "</AW>");

		output.append("<AZ>" + Modifier + "</AZ>");

		if (PurchaseCode.length() > 0) {
			output.append("<AX>" + tagValue(PurchaseCode) + "</AX>");
		}

		if (ClerkNum.length() > 0) {
	 		output.append("<K>" + tagValue(ClerkNum) + "</K>"); //Clerk number
	 	}

	 	if (InvoiceNum.length() > 0) {
			output.append("<M>" + tagValue(InvoiceNum) + "</M>");
		}
		
		//OGRN
	 	if (OriginalGatewayReferenceNumber.length() > 0) {
			output.append("<CB>" + tagValue(OriginalGatewayReferenceNumber) + "</CB>");
		}
		
		/** 	START: Code for MSR Connect   **/
		if(creditCard.getIsEncrypted()) {
			//CD=1 e2e encryption
			output.append("<CD>" + (creditCard.getIsEncrypted() ? 1:0) + "</CD>");
			//CE= KSN
			output.append("<CE>" + creditCard.getE2EKSN() + "</CE>");
			//only if used MSR Connect
			if(DeviceUtils.isMSRConnect()){
				//CF= Serial no. of MSR
				output.append("<CF>" + DeviceUtils.getSerialNumber() + "</CF>");
				//CG= support for signature on cardholder device
				output.append("<CG>0</CG>");
				//CH= e2e transaction key scheme
				output.append("<CH>" + creditCard.getE2ETransactionKeyScheme() + "</CH>");
				//CI= e2e algorithm
				output.append("<CI>" + creditCard.getE2EAlgorithm() + "</CI>");
			}
		}
		/**		END : 	Code for MSR Connect	**/

		output.append("</AB>"); // End Merchant tag

		return output.toString();
	}

	/**
	 * Field values sit between tags such as <H>...</H>, and replies are cut apart by searching for
	 * tag text, so a '<' or '>' in a value could open or close a tag early. This is only called on
	 * non-empty values.
	 */
	private static String tagValue(String value) throws InvalidTransactionException {
		if (value.indexOf('<') != -1 || value.indexOf('>') != -1) {
			throw new InvalidTransactionException("Field values cannot contain '<' or '>'.");
		}
		return value;
	}

	/**
	 * Get the tax amount.  The
	 * value follows the convention X.XX where X is 0 or greater.
	 * @return the tax amount
	 */
	public String getTaxAmount() {
		return TaxAmount;
	}

	/**
	 * Get the Terminal ID used
	 * @return the Terminal ID used
	 */
	private static String getTerminalId() {
		return TerminalId;
	}

	/**
	 * Get the transaction id used in this transaction.
	 * @return the transaction id used
	 */
	public String getTransactionId() {
		return TransactionId;
	}

	/**
	 * Get the transaction type
	 * @return the transaction type
	 */
	public TransactionType getTransactionType() {
		return TransType;
	}

	private String getWorkstationId() {
		return workstationId;
	}

	private String getZipCode() {
		return ZipCode;
	}

	/**
	 * Get the Gateway Reference Number 
	 * @return
	 */
	private String getGatewayReferenceNumber() {
		return GatewayReferenceNumber;
	}

	/**
	 * Get the AuthorizedAmount
	 * @return
	 */
	private String getAuthorizedAmount() {
		return AuthorizedAmount;
	}

	/**
	 * Get the SettlementAmount
	 * @return
	 */
	private String getSettlementAmount() {
		return SettlementAmount;
	}

	/**
	 * Get the Original Gateway Reference Number
	 * @return
	 */
	private String getOriginalGatewayReferenceNumber() {
		return OriginalGatewayReferenceNumber;
	}

	/**
	 * Get the saved key values from shared preference as an string.
	 * @param prefName
	 * @param defaultValue
	 * @return
	 */
	public static String getSharedPref(Context context, final String prefName,
			final String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(prefName, defaultValue);
	}

	/**
	 * Update the shared preference key values from string.
	 * @param prefName
	 * @param value
	 */
	public static void updateSharedPrefs(Context context, final String prefName, final String value) {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString(prefName, value);

		editor.commit();
	}

	/**
	 * This runs on the worker thread, and state is not checked. A failed connection usually
	 * arrives as an empty body, so no ResponseCode is found and the listener is told false with
	 * empty text.
	 */
	private void handleRegistrationResponse(Context context,String httpResponse, int state) {
		boolean good = false;

		String responseCode = new String();
		String responseText = new String();
		
		Log.d("SDK", "handleRegistrationResponse: " +httpResponse);
		responseCode = getDataBetweenTags(httpResponse,"<ResponseCode>","</ResponseCode>").trim();

		responseText = getDataBetweenTags(httpResponse,"<ResponseText>","</ResponseText>").trim();

		// Only a numeric code equal to 0 counts as success, so "0" and "000" both qualify.
		if (responseCode.length() > 0 && Integer.parseInt(responseCode) == 0) {
			good = true;

			if (submitType == REGISTER_SUBMIT) {
				// Registration fills the static ids used by every later Transaction and saves them
				// to preferences. registeredLicenseNumber is not set here; the next Transaction
				// constructor reads it back from preferences.
				TerminalId = getDataBetweenTags(httpResponse,"<TerminalId>","</TerminalId>").trim();
				MerchantId = getDataBetweenTags(httpResponse,"<MerchantId>","</MerchantId>").trim();
				PosDevId = getDataBetweenTags(httpResponse,"<Identification>","</Identification>").trim();
				E2E_MODE = getDataBetweenTags(httpResponse,"<E2EMode>","</E2EMode>").trim();
				String processor = getDataBetweenTags(httpResponse,"<Processor>","</Processor>").trim();
				if(DEBUG){
					Log.d("TEST","processor : " + processor );
					Log.d("TEST","E2E_MODE : " + E2E_MODE );
				}
				//local storage
				storeRegistrationValues(context,TerminalId,MerchantId,PosDevId,licenseNumber,E2E_MODE,processor);
			} else if (submitType == UNREGISTER_SUBMIT) {
				TerminalId = null;
				MerchantId = null;
				PosDevId = null;
				registeredLicenseNumber = null;
				E2E_MODE = null;
				SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// clear() removes every key in this preferences file, including any written
				// through updateSharedPrefs.
				editor.clear();
				editor.commit();
			}
		}
		if (this.registrationListener instanceof RegistrationListener) {
			//notify current thread listener
			this.registrationListener.registrationCompleted(responseText,good);
		}
	}

	/**
	 * Handle the CommListener callback when a SaleTransaction has been completed and delegate
	 * control to the registered TransactionListener.
	 * @param httpResponse - the HttpResponse data
	 * @param state - the communication state
	 */
	private void handleTransactionResponse(Context context,String httpResponse, int state) {
		// This runs on the worker thread started by sendData, so every TransactionListener call
		// made here runs on that thread, not the caller's.
		HostResponse response = null;

		// A failed exchange is always reported as COMMUNICATION_HTTP_ERROR, whatever state
		// sendData passed, with the partial or empty body as the message. The sequence number is
		// not advanced and the card is not sanitized on this path.
		if (state != COMMUNICATION_SUCCESS) {
			if (this.transListener instanceof TransactionListener) {
				this.transListener.transactionCompleted(null,new TransactionError(COMMUNICATION_HTTP_ERROR,httpResponse));
			}
			return;
		}

		// Parsing has to come before sanitize() below, because parseHostResponse reads the card
		// number and card type from creditCard.
		response = parseHostResponse(httpResponse);

		// Handle the RETRY
		if (response != null && response.getResponseCode().equals("FE2")) {
			try {
				// On FE2 the approval code is read as the new sequence number, an id is formed
				// from it and the same request is submitted again. No listener call is made for
				// the FE2 reply itself.
				sequenceNumber = Integer.parseInt(response.getApprovalCode());
			} catch (NumberFormatException nfe){
				System.out.println(nfe.toString());
				if (this.transListener instanceof TransactionListener) {
					this.transListener.transactionCompleted(null,new TransactionError(COMMUNICATION_HTTP_ERROR, "Error parsing host reponse"));
				}
				return;
			} catch(Exception ex){
				System.out.println(ex.toString());
			}
			TransactionId = formatTransactionID(VERSION_2);
			try {
				submit(context);
			} catch(InvalidTransactionException ite){
				System.out.println(ite.toString());
				if (this.transListener instanceof TransactionListener) {
					this.transListener.transactionCompleted(null,new TransactionError(COMMUNICATION_EXCEPTION, ite.getMessage()));
				}
			} catch(Exception ex){
				System.out.println(ex.toString());
			}
			return;
		}

		// The sequence advances after every completed exchange that is not FE2, even when no
		// response could be parsed.
		sequenceNumber += 1;

		sanitize();//wipe transaction from memory

		if (this.transListener instanceof TransactionListener) {
			if (response != null) {
				this.transListener.transactionCompleted(response,new TransactionError(COMMUNICATION_SUCCESS,"Submission Completed Successfully"));
			} else {
				this.transListener.transactionCompleted(null,new TransactionError(3, "No response from server"));
			}
		}
	}
	
	
	/**
	 * The commListener callback.
	 * @param httpResponse - the HttpResponse data, or in the case of an error exception
	 * @param state - the communication state
	 */
	private void httpSessionCompleted(Context context, String httpResponse, int state) {
		switch(submitType) {
		case REGISTER_SUBMIT :
		case UNREGISTER_SUBMIT: {
			handleRegistrationResponse(context, httpResponse, state);
			break;
		}
		case TRANSACTION_SUBMIT: 
		case SIGNATURE_SUBMIT: {
			handleTransactionResponse(context, httpResponse, state);
			break;
		}
		}
	}
	
	/**
	 * Check whether the transaction has been approved.
	 * @return returns true if the transaction is approved, otherwise false is returned
	 */
	public boolean isApproved() {
		// Codes are compared exactly. The initial "FE4", and any code other than these two, counts
		// as declined.
		if (ResponseCode.equals("000") || ResponseCode.equals("094")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check whether the transaction has been declined.<br>
	 * <code> isDeclined() { return !isApproved();} </code>
	 * @return returns true if the transaction is declined, otherwise false is returned
	 */
	public boolean isDeclined() {
		return !isApproved();
	}

	/**
	 * Check whether this terminal has been registered.
	 * @return returns true if the terminal is registered, otherwise false is returned
	 */
	public static boolean isRegistered(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Only presence is checked, so empty strings pass here and are caught by
		// loadRegistrationInfo. E2EMode and processor are not required.
		return (settings.getString("TerminalId", null) != null) &&
			   (settings.getString("MerchantId", null) != null) &&
			   (settings.getString("PosDevId", null) != null) &&
			   (settings.getString("LicenseNumber", null) != null);
	}

	private boolean isRetryTransaction() {
		return RetryTransaction;
	}

	private static void loadRegisteredLicenseNumber(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		registeredLicenseNumber = settings.getString("LicenseNumber", null);
	}

	/**
	 * Load the registration information on file.
	 * @throws RegistrationException if the data could not be loaded or was corrupt
	 */
	public static void loadRegistrationInfo(Context context) throws RegistrationException {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);

		//This validates that there is data present.
		if ((settings.getString("TerminalId", null) == null) &&
			 (settings.getString("MerchantId", null) == null) &&
			 (settings.getString("PosDevId", null) == null) &&
			 (settings.getString("LicenseNumber", null) == null)) {
			throw new RegistrationException("Registration never occurred");
		}

		//This validates that there is a complete set of data present. (all or none)
		if ((settings.getString("TerminalId", null) == null) ||
			(settings.getString("MerchantId", null) == null) ||
			(settings.getString("PosDevId", null) == null) ||
			(settings.getString("LicenseNumber", null) == null)) {
			throw new RegistrationException("Registration Data Invalid - data format corrupt");
		}

		// E2E_MODE is not reloaded here.
		TerminalId = settings.getString("TerminalId", null);
		MerchantId = settings.getString("MerchantId", null);
		PosDevId = settings.getString("PosDevId", null);
		registeredLicenseNumber = settings.getString("LicenseNumber", null);
		//If data is empty, clear the loaded registration data and throw exception
		//This does not check the validity of the data.
		if ((TerminalId == null) || (TerminalId.length() == 0) ||
			(MerchantId == null) || (MerchantId.length() == 0) ||
			(PosDevId == null) || (PosDevId.length() == 0) ||
			(registeredLicenseNumber == null) || (registeredLicenseNumber.length() == 0)) {

			// Cleared again so that a half-valid set is never left in the statics.
			TerminalId = null;
			MerchantId = null;
			PosDevId = null;
			registeredLicenseNumber = null;

			throw new RegistrationException("Registration Data Invalid");
		}
	}

	/**
	 * Parse the host response for a transaction submission.
	 * @param httpResponse - the HttpResponse data
	 * @return the HostResponse object containing the results of the HttpResponse
	 */
	private HostResponse parseHostResponse(String httpResponse) {
		String AVSResp = new String();
		String CVVResp = new String();
		HostResponse response = null;

		// Signature submits and empty bodies both give a null response.
		if (submitType != SIGNATURE_SUBMIT) {
			if (httpResponse != null && httpResponse.length() > 0) {
				// creditCard must not be sanitized yet, since its number and type are read here.
				CardType = CreditCardType.determineCreditCardType(creditCard.getCardNumber());

				ApprovalCode = getDataBetweenTags(httpResponse,"<AF>","</AF>").trim();

				Response = getDataBetweenTags(httpResponse,"<AD>","</AD>").trim();

				ResponseCode = getDataBetweenTags(httpResponse,"<AC>","</AC>").trim();

				AVSResp = getDataBetweenTags(httpResponse,"<AE>","</AE>").trim();

				CVVResp = getDataBetweenTags(httpResponse,"<AV>","</AV>").trim();

				//values of this response only, not of an earlier one
				char avs = 0;
				char cvv = 0;

				if (AVSResp.length() > 0) {
					AVSResponse = AVSResp.charAt(0);
					avs = AVSResponse;
				}

				if (CVVResp.length() > 0) {
					CVVResponse = CVVResp.charAt(0);
					cvv = CVVResponse;
				}

				GatewayReferenceNumber = getDataBetweenTags(httpResponse, "<BI>", "</BI>").trim();
				
				AuthorizedAmount = getDataBetweenTags(httpResponse, "<BZ>", "</BZ>").trim();
				
				// An empty BZ becomes "0". A void always reports SettlementAmount "0", while any
				// other type settles the authorized amount: a BZ of 25.00 gives SettlementAmount
				// "25.00".
				if (AuthorizedAmount.equals("")) {
					AuthorizedAmount = "0";
				}
				
				SettlementAmount = "0";
				if (TransType != TransactionType.VOID)
				{
					SettlementAmount = AuthorizedAmount;
				}
				
				// BX is used only when the card had no type of its own, and a missing or
				// non-numeric BX gives id 0.
				if (creditCard.getCardType() == null) {
						int cardId = ToInt(getDataBetweenTags(httpResponse, "<BX>", "</BX>").trim());
						CardType.setCardType(cardId);
						creditCard.setCardType(CardType);
				}

				// The id is formatted from sequenceNumber before handleTransactionResponse
				// increments it, so it matches the id generated for this submit. With Version 2
				// and sequence 42, for example, it is "000000042".
				response = new HostResponse(CardType,
											ResponseCode,
											Response,
											ApprovalCode,
											formatTransactionID(Version),
											GrandTotal,
											avs,
											cvv, 
											GatewayReferenceNumber, 
											AuthorizedAmount, 
											SettlementAmount);
			}
		}

		return response;
	}

	/**
	 * Stamps the time and a new id taken from the current sequenceNumber. submit() runs this
	 * again, so values set earlier in processTransaction are replaced at send time.
	 */
	private void prepareTransaction() {

		setDateAndTime(Transaction.formatDateTime());

		setTransactionId(formatTransactionID(Version));
	}

	/**
	 * Process a Auth Only request transaction
	 * @param context
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @throws InvalidTransactionException
	 */
	public static void processAuthOnly(Context context,TransactionListener listener,
			CreditCard creditCard,String amount,String avsAddress,
			String avsZipCode,String cvvCode)
			throws InvalidTransactionException {
		processTransaction(context,TransactionType.AUTH_ONLY,
				listener,creditCard,amount,avsAddress,avsZipCode,
				cvvCode,null,null,null,null);
	}

	/**
	 * Process a forced sale transaction
	 * @param context
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @param originalApprovalCode - original approval code for the transaction being forced
	 * @throws InvalidTransactionException
	 */
	public static void processForce(Context context,TransactionListener listener,
			      					CreditCard creditCard,String amount,
			      					String avsAddress,String avsZipCode,
			      					String cvvCode,String originalApprovalCode)
			        			throws InvalidTransactionException {
		processTransaction(context,TransactionType.FORCE,listener,
							creditCard,amount,avsAddress,
							avsZipCode,cvvCode,originalApprovalCode,
							null,null,null);
	}
	
	/**
	 * Process a forced sale transaction
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @param originalApprovalCode - original approval code for the transaction being forced
	 * @throws InvalidTransactionException
	 */
	public static void processForce(TransactionListener listener,
				      					CreditCard creditCard,String amount,
				      					String avsAddress,String avsZipCode,
				      					String cvvCode,String originalApprovalCode)
				        			throws InvalidTransactionException {
		
		Transaction.processForce(null, listener, creditCard, amount, avsAddress, avsZipCode, cvvCode, 
				originalApprovalCode);
	}

	/**
	 * Process a registration request transaction
	 * @param context
	 * @param listener - the RegistrationListener callback
	 * @param licenseNumber - the license number in the format XXXX-XXXX-XXXX
	 * @param phoneNumber - the phone number, 10 digits
	 * @param workstationId - the workstation id recognized by your implementation.
	 * @throws RegistrationException
	 */
	public static void processRegistration(Context context,
			RegistrationListener listener, String licenseNumber,
			String phoneNumber, String workstationId)
			throws RegistrationException {

		Transaction trans = new Transaction(context);

		trans.setLicenseKey(licenseNumber);
		trans.setPhoneNumber(phoneNumber);
		trans.setWorkstationId(workstationId);
		trans.addRegistrationListener(listener);
		// submitType must be set before validation, which applies the license-on-file check only
		// to unregistration.
		trans.submitType = REGISTER_SUBMIT;
		// Input errors throw RegistrationException straight away. Exceptions from submit are only
		// printed.
		trans.validateRegistrationInfo(false);
		try {
			trans.submit(context);
		} catch(InvalidTransactionException ex){
			System.out.println(ex.toString());
		} catch(Exception ex){
			System.out.println(ex.toString());
		}
	}

	/**
	 * Process a sale return transaction
	 * @param context
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @throws InvalidTransactionException
	 */
	public static void processReturn(Context context,TransactionListener listener,
									 CreditCard creditCard,String amount,
									 String avsAddress,String avsZipCode,String cvvCode)
									 throws InvalidTransactionException {
		processTransaction(context,TransactionType.RETURN,listener,creditCard,amount,
						   avsAddress,avsZipCode,cvvCode,null,null,null,null);
	}
	
	/**
	 * Process a sale return transaction
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @throws InvalidTransactionException
	 */
	public static void processReturn(TransactionListener listener,CreditCard creditCard,String amount,
			 String avsAddress,String avsZipCode,String cvvCode)
			 throws InvalidTransactionException {
		
		Transaction.processReturn(null, listener, creditCard, amount, avsAddress, avsZipCode, cvvCode);
	}

	/**
	 * Process a sale transaction
	 * @param context
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @throws InvalidTransactionException
	 */
	public static void processSale(Context context,TransactionListener listener,
								   CreditCard creditCard,String amount,
								   String avsAddress,String avsZipCode,String cvvCode)
								   throws InvalidTransactionException {
		processTransaction(context,TransactionType.SALE,listener,creditCard,amount,
				           avsAddress,avsZipCode,cvvCode,null,null,null,null);
	}
	
	/**
	 * Process a sale transaction
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @throws InvalidTransactionException
	 */
	public static void processSale(TransactionListener listener,
								   CreditCard creditCard,String amount,
								   String avsAddress,String avsZipCode,String cvvCode)
								   throws InvalidTransactionException {
		
		Transaction.processSale(null, listener, creditCard, amount, avsAddress, avsZipCode, cvvCode);
	}

	/**
	 * Process a transaction
	 * @param context
	 * @param transType - the TransactionType for the transaction
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param amount - the transaction amount in the format X.XX where X is 0 or greater
	 * @param avsAddress - the AVS address data
	 * @param avsZipCode - the AVS zip code data
	 * @param cvvCode - the CVV code
	 * @param origApprovalCode - applies only to forced sales and voids,
	 * 			should be set to null when processing standard sales or returns
	 * @param origTransId - applies only to voids, should be set to null
	 * 			when processing standard sales, forced sales, or returns
	 * @param origTransType - applies only to voids, should be set to null
	 * 			when processing standard sales, forced sales, or returns
	 * @param origGrandTotal - applies only to voids, should be set to null
	 * 			when processing standard sales, forced sales, or returns
	 * @throws InvalidTransactionException
	 */
	private static void processTransaction(Context context, TransactionType transType,
										   TransactionListener listener, CreditCard creditCard, 
										   String amount, String avsAddress,
										   String avsZipCode, String cvvCode,
										   String origApprovalCode, String origTransId,
										   TransactionType origTransType, String origGrandTotal)
										   throws InvalidTransactionException {

		// Registration is judged from preferences, so after clearRegistrationInfo transactions are
		// refused even while the static ids are still set.
		if (!Transaction.isRegistered(context)) {
			throw new InvalidTransactionException("Device must be registered before processing transactions.");
		}

		// The static ids are empty in a new process and are reloaded from preferences on first
		// use.
		if (MerchantId == null || MerchantId.length() == 0
				|| TerminalId == null || TerminalId.length() == 0
				|| PosDevId == null || PosDevId.length() == 0) {
			try {
				Transaction.loadRegistrationInfo(context);
			} catch (RegistrationException rex) {
				System.out.println(rex.toString());
				throw new InvalidTransactionException("Device Information could not be loaded: " + rex.getMessage());
			} catch (Exception ex) {
				System.out.println(ex.toString());
			}
		}

		Transaction trans = new Transaction(context);

		try {

			trans.prepareTransaction();

			trans.setTransactionType(transType);

			trans.setCreditCard(creditCard);
			
			trans.setAmount(amount);

			trans.setAddress(avsAddress);

			trans.setZipCode(avsZipCode);

			trans.setCVVCode(cvvCode);

			trans.setOriginalApprovalCode(origApprovalCode);

			trans.setOriginalTransactionId(origTransId);

			// submit() later replaces this id through prepareTransaction. The <A> tag of a void
			// reads OrigTransactionId directly.
			if (trans.getTransactionType().equals(TransactionType.VOID))
				trans.setTransactionId(origTransId);

			trans.setOriginalTransactionType(origTransType);

			trans.setOriginalGrandTotal(origGrandTotal);

			trans.addTransactionListener(listener);

		} catch (IllegalArgumentException iae) {
			// Setter limits reach the caller as InvalidTransactionException. Any other exception
			// is only printed, and the submit still runs.
			System.out.println(iae.toString());
			throw new InvalidTransactionException(iae.getMessage());
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		// Validation errors from submit reach the caller directly; the result of the request
		// arrives later on the listener.
		trans.submit(context);
	}

	/**
	 * Process a unregistration request
	 * @param context
	 * @param listener - the RegistrationListener callback
	 * @param licenseNumber - the license number in the format XXXX-XXXX-XXXX
	 * @param phoneNumber - the phone number, 10 digits
	 * @param workstationId - the workstation id of the POS
	 * @throws RegistrationException
	 */
	public static void processUnregistration(Context context, RegistrationListener listener,
			String licenseNumber, String phoneNumber, String workstationId) throws RegistrationException {

		Transaction trans = new Transaction(context);

		trans.setLicenseKey(licenseNumber);
		trans.setPhoneNumber(phoneNumber);
		trans.setWorkstationId(workstationId);
		trans.addRegistrationListener(listener);
		// As in registration, submitType must be set before validateRegistrationInfo so the
		// license-on-file check runs.
		trans.submitType = UNREGISTER_SUBMIT;
		trans.validateRegistrationInfo(false);
		try {
			trans.submit(context);
		} catch (InvalidTransactionException ex) {
			System.out.println(ex.toString());
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Process a forced unregistration request ignoring the registered license number on file.
	 * @param context
	 * @param listener - the RegistrationListener callback
	 * @param licenseNumber - the license number in the format XXXX-XXXX-XXXX
	 * @param phoneNumber - the phone number, 10 digits
	 * @param workstationId - the workstation id of the POS
	 * @throws RegistrationException
	 */
	public static void processForcedUnregistration(Context context, RegistrationListener listener,
			String licenseNumber, String phoneNumber, String workstationId) throws RegistrationException {

		Transaction trans = new Transaction(context);

		trans.setLicenseKey(licenseNumber);
		trans.setPhoneNumber(phoneNumber);
		trans.setWorkstationId(workstationId);
		trans.addRegistrationListener(listener);
		trans.submitType = UNREGISTER_SUBMIT;
		// true skips the comparison with the license number stored at registration.
		trans.validateRegistrationInfo(true);
		try {
			trans.submit(context);
		} catch (InvalidTransactionException ex) {
			System.out.println(ex.toString());
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Process a void transaction
	 * @param context
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param origGrandTotal - the grand total amount in the format X.XX where X is 0 or greater
	 * @param originalTransactionId - the original transaction id for the voided transaction.
	 * @param originalApprovalCode - the original approval code for the voided transaction
	 * @param originalTransactionType - the original transaction type for the voided transaction
	 * @throws InvalidTransactionException
	 */
	public static void processVoid(Context context,TransactionListener listener,
								   CreditCard creditCard,
								   String origGrandTotal,String originalTransactionId,
								   String originalApprovalCode,TransactionType originalTransactionType)
								   throws InvalidTransactionException {

		// Every missing value is collected so the caller sees all problems in one exception.
		// Unlike validateTransaction, a void needs a card number here.
		StringBuffer message = new StringBuffer();

		// No Credit Card Number present
		if (creditCard == null || creditCard.getCardNumber().length() == 0) {
			message.append("Credit Card is invalid\n");
		}

		if (originalApprovalCode == null || originalApprovalCode.length() == 0) {
			message.append("Original Approval Code is invalid\n");
		}

		if (originalTransactionId == null || originalTransactionId.length() == 0) {
			message.append("Original Transaction Id is invalid\n");
		}

		if (origGrandTotal == null || origGrandTotal.length() == 0) {
			message.append("Original Grand Total is invalid\n");
		}

		if (originalTransactionType == null) {
			message.append("Original Tranasction Type is invalid\n");
		}

		if (message.length() > 0) {
			throw new InvalidTransactionException("The following error(s) have occurred:\n" + message.toString());
		}

		// The original grand total is sent as the amount as well.
		processTransaction(context, TransactionType.VOID, listener, creditCard, origGrandTotal,
				null, null, null, originalApprovalCode,
				originalTransactionId, originalTransactionType,origGrandTotal);
	}
	
	/**
	 * Process a void transaction
	 * @param listener - the TransactionListener callback
	 * @param creditCard - the credit card information
	 * @param origGrandTotal - the grand total amount in the format X.XX where X is 0 or greater
	 * @param originalTransactionId - the original transaction id for the voided transaction.
	 * @param originalApprovalCode - the original approval code for the voided transaction
	 * @param originalTransactionType - the original transaction type for the voided transaction
	 * @throws InvalidTransactionException
	 */
	public static void processVoid(TransactionListener listener,
								   CreditCard creditCard,
								   String origGrandTotal,String originalTransactionId,
								   String originalApprovalCode,TransactionType originalTransactionType)
								   throws InvalidTransactionException {
		
		Transaction.processVoid(null, listener, creditCard, origGrandTotal, originalTransactionId, originalApprovalCode, originalTransactionType);
	}
		
	/**
	 * Process the signature for the transaction.
	 * 
	 * @param context
	 * @param bitmap
	 * @param GRNDNumber
	 * @param listener
	 * @throws InvalidTransactionException
	 * @throws RegistrationException
	 */
	private void sendSignatureBitmap(Context context,Bitmap bitmap,
			String GRNDNumber, TransactionListener listener)
	throws InvalidTransactionException, RegistrationException {

		// The bitmap and reference number must be set before getSignatureString and submit, which
		// read them.
		this.signature = bitmap;
		this.GatewayReferenceNumber = GRNDNumber;

		addTransactionListener(listener);
		submitType = SIGNATURE_SUBMIT;
		getSignatureString();

		try {
			submit(context);
		} catch (InvalidTransactionException ex) {
			System.out.println(ex.toString());
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	/**
	 * Each selected pixel becomes "col,row,col+1,row+1!", so the pixel at column 3, row 5 gives
	 * "3,5,4,6!". Rows are scanned top to bottom, and each row left to right.
	 */
	private void getSignatureString() {
		signature = resizeBitmap(signature);
		StringBuffer pixels = new StringBuffer();
		int color;
		int alpha;
		for (int row = 0; row < signature.getHeight(); row++) {
			for (int col = 0; col < signature.getWidth(); col++) {
				color = signature.getPixel(col, row);
				alpha = ((color >>> 6) & 0xFF);
				if (color == Color.WHITE || alpha == 0xFF) {
					//We only take the x1 - x2 where x2 is x1 + 1
					pixels.append(col + DELIMITER + row + DELIMITER + (col + 1)
							+ DELIMITER + (row + 1) + EOL);
				}
				//Log the data
				log(pixels.toString());
			}
		}

		imageString = pixels.toString();
	}

	private void log(String imageString) {
	}

	/**
	 * Scales to exactly 224x120 when either side is larger, without keeping the aspect ratio, so
	 * 448x120 and 300x60 both become 224x120. A bitmap within both limits is returned as it is.
	 */
	private Bitmap resizeBitmap(Bitmap bitmap) {

		int height = bitmap.getHeight();
		int width = bitmap.getWidth();
		if (height > REQ_HEIGHT || width > REQ_WIDTH) {
			return Bitmap.createScaledBitmap(bitmap, REQ_WIDTH,	REQ_HEIGHT, true);
		}
		return bitmap;
	}

	/**
	 * Clears the CVV and the card data once a reply is handled. A null card throws inside the try
	 * and just leaves creditCard null, so nothing escapes on the worker thread.
	 */
	private void sanitize() {

		CVVCode = "";

		try {
			creditCard.sanitize();
		} catch (Exception ex) {
			creditCard = null;
		}
	}

	private void setAVSResponse(char AVSResponse) {
		this.AVSResponse = AVSResponse;
	}

	/**
	 * Set the address data for the transaction.
	 * @param address - the address data, 20 characters or less
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setAddress(String address) throws IllegalArgumentException {
		if (address == null) {
			Address = EMPTY_STRING;
		} else if (address.length() > 20) {
			throw new IllegalArgumentException("Address field is limited to a length of 20.");
		} else {
			Address = address;
		}
	}

	/**
	 * Set additional parameters to append to the query string when connecting to our server. 
	 * @param parameters - the parameters
	 */
	public static void setAdditionalConnectionParameters(String parameters) {

		if (parameters == null) {
			additionalConnectParams = EMPTY_STRING;
		} else {
			additionalConnectParams = parameters;
		}
	}

	/**
	 * Set the transaction amount in the form X.XX where X is 0 or greater
	 * @param amount - the transaction amount
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setAmount(String amount) throws IllegalArgumentException {

		// null becomes "", which Float.parseFloat rejects, so a null or empty amount throws
		// IllegalArgumentException. Only parseability is checked, so "-5", "1e3" and "12.345" are
		// all accepted.
		if (amount == null) {
			amount = "";
		}

		try {
			Float.parseFloat(amount);
		} catch (NumberFormatException nfe) {
			System.out.println(nfe.toString());
			throw new IllegalArgumentException("The amount must be in the form X.XX.");
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		// Cleared so that the next getSubTotal or getGrandTotal call recomputes from the new
		// amount.
		SubTotal = EMPTY_STRING;
		GrandTotal = EMPTY_STRING;
		Amount = amount;

	}

	private void setApprovalCode(String ApprovalCode) {
		this.ApprovalCode = ApprovalCode;
	}

	/**
	 * Sets the CVV Code, auto-magically sets the CVVI value to be either WANT_TO_BYPASS (if the code "length() == 0)
	 * or VALUE_ENTERED if there is a code.
	 * @param cvv - the CVV code
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setCVVCode(String cvv) throws IllegalArgumentException {
		// Only the length of 3 or 4 is checked, not the characters. This resets the bypass reason,
		// so setCVVI must be called after this to keep a different reason.
		if (cvv == null || cvv.length() == 0) {
			CVVBypassReason = CVVI.WANT_TO_BYPASS;
			CVVCode = EMPTY_STRING;
		} else if (cvv.length() == 3) {
			CVVBypassReason = CVVI.VALUE_ENTERED;
			CVVCode = cvv;
		} else if (cvv.length() == 4) {
			CVVBypassReason = CVVI.VALUE_ENTERED;
			CVVCode = cvv;
		} else {
			throw new IllegalArgumentException("CVV code must be 3 or 4 characters");
		}
	}

	/**
	 * Set the CVV indicator (bypass reason).
	 * @param cvvi
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setCVVI(CVVI cvvi) throws IllegalArgumentException {
		// null falls back to the default reason, WANT_TO_BYPASS.
		if (cvvi == null) {
			CVVBypassReason = CVVI.WANT_TO_BYPASS;
		} else if (cvvi instanceof CVVI) {
			CVVBypassReason = cvvi;
		} else {
			throw new IllegalArgumentException("CVVI value is invalid.");
		}
	}

	private void setCVVResponse(char CVVResponse) {
		this.CVVResponse = CVVResponse;
	}

	/**
	 * Set the card present flag.  Set true by default.
	 * @param cardPresent  - the card present flag
	 */
	public void setCardPresent(boolean cardPresent) {
		CardPresent = cardPresent;
	}

	/**
	 * This method accepts a value for the type of Card Reader used.
	 * @param cardReaderType - 0 for MANUAL card reader type
	 */
	private void setCardReaderType(String cardReaderType) {
		CardReaderType = cardReaderType;
	}

	/**
	 * Set the clerk number of 10 digits or less.
	 * @param clerkNumber
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setClerkNumber(String clerkNumber) throws IllegalArgumentException{
		if(clerkNumber == null)
			ClerkNum = EMPTY_STRING;
		else if(clerkNumber.length() <= 10)
			ClerkNum = clerkNumber;
		else
			throw new IllegalArgumentException("Clerk number must have a length of 10 or less.");
	}
	
	/**
	 * Set the modifier for card present / e2e information.
	 * 0 = Manual entry, no E2E.
	 * 1 = Swiped or scanned; E2E not supported on device; no E2E.
	 * 2 = reserved
	 * 3 = reserved
	 * 4 = reserved
	 * 5 = E2E capability of device to be determined based on device.  
	 * @param modifier
	 * @throws IllegalArgumentException - for an invalid modifier
	 */
	public void setModifier(int modifier) throws IllegalArgumentException {
		// Anything other than 0, 1 and 5 is rejected, including the reserved values 2 to 4.
		if(modifier == 0 || modifier == 1 || modifier == 5)
			Modifier = modifier;
		else
			throw new IllegalArgumentException("Valid values for a modifier are 0, 1, or 5.");
	}

	/**
	 * Set credit card information for this transaction.
	 * @param creditCard - the credit card information
	 * @throws IllegalArgumentException - for an invalid creditCard object
	 */
	public void setCreditCard(CreditCard creditCard) throws IllegalArgumentException {
		if (creditCard instanceof CreditCard || creditCard == null) {
			this.creditCard = creditCard;
		} else {
			this.creditCard = null;
			throw new IllegalArgumentException("The CreditCard object passed is invalid.");
		}
	}

	private void setDataSource(String dataSource) {
		DataSource = dataSource;
	}

	private void setDateAndTime(String dateAndTime) {
		DateAndTime = dateAndTime;
	}

	private void setGrandTotal(String grandTotal) throws NumberFormatException {

		try {
			Float.parseFloat(grandTotal);
		} catch (NumberFormatException nfe) {
			System.out.println(nfe.toString());
			throw new NumberFormatException("The amount must be in the form X.XX.");
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		GrandTotal = grandTotal;
	}

	/**
	 * Set an invoice number.
	 * @param invoiceNumber -  the invoice number, 50 characters or less
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setInvoiceNumber(String invoiceNumber) throws IllegalArgumentException {

		if (invoiceNumber == null) {
			InvoiceNum = EMPTY_STRING;
		} else if (invoiceNumber.length() <= 50) {
			InvoiceNum = invoiceNumber;
		} else {
			throw new IllegalArgumentException("Invoice number must have a length of 50 or less.");
		}
	}

	private void setLicenseKey(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	/**
	 * Set the original approval code for a forced sale or void transaction
	 * @param origApprovalCode - null or six digits long
	 * @throws IllegalArgumentException - for an invalid approval code
	 */
	public void setOriginalApprovalCode(String origApprovalCode) throws IllegalArgumentException {

		// The length must be exactly 6; the characters are not checked.
		if (origApprovalCode == null || origApprovalCode.length() == 0) {
			OrigApprovalCode = EMPTY_STRING;
		} else if (origApprovalCode.length() == 6) {
			OrigApprovalCode = origApprovalCode;
		} else {
			throw new IllegalArgumentException("Original Approval Code must have a length of 6.");
		}
	}
	
	/**
	 * Set the original grand total for a void transaction.  The
	 * value follows the convention X.XX where X is 0 or greater. May be null.
	 * @param origGrandTotal 
	 * @throws IllegalArgumentException - for an invalid grand total
	 */
	public void setOriginalGrandTotal(String origGrandTotal) throws IllegalArgumentException {

		if (origGrandTotal == null || origGrandTotal.length() == 0) {
			OrigGrandTotal = EMPTY_STRING;

		} else{
			try {
	        	Float.parseFloat(origGrandTotal);
	        } catch (NumberFormatException nfe) {
	            System.out.println(nfe.toString());
				throw new IllegalArgumentException("Original Grand Total must be in the form X.XX");
			} catch(Exception ex) {
				System.out.println(ex.toString());
			}

			OrigGrandTotal = origGrandTotal;
		}
	}

	/**
	 * Set the original transaction id from void transactions
	 * @param origTransactionId - null or 9 characters long.
	 * @throws IllegalArgumentException - for an invalid transaction id
	 */
	public void setOriginalTransactionId(String origTransactionId) throws IllegalArgumentException {

		// Nine characters matches a VERSION_2 id such as "000000042".
		if (origTransactionId == null || origTransactionId.length() == 0) {
			OrigTransactionId = EMPTY_STRING;
		} else if (origTransactionId.length() == 9) {
			OrigTransactionId = origTransactionId;
		} else {
			throw new IllegalArgumentException("Original Transaction Id must have a length of 9.");
		}
	}

	/**
	 * Set the original transaction type used in a void transaction.
	 * @param origTransactionType - null, SALE, FORCE, RETURN or AUTH_ONLY
	 * @throws IllegalArgumentException - for an invalid transaction type
	 */
	public void setOriginalTransactionType(TransactionType origTransactionType) throws IllegalArgumentException {

		// VOID is not accepted as an original type.
		if (origTransactionType == null ||
			origTransactionType == TransactionType.SALE ||
			origTransactionType == TransactionType.FORCE ||
			origTransactionType == TransactionType.RETURN ||
			origTransactionType == TransactionType.AUTH_ONLY) {
			OrigTransactionType = origTransactionType;
		} else {
			throw new IllegalArgumentException("Original Transaction Type contains an illegal value.");
		}
	}

	private void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Set a purchase code of 25 characters or less.
	 * @param purchaseCode - the purchase code
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setPurchaseCode(String purchaseCode) throws IllegalArgumentException {

		// The purchase level follows the code: 1 without a code, 2 with one.
		if(purchaseCode == null || purchaseCode.length() == 0) {
			PurchaseLevel = 1;
			PurchaseCode = EMPTY_STRING;
		} else if (purchaseCode.length() <= 25) {
			PurchaseLevel = 2;
			PurchaseCode = purchaseCode;
		} else {
			throw new IllegalArgumentException(
					"Purchase code must have a length of 25 or less.");
		}
	}

	private void setPurchaseLevel(int purchaseLevel) {
		this.PurchaseLevel = purchaseLevel;
	}

	private void setResponse(String response) {
		Response = response;
	}

	private void setResponseCode(String responseCode) {
		ResponseCode = responseCode;
	}

	private void setSubTotal(String subTotal) {
		SubTotal = subTotal;
	}

	/**
	 * Set the tax amount in the format X.XX where X is 0 or greater
	 * @param taxAmount - the tax amount
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setTaxAmount(String taxAmount) throws IllegalArgumentException {

		// As with the amount, a null or empty tax amount throws, because "" does not parse.
		if (taxAmount == null) {
			taxAmount = "";
		}

		try {
			Float.parseFloat(taxAmount);
		} catch (NumberFormatException nfe) {
			System.out.println(nfe.toString());
			throw new IllegalArgumentException("The amount must be in the form X.XX.");
		} catch (Exception ex){
			System.out.println(ex.toString());
		}

		SubTotal = EMPTY_STRING; //must re-calculate subtotal based the change in tax amount.
		GrandTotal = EMPTY_STRING; // force recalculation
		TaxAmount = taxAmount;
	}

	private void setTransactionId(String transactionId) {
		TransactionId = transactionId;
	}

	/**
	 * Set the transaction type for this transaction.
	 * @param transactionType - one of the values of TransactionType must be specified
	 * @throws IllegalArgumentException
	 */
	public void setTransactionType(TransactionType transactionType) throws IllegalArgumentException {
		if (transactionType == null || transactionType instanceof TransactionType) {
			TransType = transactionType;
		} else {
			throw new IllegalArgumentException("Transaction type is invalid.");
		}
	}

	private void setWorkstationId(String workstationId) {
		// null is stored as "", so validateRegistrationInfo rejects it through its length test.
		if (workstationId != null && workstationId.length() != 0) {
			this.workstationId = workstationId;
		} else {
			this.workstationId = EMPTY_STRING;
		}
	}

	/**
	 * Set the zip code for performing AVS.
	 * @param zipCode - the zip code
	 * @throws IllegalArgumentException - for an invalid format
	 */
	public void setZipCode(String zipCode) throws IllegalArgumentException {

		if (zipCode == null || zipCode.length() == 0) {
        	ZipCode = EMPTY_STRING;
        } else if (zipCode.length() <= 9) {
        	ZipCode = zipCode;
        } else {
        	throw new IllegalArgumentException("Zip code length must 9 or less.");
        }
	}
	
	/**
	 * Set the 12 digit original gateway reference number (OGRN) for a void transaction
	 * @param originalGatewayreferenceNumber
	 * @throws IllegalArgumentException 
	 */

	public void setOriginalGatewayreferenceNumber(String originalGatewayreferenceNumber)
			throws IllegalArgumentException {
		
		// Only the length is checked: empty, or exactly 12 characters.
		if(originalGatewayreferenceNumber == null)
			OriginalGatewayReferenceNumber = EMPTY_STRING;
		else if(originalGatewayreferenceNumber.length() == 0 ||
				originalGatewayreferenceNumber.length() == 12)
			OriginalGatewayReferenceNumber = originalGatewayreferenceNumber;
		else
			throw new IllegalArgumentException("OriginalGatewayreferenceNumber must be 0 or 12 digits.");
			
	}

	/**
	 * The key names must match those read by isRegistered and loadRegistrationInfo. commit()
	 * writes synchronously.
	 */
	private static void storeRegistrationValues(Context context, String TerminalId,
			String MerchantId, String PosDevId, String LicenseNumber, 
			String E2E_MODE, String processor)  {

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString("TerminalId", TerminalId);
		editor.putString("MerchantId", MerchantId);
		editor.putString("PosDevId", PosDevId);
		editor.putString("LicenseNumber", LicenseNumber);
		editor.putString("E2EMode", E2E_MODE);
		editor.putString("processor", processor);
		editor.commit();
	}

	/**
	 * Submit a transaction
	 * @throws InvalidTransactionException
	 */
	public void submit(Context context) throws InvalidTransactionException {

		StringBuffer postData = null;
		String traansactionData = null;

		switch (submitType) {
			case REGISTER_SUBMIT : {
				postData = new StringBuffer();
	
				postData.append("LicenseKey=");
				postData.append(licenseNumber);
				// Action=1 is sent for registration and Action=0 for unregistration below. Only
				// registration sends AppVersion.
				postData.append("&Action=1&Version=1.4&WorkstationId=");
				postData.append(workstationId);
				postData.append("&PhoneNumber=");
				postData.append(phoneNumber);
				postData.append("&AppVersion=");
				postData.append(SDK_VERSION_NUMBER_STR);
	
				// Host indexes the address tables, and useTestHost only ever sets it to 0 or 1.
				traansactionData = RegistrationAddressPOSTText[Host] + postData.toString();
	
				sendData(context,new CommListener(context,this), traansactionData);
				break;
			}
			case UNREGISTER_SUBMIT : {
				postData = new StringBuffer();
	
				postData.append("LicenseKey=");
				postData.append(licenseNumber);
				postData.append("&Action=0&Version=1.4&WorkstationId=");
				postData.append(workstationId);
				postData.append("&PhoneNumber=");
				postData.append(phoneNumber);
	
				traansactionData = RegistrationAddressPOSTText[Host] + postData.toString();
	
				sendData(context,new CommListener(context,this), traansactionData);
				break;
			}
			case SIGNATURE_SUBMIT: {
				postData = new StringBuffer();
	
				postData.append(HostAddressSignatureText[Host]); 
				postData.append("ReferenceNumber=" + GatewayReferenceNumber);
				postData.append("&Image=" + imageString);
	
				traansactionData = postData.toString();
	
				sendData(context, new CommListener(context, this), traansactionData);
				break;
			}
			case TRANSACTION_SUBMIT: {//default
				// A fresh timestamp and id are taken on every submit, including an FE2
				// resubmission.
				prepareTransaction();
	
				// The tagged data is the value of a form field, so it is URL-encoded.
				try {
					traansactionData = HostAddressPOSTText[Host] + URLEncoder.encode(getTaggedTransaction(), "ISO-8859-1");
				} catch (UnsupportedEncodingException ex) {
					throw new InvalidTransactionException(ex.getMessage());
				}
	
				sendData(context, new CommListener(context, this), traansactionData);
				break;
			}
		}
	}

	/**
	 * Get the SDK version
	 * @return the version string
	 */
	public static String getSDKVersion() {
		return SDK_VERSION_NUMBER_STR;
	}

	/**
	 *  Set transactions to be sent to test server.
	 * @param TestMode - true for use test host, otherwise false for production host
	 */
	public static void useTestHost(boolean TestMode) {
		// Host is static, so this switches every later request in the process, registration
		// included.
		if(TestMode)
			Host = DEVELOPMENT;
		else
			Host = PRODUCTION;
	}

	private void validateRegistrationInfo(boolean ignoreRegisteredLicenseKey)
	throws RegistrationException {

		// Only the length is checked, not whether the characters are digits.
		if (phoneNumber == null || phoneNumber.length() != 10) {
			throw new RegistrationException("Phone Number is invalid, must be 10 digits.");
		}

		// Only the length and the dashes at positions 4 and 9 are checked; the other 12 characters
		// may be anything.
		if (licenseNumber == null ||
			licenseNumber.length() != 14	||
	        licenseNumber.charAt(4) != '-' ||
	        licenseNumber.charAt(9) != '-') {
			throw new RegistrationException("License Number is invalid, format must be XXXX-XXXX-XXXX.");
		}

		if (workstationId == null || workstationId.length() == 0) {
			throw new RegistrationException("Workstation Id is invalid, length must be greater than 0.");
		}

		if (registrationListener == null) {
			throw new RegistrationException("RegistrationListener cannot be null");
		}

		//require that the supplied license number to match the
		//previously entered license number for unregister (unless
		//you are overriding this check).
		if (!ignoreRegisteredLicenseKey &&
			submitType == UNREGISTER_SUBMIT &&
			(registeredLicenseNumber == null || !registeredLicenseNumber.equalsIgnoreCase(licenseNumber))) {
			// The comparison ignores case, and when nothing is on file an ordinary unregistration
			// is always refused.
			throw new RegistrationException("Supplied license number does not match number on file.");
		}

	}

	/**
	 * The creditCard null test must stay ahead of the card-number and expiry tests, which use
	 * creditCard. With TransType still null, the card-number and expiry rules apply before the
	 * missing type is reported.
	 */
	private void validateTransaction() throws InvalidTransactionException {

		if (!(transListener instanceof TransactionListener)) {
			throw new InvalidTransactionException("A TranasctionListener is required.");
		}
		if (PosDevId == null || PosDevId.length() == 0) {
			throw new InvalidTransactionException("Device Id is required.");
		}

		if (Version == VERSION_2) {
			if (MerchantId == null || MerchantId.length() == 0) {
				throw new InvalidTransactionException("Merchant Id is required.");
			}

			if (TerminalId == null || TerminalId.length() == 0) {
				throw new InvalidTransactionException("Terminal Id is required.");
			}
		}

		//For force or void transactions a card number is not required, only an orig. approval code
		if (creditCard == null) {
			throw new InvalidTransactionException("A credit card must be specified.");
		}
		//transactions other than force and void must have a card number
		if (TransType != TransactionType.FORCE && TransType != TransactionType.VOID &&
			creditCard.getCardNumber().length() == 0) {
			throw new InvalidTransactionException("A card number must be specified.");
		}

		if (Amount.length() == 0) {
			throw new InvalidTransactionException("An amount must be specified.");
		}

		if (TransType != TransactionType.FORCE && TransType != TransactionType.VOID &&
			creditCard.getExpirationDate().length() == 0) {
			throw new InvalidTransactionException("Expiration Date must be specified.");
		}

		if (TransType == null) {
			throw new InvalidTransactionException("The transaction type must be specified.");
		}

		if (TransType == TransactionType.FORCE && OrigApprovalCode.length() == 0) {
			throw new InvalidTransactionException("The original approval code must be specified.");
		}

		if (TransType == TransactionType.VOID) {
			if (OrigApprovalCode.length() == 0) {
				throw new InvalidTransactionException("The original approval code must be specified.");
			}

			if (OrigGrandTotal.length() == 0) {
				throw new InvalidTransactionException("The original grand total must be specified.");
			}

			if (OrigTransactionId.length() == 0) {
				throw new InvalidTransactionException("The original transaction id must be specified.");
			}

			if (!(OrigTransactionType instanceof TransactionType)) {
				throw new InvalidTransactionException("The original transaction type must be specified.");
			}
		}
	}

	/**
	 * Starts a new thread for each request and returns at once. The CommListener, and through it
	 * every transaction or registration listener, is called on that worker thread.
	 */
	private static void sendData(final Context context, final CommListener listener,
			final String urlString) {

		Thread thread = new Thread() {
			@Override
			public void run() {

				HttpClient httpclient = new DefaultHttpClient();
				StringBuffer response = new StringBuffer();
				// Everything before the first '?' is the POST target and everything after it is
				// the form body. For example, a URL ending in "?TransactionData=%3CAB%3E..."
				// posts the body "TransactionData=%3CAB%3E...". Every URL passed in must contain
				// '?': substring(0, -1) would throw here, outside the try, and the listener would
				// never be called.
				String postUrl = urlString.substring(0, urlString.indexOf("?"));
				HttpPost httppost = new HttpPost(postUrl);
				int state = COMMUNICATION_SUCCESS;
				try {
					//the part after "?" is posted as the form body
					httppost.setHeader("Content-Type","application/x-www-form-urlencoded");
					HttpEntity entity = new StringEntity(urlString.substring(urlString.indexOf("?")+1));
					httppost.setEntity(entity);

					HttpResponse httpResponse = httpclient.execute(httppost);

					InputStream inputStream = httpResponse.getEntity().getContent();

					int readBytes = 0;
					byte[] sBuffer = new byte[256];
					int len = (int) httpResponse.getEntity().getContentLength();

					/**
					 * A negative length is only logged; the response is still read.
					 */
					if (len < 0) {
						Log.e("", "The HTTP response is too long.");
					}

					/**
					 * Read the httpResponse.
					 */
					while (-1 != (readBytes = inputStream.read(sBuffer))) {
						response.append(new String(sBuffer, 0, readBytes));
					}
					inputStream.close();
				} catch (Exception exception) {
					// ClientProtocolException and SSLException are both IOException subclasses, so
					// the order of the tests only changes the log text. All three listed kinds
					// leave state as COMMUNICATION_HTTP_ERROR, and any other exception sets
					// COMMUNICATION_EXCEPTION.
					state = COMMUNICATION_HTTP_ERROR;
					if (exception instanceof ClientProtocolException) {
						Log.e("sendData","Http protocol error occured.", exception);
					} else if (exception instanceof IllegalStateException) {
						Log.e("sendData","Could not get a HTTP response from the server.", exception);
					} else if (exception instanceof IOException) {
						Log.e("sendData","Could not establish a HTTP connection to the server or could not get a response properly from the server.", exception);

						if (exception instanceof SSLException) {
							Log.d("UTILS", "SSL Exception");
						}
					} else {
						Log.e("sendData", "Caught Exception", exception);
						state = COMMUNICATION_EXCEPTION;
					}

					exception.printStackTrace();
				}

				/**
				 * Hand the response to the listener on this background thread.
				 */
				String httpResponse = response.toString();
				
				// Whatever was read before a failure is passed on, so an error state can still
				// come with a partial body.
				if (listener != null) {
					listener.httpSessionCompleted(httpResponse,state);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Routes a reply back to the Transaction that sent it, together with the Context it was sent
	 * with.
	 */
	private class CommListener implements HttpSessionListener {

		private Context context;
		private Transaction trans;
		
		public CommListener(Context context, Transaction trans) {
			this.context = context;
			this.trans = trans;
		}

		@Override
		public void httpSessionCompleted(String httpResponse, int state) {
			trans.httpSessionCompleted(context, httpResponse, state);
		}
	}
}
