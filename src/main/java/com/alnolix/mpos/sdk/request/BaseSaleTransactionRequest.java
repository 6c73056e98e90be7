/*
 * Adds the sale data (amount, product list, transaction group ID and completed flag) on top of the
 * common request fields, and extends the parcel format with them. Sale subclasses pass their
 * transaction type up through one of the two constructors, and the twelve-argument one forwards
 * the shared fields to BaseTransactionRequest. The Parcel constructor reads the parent fields
 * first, then these four, in the same order writeToParcel writes them.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for sale transaction requests
 */
abstract class BaseSaleTransactionRequest extends BaseTransactionRequest {

    private final Amount amount;
    private final List<Product> products;
    private final String transactionGroupID;
    private final Boolean completed;


    BaseSaleTransactionRequest(
            TransactionType type,
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupId,
            String transactionNotes,
            String merchantInvoiceId,
            Boolean showNotesAndInvoiceOnReceipt,
            Boolean completed) {
        // Delegates with a null custom reference and leaves every other argument unchanged.
        this(type,
                amount,
                products,
                clerkID,
                gpsLongitude,
                gpsLatitude,
                transactionGroupId,
                transactionNotes,
                merchantInvoiceId,
                showNotesAndInvoiceOnReceipt,
                null,
                completed);

    }

    BaseSaleTransactionRequest(
            TransactionType type,
            Amount amount,
            List<Product> products,
            String clerkID,
            String gpsLongitude,
            String gpsLatitude,
            String transactionGroupId,
            String transactionNotes,
            String merchantInvoiceId,
            Boolean showNotesAndInvoiceOnReceipt,
            String customReference,
            Boolean completed) {
        super(type, clerkID, gpsLongitude, gpsLatitude, transactionNotes, merchantInvoiceId, showNotesAndInvoiceOnReceipt, customReference);

        this.amount = amount;
        this.products = products;
        this.transactionGroupID = transactionGroupId;
        this.completed = completed;
    }

    /**
     * Must read in exactly the order writeToParcel writes: parent fields through super(in), then
     * amount, products, group ID and the completed flag. Subclasses append their own fields after
     * these.
     */
    protected BaseSaleTransactionRequest(Parcel in) {
        super(in);
        amount = in.readParcelable(Amount.class.getClassLoader());
        products = in.createTypedArrayList(Product.CREATOR);
        transactionGroupID = in.readString();
        // Passing the Boolean class loader to readValue makes a completed flag written as null
        // come back as null rather than false.
        completed = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public Amount getAmount() {
        return amount;
    }

    public List<Product> getProducts() {
        return products;
    }

    public String getTransactionGroupID() {
        return transactionGroupID;
    }

    public Boolean isCompleted() {
        return completed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(amount, flags);
        // A null product list goes out as an empty list, so a request built with no products comes
        // back from the parcel with an empty list, not null.
        if (products == null)
            dest.writeTypedList(new ArrayList<Product>());
        else
            dest.writeTypedList(products);
        dest.writeString(transactionGroupID);
        dest.writeValue(completed);
    }
}
