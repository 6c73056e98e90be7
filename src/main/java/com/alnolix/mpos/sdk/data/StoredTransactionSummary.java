package com.alnolix.mpos.sdk.data;

import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;

import java.util.List;

/**
 * <h3>StoredTransactionSummary</h3>
 * <br>
 * Java Bean containing information about a Transaction.
 */
public class StoredTransactionSummary {
   /* Attributes */
   private final String clientTransactionId;
   /**
    * Every field is final and there are no setters. Objects such as the Amount and the product
    * list are still held by reference, not copied.
    */
   private final String clerkId;
   private final TransactionType transactionType;
   private final String gpsLongitude;
   private final String gpsLatitude;
   private final String customData;
   private final String transactionNotes;
   private final String merchantInvoiceId;
   private final Boolean showNotesAndInvoiceOnReceipt;
   private final List<Product> products;
   private final String transactionGroupId;
   /**
    * Amount has chaining setters, so changes made to the passed Amount after construction show up
    * through getAmount.
    */
   private final Amount amount;
   private final POSEntryMode posEntryMode;
   /**
    * Date, time and timezone are separate strings; nothing here combines or validates them.
    */
   private final String transactionDate;
   private final String transactionTime;
   private final String transactionTimezone;
   private final String customReference;
   private final String originalClientTransactionId;
   private final String signatureImage;
   /**
    * CardholderInfo and UCIFormat are stored and returned without inspection.
    */
   private final CardholderInfo cardholderInfo;
   private final String responseCode;
   /**
    * retryCount and isCompleted are boxed and returned as is, so either may be null.
    */
   private final Integer retryCount;
   private final Boolean isCompleted;
   private final UCIFormat uciFormat;

   /* Constructor */

   /**
    * <h3>StoredTransactionSummary</h3>
    * <br>
    * Constructs an object containing information about a Transaction.
    * <br>
    *
    * @param clientTransactionId        The Transaction ID.
    * @param clerkId                    The ID of the clerk.
    * @param type                       The Type of Transaction.
    * @param gpsLongitude               The Longitude of where the Transaction occurred.
    * @param gpsLatitude                The Latitude of where the Transaction occurred.
    * @param customData                 The Custom object of the merchant.
    * @param transactionNotes           The Transaction notes.
    * @param merchantInvoiceId          The invoice ID for the transaction.
    * @param showNotesAndInvoiceOnReceipt Whether transaction notes and invoice id should be printed on receipt
    * @param products                   The list of Products involved in the Transaction.
    * @param transactionGroupID         The ID of the Transaction Group.
    * @param amount                     The Amount being paid in the Transaction.
    * @param customReference            The Custom Reference of the merchant.
    * @param posEntryMode               The Input Mode of the scanned card.
    * @param transactionDate            The Date On Which The Transaction Took Place.
    * @param transactionTime            The Time At Which The Transaction Took Place.
    * @param transactionTimezone        The Timezone Of Where The Transaction Took Place.
    * @param originalClientTransactionId The ID of the transaction for which a refund/adjustment is being initiated.
    * @param signatureImage             The signature captured for the transaction.
    * @param cardholderInfo             The details of Card Holder.
    * @param responseCode               The response code.
    * @param retryCount                 The number of times the transaction has been retried.
    * @param isCompleted                The state of the pending transaction. For example, whether a transaction is in progress or completed.
    * @param uciFormat                  The different information contained in the UCI
    */
   public StoredTransactionSummary(String clientTransactionId, String clerkId, TransactionType type, String gpsLongitude, String gpsLatitude, String customData, String transactionNotes, String merchantInvoiceId, Boolean showNotesAndInvoiceOnReceipt, List<Product> products, String transactionGroupID, Amount amount, String customReference, POSEntryMode posEntryMode, String transactionDate, String transactionTime, String transactionTimezone, String originalClientTransactionId, String signatureImage, CardholderInfo cardholderInfo, String responseCode, Integer retryCount, Boolean isCompleted, UCIFormat uciFormat) {
      // Parameter order differs from field order: gpsLongitude comes before gpsLatitude, and
      // customReference follows amount. Both coordinates are String, so passing them swapped
      // compiles and silently exchanges them.
      this.clientTransactionId = clientTransactionId;
      this.clerkId = clerkId;
      this.transactionType = type;
      this.gpsLatitude = gpsLatitude;
      this.gpsLongitude = gpsLongitude;
      this.customData = customData;
      this.transactionNotes = transactionNotes;
      this.merchantInvoiceId = merchantInvoiceId;
      this.showNotesAndInvoiceOnReceipt = showNotesAndInvoiceOnReceipt;
      // The list is kept as passed, not copied. Later additions or removals by the caller appear
      // through getProducts.
      this.products = products;
      // The parameter is spelled transactionGroupID while the field is transactionGroupId. The
      // getter keeps the ID spelling.
      this.transactionGroupId = transactionGroupID;
      this.amount = amount;
      this.customReference = customReference;
      this.posEntryMode = posEntryMode;
      this.transactionDate = transactionDate;
      this.transactionTime = transactionTime;
      this.transactionTimezone = transactionTimezone;
      this.originalClientTransactionId = originalClientTransactionId;
      this.signatureImage = signatureImage;
      this.cardholderInfo = cardholderInfo;
      this.responseCode = responseCode;
      this.retryCount = retryCount;
      this.isCompleted = isCompleted;
      this.uciFormat = uciFormat;
   }

   /* Getters */
   /**
    * Gets the Transaction ID.
    *
    * @return The Transaction ID.
    */

   public String getClientTransactionId() {
      return clientTransactionId;
   }

   /**
    * Gets the clerk ID.
    *
    * @return The clerkId.
    */
   public String getClerkId() {
      return clerkId;
   }

   /**
    * Gets the Transaction Type.
    *
    * @return The Transaction Type.
    */
   public TransactionType getTransactionType() {
      return transactionType;
   }

   /**
    * Gets the GPS Longitude of where the Transaction occurred.
    *
    * @return The Longitude of where the Transaction occurred.
    */
   public String getGpsLongitude() {
      return gpsLongitude;
   }

   /**
    * Gets the GPS Latitude of where the Transaction occurred.
    *
    * @return The Latitude of where the Transaction occurred.
    */
   public String getGpsLatitude() {
      return gpsLatitude;
   }

   /**
    * Gets the Custom Object associated with the Transaction.
    *
    * @return The Custom object of the merchant.
    */
   public String getCustomData() {
      return customData;
   }

   /**
    * Gets the transaction notes.
    *
    * @return The transaction notes.
    */
   public String getTransactionNotes() {
      return transactionNotes;
   }

   /**
    * Gets the invoice Id for the transaction.
    *
    * @return The invoice id for the transaction.
    */
   public String getMerchantInvoiceId() {
      return merchantInvoiceId;
   }

   /**
    * Gets the value for showNotesAndInvoiceOnReceipt
    *
    * @return The value for show Notes and invoice on receipt
    */
   public Boolean getShowNotesAndInvoiceOnReceipt() {
      return showNotesAndInvoiceOnReceipt;
   }

   /**
    * Gets the list of Products involved in the Transaction.
    *
    * @return The list of Products involved in the Transaction.
    */
   public List<Product> getProducts() {
      // Returns the stored list itself, so changes made through it alter this summary and anyone
      // else sharing the list.
      return products;
   }

   /**
    * Gets the Transaction Group ID.
    *
    * @return The ID of the Transaction Group.
    */
   public String getTransactionGroupID() {
      return transactionGroupId;
   }

   /**
    * Gets the Amount being paid in the Transaction.
    *
    * @return The Amount being paid in the Transaction.
    */
   public Amount getAmount() {
      return amount;
   }

   /**
    * Gets the POS Entry Mode.
    *
    * @return The Input Mode of the scanned card.
    */
   public POSEntryMode getPosEntryMode() {
      return posEntryMode;
   }

   /**
    * Gets the Date on which the Transaction Took Place.
    *
    * @return The Date On Which The Transaction Took Place.
    */
   public String getTransactionDate() {
      return transactionDate;
   }

   /**
    * Gets the Time at which the Transaction Took Place.
    *
    * @return The Time At Which The Transaction Took Place.
    */
   public String getTransactionTime() {
      return transactionTime;
   }

   /**
    * Gets the timezone of where the Transaction took place.
    *
    * @return The Timezone Of Where The Transaction Took Place.
    */
   public String getTransactionTimezone() {
      return transactionTimezone;
   }

   /**
    * Gets the Custom Reference associated with the Transaction.
    *
    * @return The Custom Reference of the merchant.
    */
   public String getCustomReference() {
      return customReference;
   }

   /**
    * Gets the ID of the transaction for which a refund/adjustment is being initiated.
    *
    * @return The ID of the original transaction.
    */
   public String getOriginalClientTransactionId() {
      return originalClientTransactionId;
   }

   /**
    * Gets the response code.
    *
    * @return The response code.
    */
   public String getResponseCode() {
      return responseCode;
   }

   /**
    * Gets the number of times the transaction has been retried.
    *
    * @return The number of times the transaction has been retried.
    */
   public Integer getRetryCount() {
      return retryCount;
   }

   /**
    * Gets the signature image.
    *
    * @return The signature captured for the transaction.
    */
   public String getSignatureImage() {
      return signatureImage;
   }

   /**
    * Gets The details of Card Holder.
    *
    * @return The details of Card Holder.
    */
   public CardholderInfo getCardholderInfo(){return cardholderInfo;}

   /**
    * @return The state of the transaction. For example, whether a transaction is in progress or completed.
    */
   public Boolean isCompleted() {
      // Returns the boxed Boolean. Using it directly in an if statement throws
      // NullPointerException when it is null.
      return isCompleted;
   }

   /**
    * @return The different information contained in the UCI
    */
   public UCIFormat getUCIFormat () { return uciFormat; }

   @Override
   public String toString() {
      // Nested objects print through their own toString. The amount expands to its multi-line
      // form, and each Product prints with its image shortened to 10 characters plus "...".
      // signatureImage is printed in full.
      return "StoredTransactionSummary{" +
              "clientTransactionId=" + clientTransactionId +
              ", clerkId=" + clerkId +
              ", transactionType=" + transactionType +
              ", gpsLongitude='" + gpsLongitude + '\'' +
              ", gpsLatitude='" + gpsLatitude + '\'' +
              ", customData='" + customData + '\'' +
              ", transactionNotes='" + transactionNotes + '\'' +
              ", merchantInvoiceId='" + merchantInvoiceId + '\'' +
              ", showNotesAndInvoiceOnReceipt='" + showNotesAndInvoiceOnReceipt + '\'' +
              ", products='" + products + '\'' +
              ", transactionGroupID='" + transactionGroupId + '\'' +
              ", amount='" + amount + '\'' +
              ", customReference='" + customReference + '\'' +
              ", posEntryMode='" + posEntryMode + '\'' +
              ", transactionDate='" + transactionDate + '\'' +
              ", transactionTime='" + transactionTime + '\'' +
              ", transactionTimezone='" + transactionTimezone + '\'' +
              ", originalClientTransactionId='" + originalClientTransactionId + '\'' +
              ", signatureImage='" + signatureImage + '\'' +
              ", cardholderInfo='" + cardholderInfo + '\'' +
              ", responseCode='" + responseCode + '\'' +
              ", retryCount='" + retryCount + '\'' +
              ", isCompleted='" + isCompleted + '\'' +
              ", uciFormat='" + uciFormat + '\'' +
              '}';
   }
}
