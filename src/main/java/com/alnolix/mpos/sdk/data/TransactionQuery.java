/*
 * Describes a transaction-history search. It holds list filters (types, statuses, card types,
 * payment sources, optional fields), a date range and a past-days count, paging values, and
 * single-value matches such as clerk, invoice, last four card digits and amounts. Callers build it
 * through one of two public constructors, read it back through the getters, and pass it between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel share one fixed
 * field order, and fields left out of the short constructor are null. Nothing here checks that
 * filters agree with one another, for example pastDays against startDate and endDate.
 */
package com.alnolix.mpos.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.PaymentSource;
import com.alnolix.mpos.sdk.constants.TransactionStatus;
import com.alnolix.mpos.sdk.constants.TransactionType;

import java.util.List;

public class TransactionQuery implements Parcelable {
    /**
     * The lists are stored as passed, not copied, so later changes the caller makes to the same
     * list show through the getters. After a round trip through a Parcel they come back as new
     * ArrayList instances.
     */
    private final List<TransactionType> transactionTypes;
    /**
     * Boxed so the field can hold null. The same holds for pageSize, pageNumber and both amount
     * fields.
     */
    private final Integer pastDays;
    /**
     * pageSize and pageNumber are carried as given. No bounds or starting index are enforced here,
     * so a pageNumber of 0 or a negative size passes through unchanged.
     */
    private final Integer pageSize;
    private final Integer pageNumber;
    /**
     * startDate and endDate are plain strings, stored and parceled without parsing, so their
     * format is settled between the caller and whoever reads the query.
     */
    private final String startDate;
    private final String endDate;
    private final String clerkId;
    private final String invoiceId;
    private final List<TransactionStatus> transactionStatuses;
    private final List<OptionalTransactionHistoryField> optionalFields;
    private final String transactionID;
    private final String transactionGuid;
    private final String customerName;
    private final String cardholderName;
    private final String customerEmail;
    private final Integer authAmountInCents;
    private final String lastFourDigitsOfCard;
    private final Integer invoiceAmountInCents;
    private final String transactionNote;
    private final List<CardType> cardTypes;
    private final String merchantInvoiceId;
    private final String transactedBy;
    private final String authCode;
    private final List<PaymentSource> paymentSources;


    /**
     * Short form taking the first ten parameters of the full constructor. Each of the fourteen
     * remaining fields is set to null, the same state the full constructor produces when those
     * arguments are null.
     */
    public TransactionQuery(List<TransactionType> transactionTypes, Integer pastDays,
                            Integer pageSize, Integer pageNumber,
                            String startDate, String endDate, String clerkId,
                            String invoiceId, List<TransactionStatus> transactionStatus, List<OptionalTransactionHistoryField> optionalFields) {
        this.transactionTypes = transactionTypes;
        this.startDate = startDate;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.pastDays = pastDays;
        this.endDate = endDate;
        this.clerkId = clerkId;
        this.invoiceId = invoiceId;
        this.transactionStatuses = transactionStatus;
        this.optionalFields = optionalFields;
        this.transactionID = null;
        this.transactionGuid = null;
        this.customerName = null;
        this.cardholderName = null;
        this.customerEmail = null;
        this.authAmountInCents = null;
        this.lastFourDigitsOfCard = null;
        this.invoiceAmountInCents = null;
        this.transactionNote = null;
        this.cardTypes = null;
        this.merchantInvoiceId = null;
        this.transactedBy = null;
        this.authCode = null;
        this.paymentSources = null;
    }

    /**
     * Full form. Its first ten parameters match the short constructor in order, followed by the
     * fourteen extra filters. Many neighbours share the String or Integer type, so a swapped pair
     * compiles without complaint.
     */
    public TransactionQuery(List<TransactionType> transactionTypes, Integer pastDays,
                            Integer pageSize, Integer pageNumber,
                            String startDate, String endDate, String clerkId,
                            String invoiceId, List<TransactionStatus> transactionStatus,
                            List<OptionalTransactionHistoryField> optionalFields, String transactionID,
                            String transactionGuid, String customerName, String cardholderName, String customerEmail,
                            Integer authAmountInCents, String lastFourDigitsOfCard, Integer invoiceAmountInCents,
                            String transactionNote, List<CardType> cardTypes, String merchantInvoiceId,
                            String transactedBy, String authCode, List<PaymentSource> paymentSources) {
        this.transactionTypes = transactionTypes;
        this.startDate = startDate;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.pastDays = pastDays;
        this.endDate = endDate;
        this.clerkId = clerkId;
        this.invoiceId = invoiceId;
        this.transactionID = transactionID;
        this.transactionStatuses = transactionStatus;
        this.optionalFields = optionalFields;
        this.transactionGuid = transactionGuid;
        this.customerName = customerName;
        this.cardholderName = cardholderName;
        this.customerEmail = customerEmail;
        this.authAmountInCents = authAmountInCents;
        this.lastFourDigitsOfCard = lastFourDigitsOfCard;
        this.invoiceAmountInCents = invoiceAmountInCents;
        this.transactionNote = transactionNote;
        this.cardTypes = cardTypes;
        this.merchantInvoiceId = merchantInvoiceId;
        this.transactedBy = transactedBy;
        this.authCode = authCode;
        this.paymentSources = paymentSources;
    }

    /**
     * Reached only through CREATOR. Each readArrayList is given the element type's class loader so
     * the parcel can resolve element classes. It returns null where a null array was written and a
     * new ArrayList otherwise.
     */
    private TransactionQuery(Parcel source) {
        this.transactionTypes = source.readArrayList(TransactionType.class.getClassLoader());
        // readValue pairs with writeValue and gives back null when null was written.
        this.pastDays = (Integer) source.readValue(Integer.class.getClassLoader());
        this.pageSize = (Integer) source.readValue(Integer.class.getClassLoader());
        this.pageNumber = (Integer) source.readValue(Integer.class.getClassLoader());
        this.startDate = source.readString();
        this.endDate = source.readString();
        this.clerkId = source.readString();
        this.invoiceId = source.readString();
        this.transactionStatuses = source.readArrayList(TransactionStatus.class.getClassLoader());
        this.optionalFields = source.readArrayList(OptionalTransactionHistoryField.class.getClassLoader());
        this.transactionID = source.readString();
        this.transactionGuid = source.readString();
        this.customerName = source.readString();
        this.cardholderName = source.readString();
        this.customerEmail = source.readString();
        this.authAmountInCents = (Integer) source.readValue(Integer.class.getClassLoader());
        this.lastFourDigitsOfCard = source.readString();
        this.invoiceAmountInCents = (Integer) source.readValue(Integer.class.getClassLoader());
        this.transactionNote = source.readString();
        this.cardTypes = source.readArrayList(CardType.class.getClassLoader());
        this.merchantInvoiceId = source.readString();
        this.transactedBy = source.readString();
        this.authCode = source.readString();
        this.paymentSources = source.readArrayList(PaymentSource.class.getClassLoader());
    }

    public List<TransactionType> getTransactionTypes() {
        return this.transactionTypes;
    }

    public Integer getPastDays() {
        return this.pastDays;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getEndDate() {
        return this.endDate;
    }

    public Integer getPageSize() {
        return this.pageSize;
    }

    public Integer getPageNumber() {
        return this.pageNumber;
    }

    public String getClerkId() {
        return this.clerkId;
    }

    public String getInvoiceId() {
        return this.invoiceId;
    }

    public List<TransactionStatus> getTransactionStatuses() {
        return this.transactionStatuses;
    }

    public List<OptionalTransactionHistoryField> getOptionalFields() {
        return this.optionalFields;
    }

    public String getTransactionID() {
        return this.transactionID;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getTransactionGuid() {
        return this.transactionGuid;
    }

    public String getCardholderName() {
        return this.cardholderName;
    }

    public String getCustomerEmail() {
        return this.customerEmail;
    }

    /**
     * Kept as a String, so a value such as 0042 keeps its leading zeros.
     */
    public String getLastFourDigitsOfCard() {
        return lastFourDigitsOfCard;
    }

    public String getTransactionNote() {
        return this.transactionNote;
    }

    public String getAuthCode() {
        return this.authCode;
    }

    public String getMerchantInvoiceId() {
        return this.merchantInvoiceId;
    }

    public String getTransactedBy() {
        return this.transactedBy;
    }

    public Integer getAuthAmountInCents() {
        return this.authAmountInCents;
    }

    public Integer getInvoiceAmountInCents() {
        return this.invoiceAmountInCents;
    }
    public List<CardType> getCardTypes() {
        return this.cardTypes;
    }
    public List<PaymentSource> getPaymentSources() {
        return this.paymentSources;
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order as the Parcel constructor reads. Every field is written, set
        // or not, so that the reads stay in step: a null list is written as a null array, which
        // readArrayList gives back as null, and the Integers go through writeValue, which keeps
        // null apart from 0.
        dest.writeArray(toArray(this.transactionTypes));
        dest.writeValue(this.pastDays);
        dest.writeValue(this.pageSize);
        dest.writeValue(this.pageNumber);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.clerkId);
        dest.writeString(this.invoiceId);
        dest.writeArray(toArray(this.transactionStatuses));
        dest.writeArray(toArray(this.optionalFields));
        dest.writeString(this.transactionID);
        dest.writeString(this.transactionGuid);
        dest.writeString(this.customerName);
        dest.writeString(this.cardholderName);
        dest.writeString(this.customerEmail);
        dest.writeValue(this.authAmountInCents);
        dest.writeString(this.lastFourDigitsOfCard);
        dest.writeValue(this.invoiceAmountInCents);
        dest.writeString(this.transactionNote);
        dest.writeArray(toArray(this.cardTypes));
        dest.writeString(this.merchantInvoiceId);
        dest.writeString(this.transactedBy);
        dest.writeString(this.authCode);
        // To add a field, append a write here and a matching read at the end of the Parcel
        // constructor. Inserting one in the middle shifts every later read.
        dest.writeArray(toArray(this.paymentSources));
    }

    /**
     * Keeps null and empty apart on the wire. An empty list becomes a zero-length array and reads
     * back as an empty ArrayList, not null.
     */
    private static Object[] toArray(List<?> list) {
        return list == null ? null : list.toArray();
    }

    /**
     * One-line dump of every field. Lists print through List.toString in square brackets, and a
     * null prints as the word null.
     */
    @Override
    public String toString() {
        return "TransactionQuery{" +
                "transactionTypes=" + transactionTypes +
                ", pastDays=" + pastDays +
                ", pageSize=" + pageSize +
                ", pageNumber=" + pageNumber +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", clerkId='" + clerkId + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                ", transactionStatuses='" + transactionStatuses + '\'' +
                ", optionalFields='" + optionalFields + '\'' +
                ", transactionID'" + transactionID +
                "'" + ", transactionGUID='" + transactionGuid + '\'' +
                ", customerName='" + customerName + '\'' +
                ", cardholderName='" + cardholderName + '\'' +
                ", customerEmail='" + customerEmail + '\'' +
                ", authAmountInCents='" + authAmountInCents + '\'' +
                ", lastFourDigitsOfCard='" + lastFourDigitsOfCard + '\'' +
                ", invoiceAmountInCents='" + invoiceAmountInCents + '\'' +
                ", transactionNote='" + transactionNote + '\'' +
                ", cardTypes='" + cardTypes + '\'' +
                ", merchantInvoiceId='" + merchantInvoiceId + '\'' +
                ", transactedBy='" + transactedBy + '\'' +
                ", authCode='" + authCode + '\'' +
                ", paymentSources='" + paymentSources + '\'' +
                '}';
    }

    /**
     * Android's Parcelable support looks up this public static field by the name CREATOR to
     * rebuild objects, so it must keep that name and type. createFromParcel forwards to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<TransactionQuery> CREATOR = new Parcelable
            .Creator<TransactionQuery>() {
        public TransactionQuery createFromParcel(Parcel source) {
            return new TransactionQuery(source);
        }

        // Only allocates an array of the given size, every slot null.
        public TransactionQuery[] newArray(int size) {
            return new TransactionQuery[size];
        }
    };

    /**
     * Single constant. Values of this type travel in optionalFields and are parceled like the
     * other enum lists.
     */
    public enum OptionalTransactionHistoryField {
        TokenData
    }
}
