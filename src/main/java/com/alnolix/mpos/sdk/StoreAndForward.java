package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.DeleteStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.LoginOfflineCallback;
import com.alnolix.mpos.sdk.callbacks.StoreReceiptForStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.StoreAndForwardCashSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardKeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardVoidTransactionRequest;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.alnolix.mpos.sdk.utils.Runner;

/**
 * Handles transactions that are stored on the device for later upload.
 */
public class StoreAndForward {
    //region Public Methods

    /**
     * Allows the user to login to the Mobile POS SDK in offline mode.
     *
     * @param username the user's username
     * @param password the user's password
     * @param callback a callback fired with the result of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void loginOffline(final String username, final String password, final LoginOfflineCallback callback) throws IllegalArgumentException {
        // Every argument is checked on the calling thread before any work is queued. A null
        // therefore reaches the caller as an IllegalArgumentException, and the callback is never
        // invoked for it.
        InputParameterValidation.requiresNonNull(username, "username cannot be null");
        InputParameterValidation.requiresNonNull(password, "password cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        // The native call is wrapped in a Runnable and handed to the shared Runner. Its result is
        // reported only through the callback, never through a return value.
        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // The parameters are declared final so this anonymous Runnable can capture them.
                NativeHelper.loginOffline(username, password, callback);
            }
        });
    }

    /**
     * Processes a store and forward credit sale transaction with an attached card reader.
     *
     * @param transactionRequest a credit sale StoreAndForwardCreditSaleTransactionRequest object.
     * @param callback           the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void processStoreAndForwardCreditSaleTransactionWithCardReader(final StoreAndForwardCreditSaleTransactionRequest transactionRequest, final TransactionCallback callback) throws IllegalArgumentException {
        // Only null is rejected here. The request's fields are passed to the native layer as they
        // are.
        InputParameterValidation.requiresNonNull(transactionRequest, "transaction request cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.processStoreAndForwardCreditSaleTransactionWithCardReader(transactionRequest, callback);
            }
        });
    }

    /**
     * Processes a store and forward credit authorization transaction with an attached card reader.
     *
     * @param transactionRequest a credit authorization StoreAndForwardCreditAuthTransactionRequest object.
     * @param callback           the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void processStoreAndForwardCreditAuthTransactionWithCardReader(final StoreAndForwardCreditAuthTransactionRequest transactionRequest, final TransactionCallback callback) throws IllegalArgumentException {
        // This is the same pattern as the credit sale: the request and callback are null-checked
        // here, then both are captured by the Runnable.
        InputParameterValidation.requiresNonNull(transactionRequest, "transaction request cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.processStoreAndForwardCreditAuthTransactionWithCardReader(transactionRequest, callback);
            }
        });
    }

    /**
     * Processes a store and forward keyed card transaction.
     *
     * @param transactionRequest a keyed card sale StoreAndForwardKeyedCardSaleTransactionRequest object.
     * @param callback           the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void processKeyedStoreAndForwardTransactionWithCardReader(StoreAndForwardKeyedCardSaleTransactionRequest transactionRequest, final TransactionCallback callback) throws IllegalArgumentException {
        // transactionRequest is not declared final but is captured by the Runnable below. It must
        // stay effectively final, because assigning to it anywhere in this method would stop the
        // class compiling.
        InputParameterValidation.requiresNonNull(transactionRequest, "transaction request cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.processKeyedStoreAndForwardTransactionWithCardReader(transactionRequest, callback);
            }
        });
    }


    /**
     * Processes a store and forward cash sale transaction.
     *
     * @param transactionRequest a cash sale StoreAndForwardCashSaleTransactionRequest object.
     * @param callback           the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void processStoreAndForwardCashTransaction(StoreAndForwardCashSaleTransactionRequest transactionRequest, final TransactionCallback callback) throws IllegalArgumentException {
        // Like the keyed variant, transactionRequest relies on being effectively final to be
        // captured by the Runnable.
        InputParameterValidation.requiresNonNull(transactionRequest, "transaction request cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.processStoreAndForwardCashTransaction(transactionRequest, callback);
            }
        });
    }

    /**
     * Uploads an offline store and forward transaction by clientTransactionID.
     *
     * @param clientTransactionID client transaction ID generated for a stored transaction with calls to ProcessStoreAndForward___ method
     * @param callback            the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void uploadStoredTransaction(String clientTransactionID, TransactionCallback callback) throws IllegalArgumentException {
        // The ID is checked only for null. An empty string is passed through to the native upload
        // unchanged.
        InputParameterValidation.requiresNonNull(clientTransactionID, "stored client transaction ID cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.uploadStoredTransaction(clientTransactionID, callback);
            }
        });
    }

    /**
     * Voids a previously stored transaction.
     *
     * @param transaction the transaction parameters
     * @param callback    the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void processVoidStoredTransaction(StoreAndForwardVoidTransactionRequest transaction, final TransactionCallback callback) throws IllegalArgumentException {
        // transaction and the captured callback must not be reassigned in this method, or the
        // anonymous Runnable can no longer capture them.
        InputParameterValidation.requiresNonNull(transaction, "transaction request cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.processVoidStoredTransaction(transaction, callback);
            }
        });
    }

    /**
     * Gets a stored transaction using the specified client transaction ID.
     *
     * @param clientTransactionID client transaction ID string that represents a previously stored transaction
     * @param callback results of this operation.
     * @throws IllegalArgumentException if method parameters are null.
     */
    public void getStoredTransactionWithClientTransactionID(String clientTransactionID, final GetStoredTransactionCallback callback) throws IllegalArgumentException {
        // The lookup is by the client transaction ID, not by a server transaction reference. Only
        // null is rejected before the native call.
        InputParameterValidation.requiresNonNull(clientTransactionID, "stored client transaction ID cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.getStoredTransactionWithClientTransactionID(clientTransactionID, callback);
            }
        });
    }

    /**
     * Gets all store and forward transactions.
     *
     * @param includeDeclines fetch only approved or approved and declined transactions.
     * @param callback results of this operation
     *
     * @throws IllegalArgumentException if callback is null.
     */
    public void getStoredTransactions(boolean includeDeclines, final GetStoredTransactionsCallback callback) throws IllegalArgumentException{
        // includeDeclines is a primitive and cannot be null, so only the callback needs checking.
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.getStoredTransactions(includeDeclines, callback);
            }
        });
    }

    /**
     * Updates the details of the specified stored transaction.
     * <p>
     * Adds notes or a signature image, or sets the transaction to complete.
     * </p>
     *
     * @param clientTransactionID     ID of the stored transaction to update
     * @param cardHolderInfo          (optional)
     * @param transactionNote         notes to include (optional)
     * @param displayNotesAndInvoice whether notes and invoice are displayed (optional)
     * @param isCompleted            flag indicating that update is the final request for a transaction (optional)
     * @param storageSignature  image for electronic signature capture (optional)
     * @param callback the callback to handle the results of this operation
     *
     * @throws IllegalArgumentException             if clientTransactionID or callback is null.
     */
    public void updateStoredTransaction(final String clientTransactionID, final CardholderInfo cardHolderInfo, final String transactionNote, final boolean displayNotesAndInvoice, final boolean isCompleted, final String storageSignature, final UpdateTransactionCallback callback) throws IllegalArgumentException {
        // Only the ID and callback are required. cardHolderInfo, transactionNote and
        // storageSignature may be null and are forwarded as given, which matches their optional
        // status.
        InputParameterValidation.requiresNonNull(clientTransactionID, "client transaction ID cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                // Both boolean flags are primitives and are always sent, so a caller cannot leave
                // them unset.
                NativeHelper.updateStoredTransaction(clientTransactionID, cardHolderInfo, transactionNote, displayNotesAndInvoice, isCompleted, storageSignature, callback);
            }
        });
    }

    /**
     * Used to determine if StoreAndForward is enabled
     */
    public boolean isEnabled() {
        // Unlike every other method here, this skips the Runner. It runs on the calling thread and
        // returns its answer directly instead of through a callback.
        return NativeHelper.isStoreAndForwardEnabled();
    }

    /**
     * Delete a store and forward transaction from offline cache.
     *
     * @param clientTransactionID Unique clientTransactionID of the transaction generated by the SDK for a stored transaction with calls to ProcessStoreAndForward___ methods
     * @param callback            the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void deleteStoredTransactionWithClientTransactionID(String clientTransactionID, DeleteStoredTransactionCallback callback) throws IllegalArgumentException {
        // Deletion is keyed by the same client transaction ID the ProcessStoreAndForward methods
        // generate. Only null is rejected here.
        InputParameterValidation.requiresNonNull(clientTransactionID, "client transaction ID cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.deleteStoredTransactionWithClientTransactionID(clientTransactionID, callback);
            }
        });
    }

    /**
     * Attach an email receipt to a stored and forward transaction.
     *
     * @param clientTransactionID clientTransactionID generated for a stored transaction with calls to ProcessStoreAndForward___ methods
     * @param receiptEmail the email address
     * @param callback the callback to handle the results of this operation
     * @throws IllegalArgumentException             if method parameters are null.
     */
    public void storeReceiptForStoredTransaction(String clientTransactionID, String receiptEmail, StoreReceiptForStoredTransactionCallback callback) throws IllegalArgumentException {
        // The email address is checked only for null. Its format is not validated in this method.
        InputParameterValidation.requiresNonNull(clientTransactionID, "client transaction ID cannot be null");
        InputParameterValidation.requiresNonNull(receiptEmail, "email address cannot be null");
        InputParameterValidation.requiresNonNull(callback, "callback cannot be null");

        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.storeReceiptForStoredTransaction(clientTransactionID, receiptEmail, callback);
            }
        });
    }
    //endregion

}
