package com.alnolix.mpos.sdk;

import android.util.Log;

import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.GetPendingTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.ReversePendingTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.CashRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CashSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthAdjustTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthCompleteTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthCompleteVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditBalanceInquiryTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditCardRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditForceSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditReauthTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditResaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleAdjustTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitBalanceInquiryTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitCardRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.DebitSaleVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionWithCardReaderRequest;
import com.alnolix.mpos.sdk.request.KeyedCreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCreditForceSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedTokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facade for transactions. Every process method forwards its request and callback unchanged to the
 * native layer.
 */
public class Payment {

    /**
     * Routes results for the transaction named by transactionId to the callback registered for
     * that id through registerCallback. If no callback is registered yet, the final result is
     * kept until one arrives.
     */
    final class CallbackRelay implements TransactionCallback {

        private final String transactionId;

        CallbackRelay(String transactionId) {
            this.transactionId = transactionId;
        }

        @Override
        public final void updateProgress(Integer responseCode, String extraMessage) {
            // Progress for an id with no registered callback is logged and dropped. Unlike done(),
            // nothing is saved for later.
            synchronized (callbacks) {
                if (callbacks.size() > 0 && callbacks.containsKey(transactionId) ) {
                    Log.i("SecureCardEntry", "Callback found");
                    callbacks.get(transactionId).updateProgress(responseCode, extraMessage);
                } else {
                    Log.i("SecureCardEntry", "No callback available to post progress message");
                }
            }
        }

        @Override
        public final void applicationSelection(List<ApplicationIdentifier> applications, ApplicationSelectionCallback callback) {

        }

        @Override
        public final void done(Integer responseCode, TransactionResponse response) {
            // Holding the callbacks lock makes the lookup, delivery and removal a single step with
            // respect to the put in registerCallback.
            synchronized (callbacks) {
                if (callbacks.size() > 0 && callbacks.containsKey(transactionId) ) {
                    Log.i("SecureCardEntry", "Callback found");

                    // The entry is removed right after delivery, so a registration receives done
                    // once. A second done for the same id goes to savedResponses.
                    callbacks.get(transactionId).done(responseCode, response);
                    callbacks.remove(transactionId);
                } else {
                    Log.i("SecureCardEntry", "No callback available to post response");
                    Log.i("SecureCardEntry", "Saving transaction response");
                    /*
                    Save the transaction response so it can be posted to the callback once it gets registered
                    through registerCallback().
                    */
                    synchronized (savedResponses) {
                        // Stored as a two-key map. registerCallback reads back the same two key
                        // names, so renaming a key on one side breaks replay of saved results.
                        HashMap<String, Object> savedResponse = new HashMap<>();
                        savedResponse.put("PAYMENT_RESPONSE_CODE", responseCode);
                        savedResponse.put("PAYMENT_RESPONSE", response);
                        // A later result for the same id replaces an earlier saved one. Only the
                        // last result is kept.
                        savedResponses.put(transactionId, savedResponse);
                    }
                }
            }
        }
    }

    /**
     * Maps a transaction id to the callback waiting on it. Access is synchronized on this map.
     */
    private final Map<String, TransactionCallback> callbacks = new HashMap<>();

    /**
     * Holds results that arrived before their callback, keyed by transaction id. Each value is the
     * map built in done().
     */
    private final Map<String, Object> savedResponses = new HashMap<>();

    /**
     * To process cash transaction.
     *
     * @param request: Cash Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCashTransaction(CashSaleTransactionRequest request, TransactionCallback callback) {
        // This callback goes straight to the native layer and is not stored in the callbacks map,
        // so CallbackRelay does not route its results.
        NativeHelper.processCashTransaction(request, callback);
    }

    /**
     * To process credit auth complete transaction
     * @param request: Credit Auth Complete Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditAuthCompleteTransaction(CreditAuthCompleteTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditAuthCompleteTransaction(request, callback);
    }

    /**
     * To process credit sale adjust transaction
     * @param request: Credit Sale Adjust Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditSaleAdjustTransaction(CreditSaleAdjustTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditSaleAdjustTransaction(request, callback);
    }

    /**
     * To process credit auth adjust transaction
     * @param request: Credit Auth Adjust Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditAuthAdjustTransaction(CreditAuthAdjustTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditAuthAdjustTransaction(request, callback);
    }

    /**
     * To process a transaction using a card reader.
     * @param request: Credit Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditSaleTransactionWithCardReader(CreditSaleTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditSaleTransactionWithCardReader(request, callback);
    }

    /**
     * To process a debit transaction using a card reader.
     * @param request: Debit Transaction Request
     * @param callback: Transaction Callback
     */
    public void processDebitSaleTransactionWithCardReader(DebitSaleTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processDebitSaleTransactionWithCardReader(request, callback);
    }

    /**
     * To process a credit auth transaction using a card reader
     * @param request: Credit Auth Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditAuthTransactionWithCardReader(CreditAuthTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processAuthTransactionWithCardReader(request, callback);
    }

    /**
     * To process a credit auth transaction without using a card reader.
     * @param request: Keyed Credit Auth Transaction Request
     * @param callback: Transaction Callback
     */
    public void processKeyedCreditAuthTransaction(KeyedCreditAuthTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processKeyedCreditAuthTransaction(request, callback);
    }

    /**
     * To process a keyed (non-EMV) transaction without card data.
     *
     * @param request: Keyed Transaction Request
     * @param callback: Transaction Callback
     */
    public void processKeyedTransaction(KeyedCardSaleTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processKeyedTransaction(request, callback);
    }

    /**
     * To process a keyed (non-EMV) transaction with card data.
     *
     * @param request: Keyed Transaction Request
     * @param callback: Transaction Callback
     */
    public void processKeyedTransactionWithCardReader(KeyedCardSaleTransactionWithCardReaderRequest request, TransactionCallback callback) {
        NativeHelper.processKeyedTransactionWithCardReader(request, callback);
    }

    /**
     * To process a credit refund transaction
     *
     * @param request: Credit Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditRefundTransaction(CreditRefundTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditRefundTransaction(request, callback);
    }

    /**
     * To process a cash refund transaction.
     *
     * @param request: Cash Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCashRefundTransaction(CashRefundTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCashRefundTransaction(request, callback);
    }

    /**
     * To process a void transaction.
     *
     * @param request: Void Transaction Request
     * @param callback: Transaction Callback
     */
    public void processVoidTransaction(VoidTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processVoidTransaction(request, callback);
    }

    /**
     * To process a credit balance inquiry transaction.
     *
     * @param request: Credit Balance Inquiry Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditBalanceInquiryWithCardReader(CreditBalanceInquiryTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditBalanceInquiryWithCardReader(request, callback);
    }

    /**
     * To process a debit balance inquiry transaction.
     * @param request: Debit Balance Inquiry Transaction Request
     * @param callback: Transaction Callback
     */
    public void processDebitBalanceInquiryWithCardReader(DebitBalanceInquiryTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processDebitBalanceInquiryWithCardReader(request, callback);
    }

    /**
     * To process a credit force capture transaction.
     *
     * @param request: Credit Force Sale Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditForceSaleTransactionWithCardReader(CreditForceSaleTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditForceTransactionWithCardReader(request, callback);
    }

    /**
     * To process a keyed credit force capture transaction.
     * @param request: keyed Credit Force Sale Transaction Request
     * @param callback: Transaction Callback
     */
    public void processKeyedCreditForceSaleTransaction(KeyedCreditForceSaleTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processKeyedCreditForceTransaction(request, callback);
    }

    /**
     * To process a credit authorization void transaction.
     *
     * @param request: Credit Auth Void Transaction Request
     * @param callback: Transaction Callback
     */
    @Deprecated
    public void processCreditAuthVoidTransaction(CreditAuthVoidTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditAuthVoidTransaction(request, callback);
    }

    /**
     * To process a credit authorization complete void transaction.
     *
     * @param request: Credit Auth Complete Void Transaction Request
     * @param callback: Transaction Callback
     */
    @Deprecated
    public void processCreditAuthCompleteVoidTransaction(CreditAuthCompleteVoidTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditAuthCompleteVoidTransaction(request, callback);
    }

    /**
     * To process a credit void transaction.
     *
     * @param request: Credit Sale Void Transaction Request
     * @param callback: Transaction Callback
     */
    @Deprecated
    public void processCreditVoidTransaction(CreditSaleVoidTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditVoidTransaction(request, callback);
    }

    /**
     * To process a debit void transaction.
     * @param request: DebitSaleVoidTransactionRequest
     * @param callback: Transaction Callback
     */
    @Deprecated
    public void processDebitVoidTransaction(DebitSaleVoidTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processDebitVoidTransaction(request, callback);
    }

    /**
     * To process a credit refund transaction.
     * @param request: Credit Card Refund Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditRefundWithCardReader(CreditCardRefundTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditRefundWithCardReader(request, callback);
    }

    /**
     * To process a debit refund transaction.
     * @param request: Debit Card Refund Transaction Request
     * @param callback: Transaction Callback
     */
    public void processDebitRefundWithCardReader(DebitCardRefundTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processDebitRefundWithCardReader(request, callback);
    }

    /**
     * To process enrollment of a token.
     * @param request: Token Enrollment Transaction Request
     * @param callback: Transaction Callback
     */
    public void processTokenEnrollmentWithCardReader(TokenEnrollmentTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processTokenEnrollmentWithCardReader(request, callback);
    }

    /**
     * To process enrollment of a manually keyed card.
     * @param request: Keyed Token Enrollment Transaction Request
     * @param callback: Transaction Callback
     */
    public void processKeyedTokenEnrollment(KeyedTokenEnrollmentTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processKeyedTokenEnrollment(request, callback);
    }

    /**
     * To check if there are pending transactions.
     *
     * @return          : true, if pending transactions exist.
     *                    false, if none exist.
     */
    public boolean hasPendingTransactions() {
        return NativeHelper.hasPendingTransactions();
    }

    /**
     * To reverse pending transactions for the default retry count of 10.
     *
     * @param callback  : Callback for reversal
     */
    public void reverseAllPendingTransactions(ReversePendingTransactionCallback callback) {
        // Uses a default of 10 reversal requests to the host.
        reverseAllPendingTransactions(10, callback);
    }

    /**
     * To reverse pending transactions.
     *
     * @param retryCount: Maximum number of reversal requests to a host
     * @param callback  : Callback for reversal
     */
    public void reverseAllPendingTransactions(int retryCount, ReversePendingTransactionCallback callback) {
        NativeHelper.reverseAllPendingTransactions(retryCount, callback);
    }

    /**
     * To abort the payment transaction in progress.
     */
    public void abortTransaction() {
        NativeHelper.abortTransaction();
    }

    /**
     * To get a transaction reference in case of pending signatures on receipts.
     *
     * @return          : String
     */
    public String getReferenceForTransactionWithPendingSignature() {
        return NativeHelper.getReferenceForTransactionWithPendingSignature();
    }

    /**
     * To accept the pending transaction reference in case the pending signature is captured elsewhere.
     *
     * @param reference : String
     */
    public void signatureCapturedElseWhere(String reference) {
        NativeHelper.signatureCapturedElseWhere(reference);
    }

    /**
     * To ignore the pending transaction reference.
     *
     * @param reference : String
     */
    public void ignorePendingTransaction(String reference) {
        NativeHelper.ignorePendingTransaction(reference);
    }

    /**
     * To get a list of pending transactions.
     *
     */
    public void getPendingTransactions(GetPendingTransactionsCallback callback) {
        NativeHelper.getPendingTransactions(callback);
    }

    /**
     * To ignore pending reversals before the next transaction.
     *
     */
    public void ignorePendingReversalsBeforeNextTransaction() {
        NativeHelper.ignorePendingReversalsBeforeNextTransaction();
    }

    /**
     * To process a token sale transaction.
     * @param request: Token Sale Transaction Request
     * @param callback: Transaction Callback
     */
    public void processTokenSaleTransaction(TokenSaleTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processTokenSaleTransaction(request, callback);
    }

    /**
     * To process a credit resale transaction.
     * @param request: Credit Resale Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditResaleTransaction(CreditResaleTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditResaleTransaction(request, callback);
    }

    /**
     * To process a credit reauth transaction.
     * @param request: Credit Reauth Transaction Request
     * @param callback: Transaction Callback
     */
    public void processCreditReauthTransaction(CreditReauthTransactionRequest request, TransactionCallback callback) {
        NativeHelper.processCreditReauthTransaction(request, callback);
    }

    /**
     * Registers the callback for uniqueId. If that id's result already arrived, it is delivered at
     * once and both entries are removed, so each saved result reaches a callback once.
     */
    final void registerCallback(String uniqueId, TransactionCallback callback) {
        // The callbacks lock is held throughout and taken before the savedResponses lock, in the
        // same order as done(), so a result arriving meanwhile is either delivered or saved.
        synchronized (callbacks) {
            Log.i("SecureCardEntry", "Saving callback");
            callbacks.put(uniqueId, callback);
            if(savedResponses.containsKey(uniqueId)) {
                Log.i("SecureCardEntry", "Saved response found");
                Log.i("SecureCardEntry", "Posting saved response");
                synchronized (savedResponses) {
                    HashMap<String, Object> response = (HashMap<String, Object>) savedResponses.get(uniqueId);
                    // The saved entry holds an Integer code and a TransactionResponse under the
                    // keys written in done(). These casts depend on that shape.
                    callbacks.get(uniqueId).done((Integer) response.get("PAYMENT_RESPONSE_CODE"), (TransactionResponse) response.get("PAYMENT_RESPONSE"));
                    callbacks.remove(uniqueId);
                    // Removed after delivery, so a later registration with the same id gets no
                    // stale result.
                    savedResponses.remove(uniqueId);
                }
            } else {
                Log.i("SecureCardEntry", "No saved response found");
            }
        }
    }
}
