package com.alnolix.mpos.sdk;

import com.alnolix.mpos.sdk.callbacks.AcceptTermsAndConditionsCallback;
import com.alnolix.mpos.sdk.callbacks.ChangePasswordCallback;
import com.alnolix.mpos.sdk.callbacks.EmailReceiptCallback;
import com.alnolix.mpos.sdk.callbacks.ForgotPasswordCallback;
import com.alnolix.mpos.sdk.callbacks.GetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetInvoiceHistoryCallback;
import com.alnolix.mpos.sdk.callbacks.GetProcessorInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionDetailsCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionHistoryCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.RefreshUserSessionCallback;
import com.alnolix.mpos.sdk.callbacks.SetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.SetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.SetUserEmailCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.data.EmailReceiptInfo;
import com.alnolix.mpos.sdk.data.SecurityQuestion;
import com.alnolix.mpos.sdk.data.TransactionQuery;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.utils.InputParameterValidation;
import com.alnolix.mpos.sdk.utils.Runner;

import java.util.List;

/**
 * Handles security, authentication and recordkeeping in Mobile POS
 */
public class User {

    //region Public Methods

    /**
     * Allows the user to login to the Mobile POS SDK.
     *
     * @param username the user's username
     * @param password the user's password
     * @param callback a callback fired with the result of this operation
     */
    public void login(final String username, final String password, final LoginCallback callback) {
        // login is queued on the Runner like the StoreAndForward calls, but nothing is
        // null-checked first. Null credentials or a null callback are handed to the native layer
        // as they are.
        Runner.getInstance().run(new Runnable() {
            @Override
            public void run() {
                NativeHelper.loginWithUserCredentials(username, password, callback);
            }
        });
    }

    /**
     * Allows the user to refresh the current session.
     * @param callback a callback fired with the result of this operation
     */
    public void refreshUserSession(RefreshUserSessionCallback callback) {
        // This and the following methods call NativeHelper directly from the calling thread rather
        // than through the Runner. They pass every argument on without null checks.
        NativeHelper.refreshUserSession(callback);
    }

    /**
     * Logs out the current user.
     *
     * @param callback a callback fired with the result of this operation
     */
    public void logOff(LogoffCallback callback) {
        NativeHelper.logOff(callback);
    }

    /**
     * Retrieves user's security questions from the Mobile POS SDK.
     *
     * @param callback a callback fired with the result of this operation
     */
    public void getSecurityQuestions(GetSecurityQuestionsCallback callback) {
        NativeHelper.getSecurityQuestions(callback);
    }

    /**
     * Sets user's security questions.
     *
     * @param securityQuestions the securityQuestions to set
     * @param callback          a callback fired with the result of this operation
     */
    public void setSecurityQuestions(List<SecurityQuestion> securityQuestions, SetSecurityQuestionsCallback callback) {
        // The list is handed over as given. An empty or null list is not rejected here.
        NativeHelper.setSecurityQuestions(securityQuestions, callback);
    }

    /**
     * Sets user's email.
     *
     * @param email    the new email of the user
     * @param callback a callback fired with the result of this operation
     */
    public void setUserEmail(String email, SetUserEmailCallback callback) {
        NativeHelper.setUserEmail(email, callback);
    }

    /**
     * Sets user's new password.
     *
     * @param currentPassword the user's current password
     * @param newPassword     the user's new password
     * @param callback        a callback fired with the result of this operation
     */
    public void changePassword(String currentPassword, String newPassword, ChangePasswordCallback callback) {
        // Both passwords go to the native layer unchanged. No comparison between current and new
        // password is made here.
        NativeHelper.changePassword(currentPassword, newPassword, callback);
    }

    /**
     * Handles a forgotten password for the given user.
     *
     * @param username the user's username
     * @param callback a callback fired with the result of this operation
     */
    public void forgotPassword(String username, ForgotPasswordCallback callback) {
        NativeHelper.forgotPassword(username, callback);
    }

    /**
     * Sends an email with a receipt to the specified email address.
     *
     * @param customerEmail        the customer's email
     * @param transactionReference The unique reference of requested previous transaction.
     * @param callback             a callback fired with the result of this operation
     */
    public void sendEmailReceipt(String customerEmail, String transactionReference, EmailReceiptCallback callback) {
        // The receipt is addressed by the transaction reference, not by a client transaction ID as
        // in StoreAndForward.
        NativeHelper.sendEmailReceipt(customerEmail, transactionReference, callback);
    }

    /**
     * Allows the user to set email receipt info
     *
     * @param emailReceiptInfo the email receipt info to set.
     * @param callback         a callback fired with the result of this operation.
     */
    public void setEmailReceiptInfo(EmailReceiptInfo emailReceiptInfo, SetEmailReceiptInfoCallback callback) {
        NativeHelper.setEmailReceiptInfo(emailReceiptInfo, callback);
    }

    /**
     * Retrieves email receipt info.
     *
     * @param callback a callback fired with the result of this operation
     */
    public void getEmailReceiptInfo(GetEmailReceiptInfoCallback callback) {
        NativeHelper.getEmailReceiptInfo(callback);
    }

    /**
     * Uploads a transaction's signature.
     *
     * @param transactionReference the unique reference of the transaction to upload
     * @param signature            image for electronic signature capture of the transaction to upload
     * @param callback             a callback fired with the result of this operation
     */
    public void uploadSignature(String transactionReference, String signature, UploadSignatureCallback callback) {
        // A signature for an online transaction is sent through this separate call.
        // updateTransaction, unlike updateStoredTransaction, takes no signature argument.
        NativeHelper.uploadSignature(transactionReference, signature, callback);
    }

    /**
     * Updates a transaction's details.
     *
     * @param transactionReference    the unique reference of the transaction to update
     * @param cardholderInfo          the cardholder information
     * @param transactionNote         (optional if not needed)
     * @param displayNotesAndInvoice  (optional if not needed)
     * @param isCompleted             flag indicating that update is the final request for a transaction
     *                                       (optional if not needed)
     * @param callback                a callback fired with the result of this operation
     */
    public void updateTransaction(String transactionReference, CardholderInfo cardholderInfo, String transactionNote, boolean displayNotesAndInvoice, boolean isCompleted, UpdateTransactionCallback callback) {
        // The note and display flags travel together with cardholderInfo in one native call. The
        // two booleans are primitives and are always sent.
        NativeHelper.updateTransaction(transactionReference, cardholderInfo, transactionNote, displayNotesAndInvoice, isCompleted, callback);
    }

    /**
     * Retrieves a list of transaction history for the current user.
     *
     * @param query the transaction query parameters
     * @param callback a callback fired with the result of this operation
     */
    public void getTransactionHistory(TransactionQuery query, GetTransactionHistoryCallback callback) {
        // The public name says history but the native entry point is getTransactions. Both take
        // the same TransactionQuery.
        NativeHelper.getTransactions(query, callback);
    }

    /**
     * Retrieves transaction details.
     *
     * @param transactionReference the reference of the requested transaction
     * @param callback             a callback fired with the result of this operation
     */
    public void getTransactionDetails(String transactionReference, GetTransactionDetailsCallback callback) {
        NativeHelper.getTransactionDetails(transactionReference, callback);
    }

    /**
     * Retrieves invoice history for the current user.
     *
     * @param query the transaction query parameters
     * @param callback a callback fired with the result of this operation
     */
    public void getInvoiceHistory(TransactionQuery query, GetInvoiceHistoryCallback callback) {
        // Invoice history is filtered with the same TransactionQuery type as transaction history.
        NativeHelper.getInvoiceHistory(query, callback);
    }

    /**
     * Accepts the terms and conditions for the current user.
     *
     * @param callback a callback fired with the result of this operation
     */
    public void acceptTermsAndConditions(AcceptTermsAndConditionsCallback callback) {
        NativeHelper.acceptTermsAndConditions(callback);
    }

    /**
     * Retrieves processor info for the current user.
     *
     * @param callback a callback fired with the result of this operation
     * @throws IllegalArgumentException if param is null
     */
    public void getProcessorInfo(GetProcessorInfoCallback callback) throws IllegalArgumentException {
        // This is the only method in User that validates an argument. A null callback fails here
        // with IllegalArgumentException before the native call is made.
        InputParameterValidation.requiresNonNull(callback, "GetProcessorInfoCallback cannot be null");

        // Like the other User methods except login, this runs on the calling thread rather than
        // through the Runner.
        NativeHelper.getProcessorInfo(callback);
    }
    //endregion

}
