package com.alnolix.mpos.sdk.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.AVSResponse;
import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.EmvData;
import com.alnolix.mpos.sdk.data.TokenResponseParameters;

import java.io.Serializable;

/**
 * A class to represent the response of a processed transaction.
 */
@SuppressWarnings("unused")
public class TransactionResponse extends BaseResponse implements Parcelable, Serializable {

    /**
     * All fields are final and set once by the constructor or the Parcel constructor. The Integer
     * amounts can be null, which is distinct from zero, and null survives parceling through
     * writeValue/readValue.
     */
    private final Integer authorizedAmount;
    private final String authCode;
    private final String transactionId;
    private final String invoiceId;
    private final String clerkDisplay;
    private final String clientTransactionId;
    private final String transactionGroupId;
    private final String sequenceNumber;
    private final POSEntryMode entryMode;
    private final CardVerificationMethod cardVerificationMethod;
    private final String redactedCardNumber;
    private final String cardExpirationDate;
    private final Integer availableBalance;
    private final Amount submittedAmount;
    private final TokenResponseParameters tokenResponseParameters;
    private final String transactionGUID;
    private final TransactionResponseCode transactionResponseCode;
    private final CardType cardType;
    private final EmvData emvData;
    private final AVSResponse avsResponse;
    private final UCIFormat uciFormat;
    private final String uniqueCardIdentifier;


    /**
     * Each shorter constructor below delegates one step up the chain and fills the fields it lacks
     * with defaults, so every path ends in the full constructor that assigns the fields.
     */
    public TransactionResponse(
            Integer authorizedAmount,
            String authCode,
            String transactionId,
            String invoiceId,
            String transactionGroupId,
            String clientTransactionId,
            String clerkDisplay,
            String sequenceNumber,
            POSEntryMode entryMode,
            CardVerificationMethod method) {
        // Supplies a null available balance.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                entryMode, method, null);
    }

    public TransactionResponse(
            Integer authorizedAmount,
            String authCode,
            String transactionId,
            String invoiceId,
            String transactionGroupId,
            String clientTransactionId,
            String clerkDisplay,
            String sequenceNumber,
            POSEntryMode entryMode,
            CardVerificationMethod method,
            Integer availableBalance) {
        // Supplies a null submitted amount.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                entryMode, method, availableBalance, null);
    }

    public TransactionResponse(
            Integer authorizedAmount,
            String authCode,
            String transactionId,
            String invoiceId,
            String transactionGroupId,
            String clientTransactionId,
            String clerkDisplay,
            String sequenceNumber,
            POSEntryMode entryMode,
            CardVerificationMethod method,
            Integer availableBalance,
            Amount submittedAmount) {
        // Supplies null for the redacted card number, expiration date, token parameters and GUID.
        // The response code and card type are set to Unknown, so parceling does not hit a null
        // enum.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                entryMode, method, null, null, availableBalance, submittedAmount,
                null, null, TransactionResponseCode.Unknown, CardType.Unknown);
    }

    public TransactionResponse(
            Integer authorizedAmount,
            String authCode,
            String transactionId,
            String invoiceId,
            String transactionGroupId,
            String clientTransactionId,
            String clerkDisplay,
            String sequenceNumber,
            POSEntryMode entryMode,
            CardVerificationMethod method,
            String redactedCardNumber,
            String cardExpirationDate,
            Integer availableBalance,
            Amount submittedAmount,
            TokenResponseParameters tokenResponseParameters,
            String transactionGUID,
            TransactionResponseCode transactionResponseCode,
            CardType cardType) {

        // Supplies null EMV data.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                entryMode, method, redactedCardNumber, cardExpirationDate, availableBalance, submittedAmount,
                tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, null);
    }

    public TransactionResponse(
            Integer authorizedAmount,
            String authCode,
            String transactionId,
            String invoiceId,
            String transactionGroupId,
            String clientTransactionId,
            String clerkDisplay,
            String sequenceNumber,
            POSEntryMode entryMode,
            CardVerificationMethod method,
            String redactedCardNumber,
            String cardExpirationDate,
            Integer availableBalance,
            Amount submittedAmount,
            TokenResponseParameters tokenResponseParameters,
            String transactionGUID,
            TransactionResponseCode transactionResponseCode,
            CardType cardType,
            EmvData emvData) {

        // Supplies AVSResponse.Unknown so the AVS field is never null on this path.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                entryMode, method, redactedCardNumber, cardExpirationDate, availableBalance, submittedAmount,
                tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, emvData, AVSResponse.Unknown);
    }

    /**
     * Constructor for transaction response object.
     *
     * @param authorizedAmount        Amount the card issuer authorized for the transaction
     * @param authCode                Authorization code of the transaction
     * @param transactionId           Server assigned transaction ID
     * @param invoiceId               User assigned invoice ID
     * @param transactionGroupId      Server assigned group ID that associates different types of transactions
     * @param clientTransactionId     User assigned transaction Id
     * @param clerkDisplay            Clerk display associated with the transaction
     * @param sequenceNumber          Transaction sequence number
     * @param entryMode               POSEntryMode describing how the transaction was performed.
     * @param method                  CardVerificationMethod describing the method used by the customer to authenticate thereby validating the payment
     * @param redactedCardNumber      Redacted card number
     * @param cardExpirationDate      Expiration date for the card
     * @param availableBalance        Total balance on the payment account
     * @param submittedAmount         The amount that was originally submitted for authorization.
     * @param tokenResponseParameters Token response parameters of the transaction.
     * @param transactionGUID         Server assigned transaction GUID.
     * @param transactionResponseCode Transaction response code.
     * @param cardType                CardType describing the type of card used for the transaction.
     * @param emvData                 EMV data of the transaction.
     * @param avsResponse             AVSResponse describing the AVS response code for the transaction
     * @param uciFormat               UCIFormat describing the UCI format used for card identification.
     * @param uniqueCardIdentifier    String denotes the unique card identifier.
     */
    public TransactionResponse(
            Integer authorizedAmount,
            String authCode,
            String transactionId,
            String invoiceId,
            String transactionGroupId,
            String clientTransactionId,
            String clerkDisplay,
            String sequenceNumber,
            POSEntryMode entryMode,
            CardVerificationMethod method,
            String redactedCardNumber,
            String cardExpirationDate,
            Integer availableBalance,
            Amount submittedAmount,
            TokenResponseParameters tokenResponseParameters,
            String transactionGUID,
            TransactionResponseCode transactionResponseCode,
            CardType cardType,
            EmvData emvData,
            AVSResponse avsResponse,
            UCIFormat uciFormat,
            String uniqueCardIdentifier) {
        // No argument is checked here. entryMode, method, transactionResponseCode, cardType,
        // avsResponse and uciFormat must be non-null before this object is parceled, because
        // writeToParcel calls name() on each of them. The delegating constructors supply Unknown
        // for those they do not take; the others come straight from the caller.
        this.authorizedAmount = authorizedAmount;
        this.authCode = authCode;
        this.sequenceNumber = sequenceNumber;
        this.transactionId = transactionId;
        this.invoiceId = invoiceId;
        this.transactionGroupId = transactionGroupId;
        this.clientTransactionId = clientTransactionId;
        this.clerkDisplay = clerkDisplay;
        this.cardVerificationMethod = method;
        this.entryMode = entryMode;
        this.redactedCardNumber = redactedCardNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.availableBalance = availableBalance;
        this.submittedAmount = submittedAmount;
        this.tokenResponseParameters = tokenResponseParameters;
        this.transactionGUID = transactionGUID;
        this.transactionResponseCode = transactionResponseCode;
        this.cardType = cardType;
        this.emvData = emvData;
        this.avsResponse = avsResponse;
        this.uciFormat = uciFormat;
        this.uniqueCardIdentifier = uniqueCardIdentifier;
    }

    public TransactionResponse(
            Integer authorizedAmount,
            String authCode,
            String transactionId,
            String invoiceId,
            String transactionGroupId,
            String clientTransactionId,
            String clerkDisplay,
            String sequenceNumber,
            POSEntryMode entryMode,
            CardVerificationMethod method,
            String redactedCardNumber,
            String cardExpirationDate,
            Integer availableBalance,
            Amount submittedAmount,
            TokenResponseParameters tokenResponseParameters,
            String transactionGUID,
            TransactionResponseCode transactionResponseCode,
            CardType cardType,
            EmvData emvData,
            AVSResponse avsResponse) {
        // Supplies UCIFormat.Unknown and a null unique card identifier.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber,
                entryMode, method, redactedCardNumber, cardExpirationDate, availableBalance, submittedAmount,
                tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, emvData, avsResponse, UCIFormat.Unknown, null);
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. That order differs from the
     * constructor's argument order (clerkDisplay comes before clientTransactionId), so both
     * methods must change together. Any mismatch shifts every later read onto the wrong value.
     */
    protected TransactionResponse(Parcel in) {
        // readValue with the Integer class loader returns null when null was written, so a missing
        // amount does not turn into 0.
        authorizedAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        authCode = in.readString();
        transactionId = in.readString();
        invoiceId = in.readString();
        clerkDisplay = in.readString();
        clientTransactionId = in.readString();
        transactionGroupId = in.readString();
        sequenceNumber = in.readString();
        // Enum constants travel as their name() strings. valueOf throws IllegalArgumentException
        // for a name with no matching constant, so renaming a constant changes what can be read
        // back.
        entryMode = POSEntryMode.valueOf(in.readString());
        cardVerificationMethod = CardVerificationMethod.valueOf(in.readString());
        redactedCardNumber = in.readString();
        cardExpirationDate = in.readString();
        availableBalance = (Integer) in.readValue(Integer.class.getClassLoader());
        // A null written by writeParcelable comes back as null here. The class loader must be able
        // to resolve the nested type.
        submittedAmount = in.readParcelable(Amount.class.getClassLoader());
        tokenResponseParameters = in.readParcelable(TokenResponseParameters.class.getClassLoader());
        transactionGUID = in.readString();
        // The stored response code is restored as written, so a parceled copy keeps whatever the
        // object held.
        transactionResponseCode = TransactionResponseCode.valueOf(in.readString());
        cardType = CardType.valueOf(in.readString());
        emvData = in.readParcelable(EmvData.class.getClassLoader());
        avsResponse = AVSResponse.valueOf(in.readString());
        uciFormat = UCIFormat.valueOf(in.readString());
        uniqueCardIdentifier = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when it rebuilds the object from a
     * Parcel; without it, unparceling fails.
     */
    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(in);
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            // newArray only allocates an array of the requested size, with every element null.
            return new TransactionResponse[size];
        }
    };

    /**
     * Gets the authorized amount the card issuer authorized for the transaction.
     *
     * @return Integer authorizedAmount
     */
    public Integer getAuthorizedAmount() {
        return authorizedAmount;
    }

    /**
     * Gets the authorization code of the transaction.
     *
     * @return String authCode
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * Gets the transaction ID.
     *
     * @return String transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Gets the user assigned invoice ID.
     *
     * @return String invoiceId
     */
    public String getInvoiceId() {
        return invoiceId;
    }

    /**
     * Gets the clerk display for current transaction.
     *
     * @return String clerkDisplay
     */
    public String getClerkDisplay() {
        return clerkDisplay;
    }

    /**
     * Gets the Transaction Id that the user assigned at the time of transaction. This property can be null.
     *
     * @return String clientTransactionId
     */
    public String getClientTransactionId() {
        return clientTransactionId;
    }

    /**
     * Gets the server assigned group ID that associates different types of transactions
     *
     * @return String transactionGroupId
     */
    public String getTransactionGroupId() {
        return transactionGroupId;
    }


    /**
     * Gets the CardVerificationMethod describing the method used by the customer to authenticate thereby validating the payment.
     *
     * @return CardVerificationMethod cardVerificationMethod
     */
    public CardVerificationMethod getCardVerificationMethod() {
        return cardVerificationMethod;
    }

    /**
     * Gets the POSEntryMode describing how the transaction was performed.
     *
     * @return POSEntryMode posEntryMode
     */
    public POSEntryMode getPosEntryMode() {
        return entryMode;
    }


    /**
     * Gets the Redacted Card Number
     *
     * @return String redactedCardNumber
     */
    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    /**
     * Gets the card expiration date
     *
     * @return String cardExpirationDate
     */
    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    /**
     * Gets the transaction sequence number
     *
     * @return String sequenceNumber
     */
    public String getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Gets total balance on the payment account
     *
     * @return Integer availableBalance
     */
    public Integer getAvailableBalance() {
        return availableBalance;
    }

    /**
     * Gets the amount that was originally submitted for authorization.
     *
     * @return Amount submittedAmount
     */
    public Amount getSubmittedAmount() {
        return submittedAmount;
    }

    /**
     * @return TokenResponseParameters tokenResponseParameters
     */
    public TokenResponseParameters getTokenResponseParameters() {
        return tokenResponseParameters;
    }

    /**
     * Gets the transaction GUID.
     *
     * @return String transactionGUID
     */
    public String getTransactionGUID() {
        return transactionGUID;
    }

    /**
     * Gets the transaction response code.
     *
     * @return TransactionResponseCode transactionResponseCode
     */
    public TransactionResponseCode getTransactionResponseCode() {
        return transactionResponseCode;
    }

    /**
     * Gets the CardType describing the type of card used for the transaction.
     *
     * @return CardType cardType
     */
    public CardType getCardType() {
        return cardType;
    }

    /**
     * Gets the EMV data of the transaction.
     *
     * @return EmvData emvData
     */
    public EmvData getEmvData() {
        return emvData;
    }

    /**
     * Gets the AVSResponse describing the AVS response code for the transaction.
     *
     * @return AVSResponse avsResponse
     */
    public AVSResponse getAvsResponse() {
        return avsResponse;
    }

    /**
     * Gets the UCIFormat describing the UCI format used for card identification.
     *
     * @return UCIFormat uciFormat
     */
    public UCIFormat getUciFormat() {
        return uciFormat;
    }

    /**
     * Gets the unique card identifier for the transaction.
     *
     * @return String uniqueCardIdentifier
     */
    public String getUniqueCardIdentifier() {
        return uniqueCardIdentifier;
    }


    @Override
    public String toString() {
        // This text includes the redacted card number, expiration date and unique card identifier,
        // so it carries card-related data wherever it is logged.
        return "TransactionResponse{" +
                "\n responseCode='" + getResponseCode() +
                "\n authorizedAmount=" + authorizedAmount +
                "'\n authCode='" + authCode + '\'' +
                "\n transactionId='" + transactionId + '\'' +
                "\n invoiceId='" + invoiceId + '\'' +
                "\n clerkDisplay='" + clerkDisplay + '\'' +
                "\n clientTransactionId='" + clientTransactionId + '\'' +
                "\n transactionGroupId='" + transactionGroupId + '\'' +
                "\n sequenceNumber='" + sequenceNumber + '\'' +
                "\n posEntryMode=" + entryMode +
                "\n cardVerificationMethod=" + cardVerificationMethod +
                "\n redactedCardNumber=" + redactedCardNumber +
                "\n cardExpirationDate=" + cardExpirationDate +
                "\n availableBalance=" + availableBalance +
                "\n submittedAmount=" + submittedAmount +
                "\n tokenResponseParameters=" + tokenResponseParameters +
                "\n transactionGUID=" + transactionGUID +
                "\n transactionResponseCode=" + transactionResponseCode +
                "\n cardType=" + cardType +
                "\n emvData=" + emvData +
                "\n avsResponse=" + avsResponse +
                "\n uciFormat=" + uciFormat +
                "\n uniqueCardIdentifier=" + uniqueCardIdentifier +
                '}';
    }

    /**
     * Returns 0 because this class writes no file descriptors itself.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order below is the wire contract read back by the Parcel constructor. Any field
     * added or moved must be mirrored there at the same position. flags are passed on unchanged to
     * the nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(authorizedAmount);
        dest.writeString(authCode);
        dest.writeString(transactionId);
        dest.writeString(invoiceId);
        dest.writeString(clerkDisplay);
        dest.writeString(clientTransactionId);
        dest.writeString(transactionGroupId);
        dest.writeString(sequenceNumber);
        // name() throws NullPointerException if this enum is null, so parceling fails for a
        // response built with a null entry mode or verification method.
        dest.writeString(entryMode.name());
        dest.writeString(cardVerificationMethod.name());
        dest.writeString(redactedCardNumber);
        dest.writeString(cardExpirationDate);
        // Written with writeValue rather than writeInt so that a null balance survives the round
        // trip.
        dest.writeValue(availableBalance);
        dest.writeParcelable(submittedAmount, flags);
        dest.writeParcelable(tokenResponseParameters, flags);
        dest.writeString(transactionGUID);
        dest.writeString(transactionResponseCode.name());
        dest.writeString(cardType.name());
        dest.writeParcelable(emvData, flags);
        // Like the other enum fields, avsResponse and uciFormat are written by name and must be
        // non-null at this point.
        dest.writeString(avsResponse.name());
        dest.writeString(uciFormat.name());
        // A null identifier is written and read back as null by writeString/readString.
        dest.writeString(uniqueCardIdentifier);
    }
}
