/*
 * Stand-in for the SDK's native core (library roamEmvSdkNative, not available): the card-reader
 * driver and the payment gateway behind the SDK's facades. It is plain: every call answers once,
 * on the main looper, with a result built from the request's own values, and it keeps only what a
 * later call must find (the transactions it approved, the offline transactions it stored, the
 * tokens it issued, the transactions pending, whether the reader was set up). Its only checks: a
 * login without a user name (4997) or password (4996), a card to be read at the reader with no
 * reader connected (6001) or no card presented (6002: the reader times out), and a sale whose
 * total is not positive (4990); an id it never gave answers 2400, and a sale, authorization or
 * refund by a card whose expiry date (MMYY) has passed is declined. The history answers the kept
 * transactions that meet its query's criteria, the page asked for. After loseNextAnswer, the
 * answer of the next transaction it approves is lost, as with a gateway that does not reply: the
 * caller gets 4901 and the transaction is pending until reverseAllPendingTransactions reverses it
 * (it then leaves the history too). The reader's side (the card presented and its balance,
 * battery, firmware offered, the readers in reach) comes from
 * com.roam.roamreaderunifiedapi.StandInReader. A firmware update downloads the offered image
 * through the SDK's HTTP delegate into the files directory's firmwares folder.
 */
package com.alnolix.mpos.sdk.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnolix.mpos.sdk.callbacks.AcceptTermsAndConditionsCallback;
import com.alnolix.mpos.sdk.callbacks.ChangePasswordCallback;
import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureBeepCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureIdleShutdownTimeoutCallback;
import com.alnolix.mpos.sdk.callbacks.DeleteStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.EmailReceiptCallback;
import com.alnolix.mpos.sdk.callbacks.ForgotPasswordCallback;
import com.alnolix.mpos.sdk.callbacks.GetBatteryLevelCallback;
import com.alnolix.mpos.sdk.callbacks.GetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetInvoiceHistoryCallback;
import com.alnolix.mpos.sdk.callbacks.GetPendingTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetProcessorInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetSerialNumberCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionDetailsCallback;
import com.alnolix.mpos.sdk.callbacks.GetTransactionHistoryCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LoginOfflineCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.PingCallback;
import com.alnolix.mpos.sdk.callbacks.ReadMagneticCardDataCallback;
import com.alnolix.mpos.sdk.callbacks.RefreshUserSessionCallback;
import com.alnolix.mpos.sdk.callbacks.ReversePendingTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.SetEmailReceiptInfoCallback;
import com.alnolix.mpos.sdk.callbacks.SetSecurityQuestionsCallback;
import com.alnolix.mpos.sdk.callbacks.SetUserEmailCallback;
import com.alnolix.mpos.sdk.callbacks.StoreReceiptForStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.callbacks.WaitForCardRemovalCallback;
import com.alnolix.mpos.sdk.constants.AVSResponse;
import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.data.EmailReceiptInfo;
import com.alnolix.mpos.sdk.data.FirmwareInfo;
import com.alnolix.mpos.sdk.data.PendingTransaction;
import com.alnolix.mpos.sdk.data.ProcessorInfo;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.SecurityQuestion;
import com.alnolix.mpos.sdk.data.StoredTransactionSummary;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;
import com.alnolix.mpos.sdk.data.TokenResponseParameters;
import com.alnolix.mpos.sdk.data.TransactionHistorySummary;
import com.alnolix.mpos.sdk.data.TransactionQuery;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.alnolix.mpos.sdk.request.BaseTransactionRequest;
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
import com.alnolix.mpos.sdk.request.SCECreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.SCETransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCashSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardKeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.alnolix.mpos.sdk.utils.NativeDelegateImpl;
import com.alnolix.mpos.sdk.utils.URLConnectionImpl;
import com.roam.roamreaderunifiedapi.StandInReader;
import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandlerWithAudioJackDetection;
import com.roam.roamreaderunifiedapi.callback.ReleaseHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class NativeHelper {

    /** A transaction the gateway approved, with what later calls look up. */
    private static final class Approved {
        final BaseTransactionRequest request;
        final TransactionResponse response;
        final Card card;
        final UCIFormat uciFormat;
        final String originalTransactionId;
        String note;

        Approved(BaseTransactionRequest request, TransactionResponse response, Card card, UCIFormat uciFormat, String originalTransactionId) {
            this.request = request;
            this.response = response;
            this.card = card;
            this.uciFormat = uciFormat;
            this.originalTransactionId = originalTransactionId;
            this.note = request.getTransactionNotes();
        }
    }

    /** An offline transaction, kept by its client transaction id until upload, void or delete. */
    private static final class Stored {
        final BaseTransactionRequest request;
        final Amount amount;
        final List<Product> products;
        final String groupId;
        final Card card;
        final UCIFormat uciFormat;
        String note;
        Boolean displayNotesAndInvoice;
        Boolean completed;
        String signature;
        CardholderInfo cardholderInfo;

        Stored(BaseTransactionRequest request, Amount amount, List<Product> products, String groupId, Boolean completed, Card card, UCIFormat uciFormat) {
            this.request = request;
            this.amount = amount;
            this.products = products;
            this.groupId = groupId;
            this.card = card;
            this.uciFormat = uciFormat;
            this.note = request.getTransactionNotes();
            this.displayNotesAndInvoice = request.getShowNotesAndInvoiceOnReceipt();
            this.completed = completed;
        }
    }

    /** What a transaction answers, computed on the main looper when its turn comes. */
    private interface Answer {
        void answer(TransactionCallback callback);
    }

    /** The transaction not yet answered; abortTransaction marks it. */
    private static final class Call {
        volatile boolean aborted;
    }

    private static String baseUrl;
    private static String apiKey;
    private static String clientVersion;
    private static NativeDelegateImpl nativeDelegate;
    private static URLConnectionImpl mcmRequestDelegate;

    private static List<DeviceType> deviceTypes;
    private static DeviceType deviceType;
    private static Device device;
    private static DeviceStatusHandlerWithAudioJackDetection statusHandler;
    private static boolean setupDone;
    private static Handler searchHandler;
    private static Runnable searchEnd;

    private static Call current;
    private static int sequenceNumber;
    private static final Map<String, Approved> transactions = new LinkedHashMap<>();
    private static final Map<String, Stored> storedTransactions = new LinkedHashMap<>();
    private static final Map<String, Card> tokens = new HashMap<>();
    /** The approved transactions whose answer was lost, by transaction id. */
    private static final List<String> pending = new ArrayList<>();
    private static boolean loseNextAnswer;
    private static List<SecurityQuestion> securityQuestions = new ArrayList<>();
    private static EmailReceiptInfo emailReceiptInfo;

    private NativeHelper() {
    }

    // region Answers

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void transact(final TransactionCallback callback, final Answer answer) {
        final Call call = new Call();
        synchronized (NativeHelper.class) {
            current = call;
        }
        post(() -> {
            synchronized (NativeHelper.class) {
                if (current == call) {
                    current = null;
                }
            }
            if (call.aborted) {
                callback.done(4945, null);
            } else {
                answer.answer(callback);
            }
        });
    }

    private static boolean positive(Amount amount) {
        return amount != null && amount.getTotal() != null && amount.getTotal() > 0;
    }

    private static String authCode(BaseTransactionRequest request) {
        return request.getClientTransactionId().substring(0, 6).toUpperCase(Locale.US);
    }

    private static CardType cardType(String number) {
        if (number == null || number.isEmpty()) {
            return CardType.Unknown;
        } else if (number.startsWith("4")) {
            return CardType.Visa;
        } else if (number.startsWith("34") || number.startsWith("37")) {
            return CardType.Amex;
        } else if (number.startsWith("5") || number.startsWith("2")) {
            return CardType.MasterCard;
        } else if (number.startsWith("6")) {
            return CardType.Discover;
        }
        return CardType.Unknown;
    }

    /**
     * The response of an approved request.
     *
     * @param groupId          the sale's transaction group, null for a new group
     * @param authCode         null for an offline transaction
     * @param stored           an offline transaction: no transaction id yet
     * @param availableBalance set for balance inquiries, which authorize no amount
     */
    private static TransactionResponse response(BaseTransactionRequest request, Amount amount, String groupId, Card card, UCIFormat uciFormat,
                                                String authCode, boolean stored, Integer availableBalance, TokenResponseParameters token) {
        return response(request, amount, groupId, card, uciFormat, authCode, stored, availableBalance, token, TransactionResponseCode.Approved);
    }

    /** The response of a request approved or declined (which authorizes no amount). */
    private static TransactionResponse response(BaseTransactionRequest request, Amount amount, String groupId, Card card, UCIFormat uciFormat,
                                                String authCode, boolean stored, Integer availableBalance, TokenResponseParameters token,
                                                TransactionResponseCode code) {
        String transactionId = stored ? null : UUID.randomUUID().toString();
        POSEntryMode entryMode = card.getPOSEntryMode() == null ? POSEntryMode.Keyed : card.getPOSEntryMode();
        CardVerificationMethod method = entryMode == POSEntryMode.Chip ? CardVerificationMethod.Pin
                : entryMode == POSEntryMode.Swipe || entryMode == POSEntryMode.Contactless ? CardVerificationMethod.Signature
                : CardVerificationMethod.None;
        String number = card.getCardNumber();
        String redacted = number == null ? null : "XXXX" + number.substring(Math.max(0, number.length() - 4));
        sequenceNumber++;
        return new TransactionResponse(availableBalance == null && amount != null && code == TransactionResponseCode.Approved ? amount.getTotal() : null,
                authCode, transactionId, request.getMerchantInvoiceId(), groupId == null ? transactionId : groupId,
                request.getClientTransactionId(), request.getClerkID(), String.valueOf(sequenceNumber), entryMode, method,
                redacted, card.getCardExpirationDate(), availableBalance, amount, token, UUID.randomUUID().toString(),
                code, cardType(number), null, AVSResponse.Unknown,
                uciFormat == null ? UCIFormat.Unknown : uciFormat, null);
    }

    /** Keeps an approved transaction and answers it; its answer lost (loseNextAnswer), it answers 4901 and is pending. */
    private static void keep(TransactionCallback callback, Approved approved) {
        String transactionId = approved.response.getTransactionId();
        transactions.put(transactionId, approved);
        if (loseNextAnswer) {
            loseNextAnswer = false;
            pending.add(transactionId);
            callback.done(4901, null);
        } else {
            callback.done(0, approved.response);
        }
    }

    /**
     * Approves the request and keeps it; no card from the reader answers why (noCard), a sale whose
     * total is not positive 4990, and a card whose expiry date has passed is declined.
     */
    private static void approve(final BaseTransactionRequest request, final Amount amount, final String groupId, final Card card,
                                final UCIFormat uciFormat, final String authCode, final boolean sale, TransactionCallback callback) {
        transact(callback, cb -> {
            if (card == null) {
                cb.done(noCard(), null);
            } else if (sale && !positive(amount)) {
                cb.done(4990, null);
            } else if (expired(card)) {
                cb.done(0, response(request, amount, groupId, card, uciFormat, null, false, null, null, TransactionResponseCode.Declined));
            } else {
                keep(cb, new Approved(request, response(request, amount, groupId, card, uciFormat, authCode, false, null, null), card, uciFormat, null));
            }
        });
    }

    /** The card's expiry date (MMYY) is before this month; a card without one has not expired. */
    private static boolean expired(Card card) {
        String date = card.getCardExpirationDate();
        return date != null && date.length() == 4 && (date.substring(2) + date.substring(0, 2)).compareTo(utc("yyMM", 0)) < 0;
    }

    /** The time millisAgo before now, in UTC, in the pattern's form. */
    private static String utc(String pattern, long millisAgo) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - millisAgo));
    }

    private static void sale(BaseTransactionRequest request, Amount amount, String groupId, Card card, UCIFormat uciFormat, TransactionCallback callback) {
        approve(request, amount, groupId, card, uciFormat, authCode(request), true, callback);
    }

    /** A transaction on an approved one, in its group; the amount, if null, is the original's. */
    private static void followUp(final BaseTransactionRequest request, final String originalTransactionId, final Amount amount, TransactionCallback callback) {
        transact(callback, cb -> {
            Approved original = transactions.get(originalTransactionId);
            if (original == null) {
                cb.done(2400, null);
                return;
            }
            Amount used = amount == null ? original.response.getSubmittedAmount() : amount;
            keep(cb, new Approved(request, response(request, used, original.response.getTransactionGroupId(), original.card, original.uciFormat, authCode(request), false, null, null),
                    original.card, original.uciFormat, originalTransactionId));
        });
    }

    private static Card cash() {
        return new Card(null, null, null, null, POSEntryMode.Cash);
    }

    /** The card presented at a connected reader, read the way the reader type allows; null without either (noCard). */
    private static Card readerCard(POSEntryMode entryMode) {
        return !connected() || StandInReader.getCardNumber() == null ? null
                : new Card(StandInReader.getCardNumber(), StandInReader.getCardExpirationDate(), null, null, entryMode);
    }

    /** Why the reader gave no card: 6001 (Payment Device Not Available), else 6002 (Payment Device Timeouts: none presented). */
    private static int noCard() {
        return connected() ? 6002 : 6001;
    }

    /** A reader is connected: since the device manager was initialized, one is selected or the audio jack found one. */
    private static boolean connected() {
        return statusHandler != null && (device != null || deviceTypes != null);
    }

    private static Card readerCard() {
        return readerCard(allowedPOSEntryModes().contains(POSEntryMode.Chip) ? POSEntryMode.Chip : POSEntryMode.Swipe);
    }

    private static Card orReaderCard(Card card) {
        return card == null ? readerCard() : card;
    }

    private static TransactionHistorySummary summary(Approved approved) {
        TransactionResponse response = approved.response;
        BaseTransactionRequest request = approved.request;
        return new TransactionHistorySummary(request.getType(), response.getPosEntryMode(), response.getTransactionResponseCode(), null, response.getCardType(),
                response.getSubmittedAmount(), response.getAuthorizedAmount(), request.getClerkID(), response.getInvoiceId(), request.getMerchantInvoiceId(),
                response.getTransactionId(), response.getClientTransactionId(), approved.originalTransactionId, response.getClerkDisplay(),
                response.getRedactedCardNumber(), approved.note, request.getCreatedTime(), "UTC", request.getCreatedTime(), "UTC",
                request.getCreatedTime(), "UTC", response.getTokenResponseParameters(), response.getTransactionGUID(), null);
    }

    private static StoredTransactionSummary summary(Stored stored) {
        BaseTransactionRequest request = stored.request;
        String[] created = request.getCreatedTime().split("T");
        POSEntryMode entryMode = stored.card.getPOSEntryMode();
        return new StoredTransactionSummary(request.getClientTransactionId(), request.getClerkID(), request.getType(), request.getGpsLongitude(),
                request.getGpsLatitude(), request.getCustomData(), stored.note, request.getMerchantInvoiceId(), stored.displayNotesAndInvoice,
                stored.products, stored.groupId, stored.amount, request.getCustomReference(), entryMode, created[0],
                created[1], "UTC", null, stored.signature, stored.cardholderInfo, "0", 0, stored.completed, stored.uciFormat);
    }

    private static void login(final String username, final String password, final LoginCallback callback) {
        post(() -> {
            if (username == null || username.isEmpty()) {
                callback.done(4997, null);
            } else if (password == null || password.isEmpty()) {
                callback.done(4996, null);
            } else {
                callback.done(0, new UserProfile(username));
            }
        });
    }

    // endregion

    // region SDK

    public static void setNativeDelegate(NativeDelegateImpl delegate) {
        nativeDelegate = delegate;
    }

    public static void initializeRoam(String url, String key, String version) {
        baseUrl = url;
        apiKey = key;
        clientVersion = version;
    }

    public static void setMCMRequestDelegate(URLConnectionImpl delegate) {
        mcmRequestDelegate = delegate;
    }

    /** Ends the gateway connection: a transaction not yet answered is dropped. */
    public static void release() {
        synchronized (NativeHelper.class) {
            current = null;
        }
    }

    public static void ping(final PingCallback callback) {
        post(() -> callback.done(0));
    }

    public static void setLogging(boolean enabled) {
        // The stand-in writes no log.
    }

    // endregion

    // region User

    public static void loginWithUserCredentials(String username, String password, LoginCallback callback) {
        login(username, password, callback);
    }

    public static void refreshUserSession(final RefreshUserSessionCallback callback) {
        post(() -> callback.done(0));
    }

    public static void logOff(final LogoffCallback callback) {
        post(() -> callback.done(0));
    }

    public static void getSecurityQuestions(final GetSecurityQuestionsCallback callback) {
        post(() -> callback.done(0, securityQuestions));
    }

    public static void setSecurityQuestions(final List<SecurityQuestion> questions, final SetSecurityQuestionsCallback callback) {
        post(() -> {
            securityQuestions = new ArrayList<>(questions);
            callback.done(0);
        });
    }

    public static void setUserEmail(String email, final SetUserEmailCallback callback) {
        post(() -> callback.done(0));
    }

    public static void changePassword(String currentPassword, String newPassword, final ChangePasswordCallback callback) {
        post(() -> callback.done(0));
    }

    public static void forgotPassword(String username, final ForgotPasswordCallback callback) {
        post(() -> callback.done(0));
    }

    public static void sendEmailReceipt(String customerEmail, final String transactionReference, final EmailReceiptCallback callback) {
        post(() -> callback.done(transactions.containsKey(transactionReference) ? 0 : 2400));
    }

    public static void setEmailReceiptInfo(final EmailReceiptInfo info, final SetEmailReceiptInfoCallback callback) {
        post(() -> {
            emailReceiptInfo = info;
            callback.done(0);
        });
    }

    public static void getEmailReceiptInfo(final GetEmailReceiptInfoCallback callback) {
        post(() -> callback.done(0, emailReceiptInfo));
    }

    public static void uploadSignature(final String transactionReference, String signature, final UploadSignatureCallback callback) {
        post(() -> callback.done(transactions.containsKey(transactionReference) ? 0 : 2400));
    }

    public static void updateTransaction(final String transactionReference, CardholderInfo cardholderInfo, final String transactionNote,
                                         boolean displayNotesAndInvoice, boolean isCompleted, final UpdateTransactionCallback callback) {
        post(() -> {
            Approved approved = transactions.get(transactionReference);
            if (approved == null) {
                callback.done(2400);
            } else {
                approved.note = transactionNote;
                callback.done(0);
            }
        });
    }

    /**
     * The approved transactions (or only those with an invoice id) that meet the query's criteria,
     * in the order they were approved: the page of pageSize asked for (pageNumber, from 1), else all.
     */
    private static List<TransactionHistorySummary> history(TransactionQuery query, boolean invoicedOnly) {
        List<TransactionHistorySummary> list = new ArrayList<>();
        for (Approved approved : transactions.values()) {
            TransactionHistorySummary summary = summary(approved);
            if ((!invoicedOnly || approved.response.getInvoiceId() != null) && meets(query, approved, summary)) {
                list.add(summary);
            }
        }
        Integer pageSize = filter(query, "pageSize");
        Integer pageNumber = filter(query, "pageNumber");
        if (pageSize == null) {
            return list;
        }
        int from = Math.min(list.size(), pageSize * ((pageNumber == null ? 1 : pageNumber) - 1));
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    /**
     * Whether a kept transaction meets each criterion the query holds: the dates compare as the
     * ISO text of its UTC time, the end date including its own day. The stand-in keeps no customer,
     * cardholder or user name or email, so no transaction meets one of those.
     */
    private static boolean meets(TransactionQuery query, Approved approved, TransactionHistorySummary summary) {
        String created = approved.request.getCreatedTime();
        Integer pastDays = filter(query, "pastDays");
        String card = summary.getRedactedCardNumber();
        Amount amount = summary.getAmount();
        return in(query.getTransactionTypes(), summary.getTransactionType()) && in(query.getTransactionStatuses(), summary.getTransactionStatus())
                && in(query.getCardTypes(), summary.getCardType()) && in(query.getPaymentSources(), summary.getPaymentSource())
                && (pastDays == null || created.compareTo(utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", pastDays * 86_400_000L)) >= 0)
                && (query.getStartDate() == null || created.compareTo(query.getStartDate()) >= 0)
                && (query.getEndDate() == null || created.compareTo(query.getEndDate()) <= 0 || created.startsWith(query.getEndDate()))
                && same(query.getClerkId(), summary.getClerkId()) && same(query.getInvoiceId(), summary.getInvoiceId())
                && same(query.getTransactionID(), summary.getTransactionId()) && same(query.getTransactionGuid(), summary.getTransactionGUID())
                && same(query.getAuthAmountInCents(), summary.getApprovedAmount())
                && same(query.getInvoiceAmountInCents(), amount == null ? null : amount.getTotal())
                && same(query.getLastFourDigitsOfCard(), card == null ? null : card.substring(card.length() - 4))
                && same(query.getTransactionNote(), summary.getTransactionNote()) && same(query.getMerchantInvoiceId(), summary.getMerchantInvoiceId())
                && same(query.getAuthCode(), approved.response.getAuthCode())
                && query.getCustomerName() == null && query.getCardholderName() == null && query.getCustomerEmail() == null
                && query.getTransactedBy() == null;
    }

    /** A criterion not set (null) or the value kept. */
    private static boolean same(Object criterion, Object kept) {
        return criterion == null || criterion.equals(kept);
    }

    /** A list criterion not set (null) or holding the value kept. */
    private static boolean in(List<?> criterion, Object kept) {
        return criterion == null || criterion.contains(kept);
    }

    /** An Integer criterion as the native core reads it, from its field: the int getter cannot answer one not set (null). */
    private static Integer filter(TransactionQuery query, String name) {
        try {
            Field field = TransactionQuery.class.getDeclaredField(name);
            field.setAccessible(true);
            return (Integer) field.get(query);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void getTransactions(final TransactionQuery query, final GetTransactionHistoryCallback callback) {
        post(() -> callback.done(0, history(query, false)));
    }

    public static void getTransactionDetails(final String transactionReference, final GetTransactionDetailsCallback callback) {
        post(() -> {
            Approved approved = transactions.get(transactionReference);
            callback.done(approved == null ? 2400 : 0, approved == null ? null : summary(approved));
        });
    }

    public static void getInvoiceHistory(final TransactionQuery query, final GetInvoiceHistoryCallback callback) {
        post(() -> callback.done(0, history(query, true)));
    }

    public static void acceptTermsAndConditions(final AcceptTermsAndConditionsCallback callback) {
        post(() -> callback.done(0));
    }

    public static void getProcessorInfo(final GetProcessorInfoCallback callback) {
        post(() -> callback.done(0, new ProcessorInfo(baseUrl, null, null, apiKey, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null, clientVersion)));
    }

    // endregion

    // region Payment

    public static void processCashTransaction(CashSaleTransactionRequest request, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), cash(), null, callback);
    }

    public static void processCreditAuthCompleteTransaction(CreditAuthCompleteTransactionRequest request, TransactionCallback callback) {
        followUp(request, request.getOriginalSaleTransactionId(), request.getAmount(), callback);
    }

    public static void processCreditSaleAdjustTransaction(CreditSaleAdjustTransactionRequest request, TransactionCallback callback) {
        followUp(request, request.getOriginalSaleTransactionId(), request.getAmount(), callback);
    }

    public static void processCreditAuthAdjustTransaction(CreditAuthAdjustTransactionRequest request, TransactionCallback callback) {
        followUp(request, request.getOriginalSaleTransactionId(), request.getAmount(), callback);
    }

    public static void processCreditSaleTransactionWithCardReader(CreditSaleTransactionRequest request, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), orReaderCard(request.getCard()), request.getUCIFormat(), callback);
    }

    public static void processDebitSaleTransactionWithCardReader(DebitSaleTransactionRequest request, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), orReaderCard(request.getCard()), request.getUCIFormat(), callback);
    }

    public static void processAuthTransactionWithCardReader(CreditAuthTransactionRequest request, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), orReaderCard(request.getCard()), request.getUCIFormat(), callback);
    }

    public static void processKeyedCreditAuthTransaction(KeyedCreditAuthTransactionRequest request, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), request.getCard(), request.getUCIFormat(), callback);
    }

    public static void processKeyedTransaction(KeyedCardSaleTransactionRequest request, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), request.getCard(), request.getUCIFormat(), callback);
    }

    public static void processKeyedTransactionWithCardReader(KeyedCardSaleTransactionWithCardReaderRequest request, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), readerCard(POSEntryMode.Keyed), request.getUCIFormat(), callback);
    }

    public static void processCreditRefundTransaction(CreditRefundTransactionRequest request, TransactionCallback callback) {
        followUp(request, request.getOriginalSaleTransactionId(), request.getAmount(), callback);
    }

    public static void processCashRefundTransaction(CashRefundTransactionRequest request, TransactionCallback callback) {
        approve(request, request.getAmount(), null, cash(), null, authCode(request), false, callback);
    }

    public static void processVoidTransaction(VoidTransactionRequest request, TransactionCallback callback) {
        followUp(request, request.getOriginalSaleTransactionId(), null, callback);
    }

    /** Answers the available balance of the card presented at the reader, given with the card. */
    private static void balanceInquiry(final BaseTransactionRequest request, final UCIFormat uciFormat, TransactionCallback callback) {
        final Card card = readerCard();
        final int balance = StandInReader.getAvailableBalance();
        transact(callback, cb -> {
            if (card == null) {
                cb.done(noCard(), null);
            } else {
                cb.done(0, response(request, null, null, card, uciFormat, authCode(request), false, balance, null));
            }
        });
    }

    public static void processCreditBalanceInquiryWithCardReader(CreditBalanceInquiryTransactionRequest request, TransactionCallback callback) {
        balanceInquiry(request, request.getUCIFormat(), callback);
    }

    public static void processDebitBalanceInquiryWithCardReader(DebitBalanceInquiryTransactionRequest request, TransactionCallback callback) {
        balanceInquiry(request, request.getUCIFormat(), callback);
    }

    public static void processCreditForceTransactionWithCardReader(CreditForceSaleTransactionRequest request, TransactionCallback callback) {
        approve(request, request.getAmount(), request.getTransactionGroupID(), readerCard(), request.getUCIFormat(), request.getAuthorizationCode(), true, callback);
    }

    public static void processKeyedCreditForceTransaction(KeyedCreditForceSaleTransactionRequest request, TransactionCallback callback) {
        approve(request, request.getAmount(), request.getTransactionGroupID(), request.getCard(), request.getUCIFormat(), request.getAuthorizationCode(), true, callback);
    }

    public static void processCreditAuthVoidTransaction(CreditAuthVoidTransactionRequest request, TransactionCallback callback) {
        processVoidTransaction(request, callback);
    }

    public static void processCreditAuthCompleteVoidTransaction(CreditAuthCompleteVoidTransactionRequest request, TransactionCallback callback) {
        processVoidTransaction(request, callback);
    }

    public static void processCreditVoidTransaction(CreditSaleVoidTransactionRequest request, TransactionCallback callback) {
        processVoidTransaction(request, callback);
    }

    public static void processDebitVoidTransaction(DebitSaleVoidTransactionRequest request, TransactionCallback callback) {
        processVoidTransaction(request, callback);
    }

    public static void processCreditRefundWithCardReader(CreditCardRefundTransactionRequest request, TransactionCallback callback) {
        approve(request, request.getAmount(), null, readerCard(), request.getUCIFormat(), authCode(request), false, callback);
    }

    public static void processDebitRefundWithCardReader(DebitCardRefundTransactionRequest request, TransactionCallback callback) {
        approve(request, request.getAmount(), null, readerCard(), request.getUCIFormat(), authCode(request), false, callback);
    }

    private static void enrollToken(final BaseTransactionRequest request, final TokenRequestParameters parameters, final Card card,
                                    final UCIFormat uciFormat, TransactionCallback callback) {
        transact(callback, cb -> {
            if (card == null) {
                cb.done(noCard(), null);
                return;
            }
            String number = card.getCardNumber() == null ? "" : card.getCardNumber();
            String tokenId = number.substring(Math.max(0, number.length() - 4)) + "-" + request.getClientTransactionId();
            tokens.put(tokenId, card);
            TokenResponseParameters token = new TokenResponseParameters(TokenResponseParameters.TokenResponseCode.Approved, tokenId,
                    "card", parameters == null ? null : parameters.getTokenReferenceNumber(), parameters == null ? null : parameters.getTokenFeeInCents());
            keep(cb, new Approved(request, response(request, null, null, card, uciFormat, authCode(request), false, null, token), card, uciFormat, null));
        });
    }

    public static void processTokenEnrollmentWithCardReader(TokenEnrollmentTransactionRequest request, TransactionCallback callback) {
        enrollToken(request, request.getTokenRequestParameters(), readerCard(), request.getUCIFormat(), callback);
    }

    public static void processKeyedTokenEnrollment(KeyedTokenEnrollmentTransactionRequest request, TransactionCallback callback) {
        enrollToken(request, request.getTokenRequestParameters(), request.getCard(), request.getUCIFormat(), callback);
    }

    /** The answer of the next transaction approved is lost: the caller gets 4901 (Network Error) and the transaction is pending. */
    public static void loseNextAnswer() {
        loseNextAnswer = true;
    }

    public static boolean hasPendingTransactions() {
        return !pending.isEmpty();
    }

    /** Reverses each pending transaction: it is no longer kept. */
    public static void reverseAllPendingTransactions(int retryCount, final ReversePendingTransactionCallback callback) {
        post(() -> {
            for (String transactionId : pending) {
                transactions.remove(transactionId);
            }
            pending.clear();
            callback.done(0);
        });
    }

    /** The transaction not yet answered answers 4945 instead; an answered one stays as it was. */
    public static void abortTransaction() {
        synchronized (NativeHelper.class) {
            if (current != null) {
                current.aborted = true;
            }
        }
    }

    public static String getReferenceForTransactionWithPendingSignature() {
        return null;
    }

    public static void signatureCapturedElseWhere(String reference) {
        // No transaction waits for a signature here.
    }

    public static void ignorePendingTransaction(String reference) {
        // No transaction waits for a signature here.
    }

    public static void getPendingTransactions(final GetPendingTransactionsCallback callback) {
        post(() -> {
            List<PendingTransaction> list = new ArrayList<>();
            for (String transactionId : pending) {
                Approved approved = transactions.get(transactionId);
                Amount amount = approved.response.getSubmittedAmount() == null ? new Amount(null, null) : approved.response.getSubmittedAmount();
                list.add(new PendingTransaction(approved.request.getClientTransactionId(), amount.getTotal(), amount.getSubtotal(), amount.getTip(),
                        amount.getTax(), amount.getDiscount(), amount.getSurcharge(), amount.getCurrency(), amount.getDiscountDescription(),
                        approved.response.getPosEntryMode(), approved.request.getType(), approved.request.getCreatedTime(), null));
            }
            callback.done(0, list);
        });
    }

    public static void ignorePendingReversalsBeforeNextTransaction() {
        // The stand-in reverses pending transactions only through reverseAllPendingTransactions.
    }

    public static void processTokenSaleTransaction(final TokenSaleTransactionRequest request, TransactionCallback callback) {
        transact(callback, cb -> {
            Card card = tokens.get(request.getTokenIdentifier());
            if (card == null) {
                cb.done(2400, null);
            } else if (!positive(request.getAmount())) {
                cb.done(4990, null);
            } else {
                keep(cb, new Approved(request, response(request, request.getAmount(), request.getTransactionGroupID(), card, null, authCode(request), false, null, null), card, null, null));
            }
        });
    }

    public static void processCreditResaleTransaction(CreditResaleTransactionRequest request, TransactionCallback callback) {
        followUp(request, request.getOriginalSaleTransactionId(), request.getAmount(), callback);
    }

    public static void processCreditReauthTransaction(CreditReauthTransactionRequest request, TransactionCallback callback) {
        followUp(request, request.getOriginalSaleTransactionId(), request.getAmount(), callback);
    }

    // endregion

    // region Secure card entry

    /** The entry form: card number, expiry, ZIP and a pay button that hands them to the SDK. */
    public static void getSecureCardEntryPage(String platform, final TransactionType type, String pageName, final Integer amount,
                                              String note, String locale, final GetSecureCardEntryPageCallback callback) {
        final String keyId = UUID.randomUUID().toString();
        final String shown = String.format(Locale.US, "%s %d.%02d", type, amount / 100, amount % 100);
        post(() -> callback.done("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<h3>" + shown + "</h3><form onsubmit=\"Android.chargeNow(document.getElementById('card').value,"
                + " document.getElementById('exp').value, document.getElementById('zip').value, '" + keyId + "'); return false;\">"
                + "<p><input id=\"card\" placeholder=\"Card number\" inputmode=\"numeric\"></p>"
                + "<p><input id=\"exp\" placeholder=\"MMYY\" inputmode=\"numeric\"></p>"
                + "<p><input id=\"zip\" placeholder=\"ZIP\"></p><p><button>Pay</button></p></form></body></html>", 0));
    }

    private static Card keyed(String cardData, String expDate, String zipCode) {
        return new Card(cardData, expDate, zipCode, null, POSEntryMode.Keyed);
    }

    public static void processSecureCardEntryCreditSaleTransaction(SCECreditSaleTransactionRequest request, String cardData, String expDate,
                                                                  String zipCode, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), keyed(cardData, expDate, zipCode), request.getUCIFormat(), callback);
    }

    public static void processSecureCardEntryCreditRefundTransaction(SCECreditRefundTransactionRequest request, String cardData, String expDate,
                                                                    String zipCode, TransactionCallback callback) {
        approve(request, request.getAmount(), null, keyed(cardData, expDate, zipCode), request.getUCIFormat(), authCode(request), false, callback);
    }

    public static void processSecureCardEntryTransaction(SCETransactionRequest request, String cardData, String expDate,
                                                         String zipCode, TransactionCallback callback) {
        sale(request, request.getAmount(), request.getTransactionGroupID(), keyed(cardData, expDate, zipCode), null, callback);
    }

    // endregion

    // region Card reader

    /** The audio jack's reader types; they replace a single type set before. */
    public static void setDeviceTypes(List<DeviceType> types) {
        deviceTypes = new ArrayList<>(types);
        deviceType = null;
    }

    /** The one reader type; it replaces a list set before. */
    public static void setDeviceType(DeviceType type) {
        deviceType = type;
        deviceTypes = null;
    }

    /**
     * With a reader selected, it is connected; with only a list of audio jack types, the audio
     * jack's detection finds a reader.
     */
    public static void initializeDeviceManager(Context context, final DeviceStatusHandlerWithAudioJackDetection handler) {
        post(() -> {
            statusHandler = handler;
            if (device != null) {
                handler.onConnected();
            } else if (deviceTypes != null) {
                handler.onDetectionStarted();
                handler.onConnected();
                handler.onDetectionStopped();
            }
        });
    }

    /** Lists the readers in reach of the type set (or of each type in the list), then ends after the duration. */
    public static void searchDevicesWithDuration(Context context, boolean includeBonded, long durationMillis, final SearchListener listener) {
        final List<DeviceType> types = deviceType != null ? Collections.singletonList(deviceType) : deviceTypes;
        searchHandler = new Handler(Looper.getMainLooper());
        searchEnd = () -> {
            searchEnd = null;
            listener.onDiscoveryComplete();
        };
        searchHandler.post(() -> {
            for (DeviceType type : types) {
                for (Device found : StandInReader.readersOfType(type)) {
                    listener.onDeviceDiscovered(found);
                }
            }
        });
        searchHandler.postDelayed(searchEnd, durationMillis);
    }

    public static void searchDevices(Context context, boolean includeBonded, SearchListener listener) {
        searchDevicesWithDuration(context, includeBonded, 0, listener);
    }

    /** A search still running ends now. */
    public static void stopSearch() {
        final Runnable end = searchEnd;
        if (end != null) {
            searchHandler.removeCallbacks(end);
            searchHandler.post(end);
        }
    }

    public static void connectDevice(final Device selected) {
        post(() -> {
            device = selected;
            if (statusHandler != null) {
                statusHandler.onConnected();
            }
        });
    }

    /** @return the selected reader's type, else the type set, else the list's first, else null */
    public static DeviceType getType() {
        Device selected = device;
        if (selected != null) {
            return selected.getDeviceType();
        }
        return deviceType != null ? deviceType : deviceTypes != null ? deviceTypes.get(0) : null;
    }

    public static void requestPairing(AudioJackPairingListener listener) {
        // The stand-in's readers need no pairing.
    }

    public static void requestPairingWithDevice(AudioJackPairingListenerWithDevice listener) {
        // The stand-in's readers need no pairing.
    }

    public static void confirmPairing(boolean pairingConfirmed) {
        // The stand-in's readers need no pairing.
    }

    public static void getSerialNumber(final GetSerialNumberCallback callback) {
        final Device selected = device;
        final String serial = selected != null ? selected.getName() : String.valueOf(getType());
        post(() -> callback.done(0, serial));
    }

    public static void getBatteryLevel(final GetBatteryLevelCallback callback) {
        final int level = StandInReader.getBatteryLevel();
        post(() -> callback.done(0, level));
    }

    public static void releaseDevice() {
        releaseDeviceWithHandler(() -> {
        });
    }

    /** The status handler hears the disconnect, then the reader and handler are dropped, then done. */
    public static void releaseDeviceWithHandler(final ReleaseHandler releaseHandler) {
        post(() -> {
            if (statusHandler != null) {
                statusHandler.onDisconnected();
            }
            statusHandler = null;
            device = null;
            releaseHandler.done();
        });
    }

    public static void checkFirmwareUpdate(final CheckFirmwareUpdateCallback callback) {
        final String installed = StandInReader.getFirmwareVersion();
        final String offered = StandInReader.getOfferedFirmwareVersion();
        final FirmwareUpdateAction action = offered == null ? FirmwareUpdateAction.None
                : StandInReader.isOfferedFirmwareRequired() ? FirmwareUpdateAction.Required : FirmwareUpdateAction.Optional;
        post(() -> callback.done(0, action, new FirmwareInfo(installed, offered == null ? installed : offered)));
    }

    public static boolean isSetupRequired() {
        return !setupDone;
    }

    public static void checkDeviceSetup(final CheckDeviceSetupCallback callback) {
        post(() -> callback.done(0, !setupDone));
    }

    public static void waitForCardRemoval(Integer durationMillis, final WaitForCardRemovalCallback callback) {
        post(() -> callback.done(0));
    }

    public static void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback) {
        // The stand-in's readers are always on.
    }

    public static void configureBeep(boolean disableCardRemovalBeep, boolean disableCardPresentmentBeep, final ConfigureBeepCallback callback) {
        post(() -> callback.done(0));
    }

    public static void readMagneticCardData(final ReadMagneticCardDataCallback callback) {
        final Card card = readerCard(POSEntryMode.Swipe);
        post(() -> callback.done(card == null ? noCard() : 0, card));
    }

    public static void configureIdleShutdownTimeout(int timeoutInSeconds, final ConfigureIdleShutdownTimeoutCallback callback) {
        post(() -> callback.done(0));
    }

    /** @return swipe only for the G4x audio jack reader, else swipe, chip and contactless */
    public static List<POSEntryMode> allowedPOSEntryModes() {
        if (getType() == DeviceType.G4x) {
            return Collections.singletonList(POSEntryMode.Swipe);
        }
        return Arrays.asList(POSEntryMode.Swipe, POSEntryMode.Chip, POSEntryMode.Contactless);
    }

    public static CommunicationType getActiveCommunicationType() {
        Device selected = device;
        return selected != null ? selected.getConnectionType() : CommunicationType.AudioJack;
    }

    /**
     * Downloads the offered image (if any) into the firmwares folder, then writes it to the reader;
     * a failed download answers 4918.
     */
    public static void doFirmwareUpdate(final UpdateFirmwareCallback callback) {
        final String version = StandInReader.getOfferedFirmwareVersion();
        if (version == null) {
            post(() -> callback.done(0));
            return;
        }
        final String path = nativeDelegate.getFirmwareFilePath(getType() + "-" + version + ".bin");
        mcmRequestDelegate.downloadFile(StandInReader.getOfferedFirmwareUrl(), new HashMap<>(), path,
                response -> post(() -> {
                    if (response.getResponseCode() != MCMResponse.HTTP_OK) {
                        callback.done(4918);
                        return;
                    }
                    int size = (int) new File(path).length();
                    callback.updateProgress(size, size);
                    StandInReader.installOfferedFirmware();
                    callback.done(0);
                }),
                (bytesSoFar, contentLength) -> post(() -> callback.downloadProgress((long) bytesSoFar, (long) contentLength)));
    }

    public static void setupDeviceWithProgress(final DeviceSetupWithProgressCallback callback) {
        post(() -> {
            callback.setupProgress(1, 1);
            setupDone = true;
            callback.done(0);
        });
    }

    public static void setupDevice(final DeviceSetupCallback callback) {
        post(() -> {
            setupDone = true;
            callback.done(0);
        });
    }

    // endregion

    // region Store and forward

    public static void loginOffline(String username, String password, final LoginOfflineCallback callback) {
        login(username, password, callback::done);
    }

    private static void store(final BaseTransactionRequest request, final Amount amount, final List<Product> products, final String groupId,
                              final Boolean completed, final Card card, final UCIFormat uciFormat, TransactionCallback callback) {
        transact(callback, cb -> {
            if (card == null) {
                cb.done(noCard(), null);
                return;
            }
            if (!positive(amount)) {
                cb.done(4990, null);
                return;
            }
            storedTransactions.put(request.getClientTransactionId(), new Stored(request, amount, products, groupId, completed, card, uciFormat));
            cb.done(0, response(request, amount, groupId, card, uciFormat, null, true, null, null));
        });
    }

    public static void processStoreAndForwardCreditSaleTransactionWithCardReader(StoreAndForwardCreditSaleTransactionRequest request, TransactionCallback callback) {
        store(request, request.getAmount(), request.getProducts(), request.getTransactionGroupID(), request.isCompleted(), readerCard(), request.getUCIFormat(), callback);
    }

    public static void processStoreAndForwardCreditAuthTransactionWithCardReader(StoreAndForwardCreditAuthTransactionRequest request, TransactionCallback callback) {
        store(request, request.getAmount(), request.getProducts(), request.getTransactionGroupID(), request.isCompleted(), readerCard(), request.getUCIFormat(), callback);
    }

    public static void processKeyedStoreAndForwardTransactionWithCardReader(StoreAndForwardKeyedCardSaleTransactionRequest request, TransactionCallback callback) {
        store(request, request.getAmount(), request.getProducts(), request.getTransactionGroupID(), request.isCompleted(), readerCard(POSEntryMode.Keyed), request.getUCIFormat(), callback);
    }

    public static void processStoreAndForwardCashTransaction(StoreAndForwardCashSaleTransactionRequest request, TransactionCallback callback) {
        store(request, request.getAmount(), request.getProducts(), request.getTransactionGroupID(), request.isCompleted(), cash(), null, callback);
    }

    /** Sends a stored transaction to the gateway, which approves it with a transaction id. */
    public static void uploadStoredTransaction(final String clientTransactionId, TransactionCallback callback) {
        transact(callback, cb -> {
            Stored stored = storedTransactions.remove(clientTransactionId);
            if (stored == null) {
                cb.done(2400, null);
                return;
            }
            Approved approved = new Approved(stored.request, response(stored.request, stored.amount, stored.groupId, stored.card,
                    stored.uciFormat, authCode(stored.request), false, null, null), stored.card, stored.uciFormat, null);
            approved.note = stored.note;
            keep(cb, approved);
        });
    }

    /** Voids a stored transaction before upload: it is no longer kept. */
    public static void processVoidStoredTransaction(final StoreAndForwardVoidTransactionRequest request, TransactionCallback callback) {
        transact(callback, cb -> {
            Stored stored = storedTransactions.remove(request.getOriginalClientTransactionID());
            if (stored == null) {
                cb.done(2400, null);
            } else {
                cb.done(0, response(request, stored.amount, stored.groupId, stored.card, stored.uciFormat, null, true, null, null));
            }
        });
    }

    public static void getStoredTransactionWithClientTransactionID(final String clientTransactionId, final GetStoredTransactionCallback callback) {
        post(() -> {
            Stored stored = storedTransactions.get(clientTransactionId);
            callback.done(stored == null ? 2400 : 0, stored == null ? null : summary(stored));
        });
    }

    /** All stored transactions were approved offline, so the declines add none. */
    public static void getStoredTransactions(boolean includeDeclines, final GetStoredTransactionsCallback callback) {
        post(() -> {
            List<StoredTransactionSummary> list = new ArrayList<>();
            for (Stored stored : storedTransactions.values()) {
                list.add(summary(stored));
            }
            callback.done(0, list);
        });
    }

    public static void updateStoredTransaction(final String clientTransactionId, final CardholderInfo cardholderInfo, final String transactionNote,
                                               final boolean displayNotesAndInvoice, final boolean isCompleted, final String storageSignature,
                                               final UpdateTransactionCallback callback) {
        post(() -> {
            Stored stored = storedTransactions.get(clientTransactionId);
            if (stored == null) {
                callback.done(2400);
                return;
            }
            stored.cardholderInfo = cardholderInfo;
            stored.note = transactionNote;
            stored.displayNotesAndInvoice = displayNotesAndInvoice;
            stored.completed = isCompleted;
            stored.signature = storageSignature;
            callback.done(0);
        });
    }

    public static boolean isStoreAndForwardEnabled() {
        return true;
    }

    public static void deleteStoredTransactionWithClientTransactionID(final String clientTransactionId, final DeleteStoredTransactionCallback callback) {
        post(() -> callback.done(storedTransactions.remove(clientTransactionId) == null ? 2400 : 0));
    }

    public static void storeReceiptForStoredTransaction(final String clientTransactionId, String receiptEmail,
                                                        final StoreReceiptForStoredTransactionCallback callback) {
        post(() -> callback.done(storedTransactions.containsKey(clientTransactionId) ? 0 : 2400));
    }

    // endregion
}
