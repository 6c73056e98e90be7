/*
 * Runs the payment SDK's public calls end to end, one scenario per test, against a reader that the
 * tests feed with cards through StandInReader.presentCard. Every call answers asynchronously
 * through a callback bound to an Answer or a Tx, and their await runs the main looper until a
 * response code arrives, failing after 10 seconds. Before each test the reader is selected and
 * connected, and after it the SDK is released and the test waits for the release callback. The
 * sale helper completes a card-reader sale first, and the follow-up calls then look up that sale
 * by its transaction id, so that sale has to succeed before any follow-up can run.
 */
package com.alnolix.mpos.sdk;

import static com.alnolix.mpos.sdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alnolix.mpos.sdk.SdkTestSupport.Answer;
import com.alnolix.mpos.sdk.SdkTestSupport.Tx;
import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.EmailReceiptInfo;
import com.alnolix.mpos.sdk.data.PendingTransaction;
import com.alnolix.mpos.sdk.data.ProcessorInfo;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.SecurityQuestion;
import com.alnolix.mpos.sdk.data.StoredTransactionSummary;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;
import com.alnolix.mpos.sdk.data.TransactionHistorySummary;
import com.alnolix.mpos.sdk.data.TransactionQueryBuilder;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.CashSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditBalanceInquiryTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleAdjustTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardCreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.StandInReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK's public calls (Ingenico, User, Payment, StoreAndForward) as the app makes them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so initializedSdk, which calls
     * getInstance and then initialize with "api-key", runs again before every test.
     */
    private final Ingenico sdk = SdkTestSupport.initializedSdk();

    /**
     * Runs before each test so that every reader transaction finds a connected device.
     */
    @Before
    public void connectTheReader() {
        // connectReader sets the RP750x type, selects the reader at index 1 of that type,
        // initializes the device and idles until connected reports true, or fails after 10
        // seconds.
        SdkTestSupport.connectReader(sdk.device());
    }

    /**
     * Release answers through a callback, so the flag and idleUntil keep the test from ending
     * before the main looper has delivered that callback.
     */
    @After
    public void releaseTheReader() {
        AtomicBoolean released = new AtomicBoolean();
        sdk.release(() -> released.set(true));
        idleUntil(released::get);
    }

    /** The app's sale (IngenicoSdk.getCardSaleTransactionRequest) with the card at the reader. */
    private CreditSaleTransactionRequest saleRequest(int total) {
        // The third argument is total - 600: saleRequest(2500) passes 2500 and 1900, and
        // saleRequest(0) passes 0 and -600, which the zero-total case expects the SDK to refuse
        // with 4990.
        Amount amount = new Amount("USD", total, total - 600, 0, 100, "promo", 600);
        // The single product takes its price from amount.getSubtotal(), so its price comes from
        // the same Amount as the sale's total.
        List<Product> products = Collections.singletonList(new Product("Taxi Trip", amount.getSubtotal(), "Pick Up and dropoff address", "", 1));
        // "3456" comes back from the SDK as the response's clerk display, which the reader-sale
        // test asserts.
        return new CreditSaleTransactionRequest(amount, products, "3456", "0.00", "0.00", null);
    }

    /**
     * Gives the follow-up tests a completed sale whose transaction id they can look up.
     */
    private TransactionResponse sale() {
        // The card is presented before the transaction starts, so the reader has a card to read
        // once the sale asks for one.
        StandInReader.presentCard("4111111111111111", "1230");
        Tx tx = new Tx();
        sdk.payment().processCreditSaleTransactionWithCardReader(saleRequest(2500), tx);
        // Asserting code 0 here makes a failed sale stop the test at this point instead of passing
        // a null response or id to the later calls.
        assertEquals(0, (int) tx.await().code);
        return tx.response;
    }

    /**
     * await returns only once code is non-null and otherwise fails, so unboxing it here cannot
     * meet a null.
     */
    private static int code(Answer<?> answer) {
        return answer.await().code;
    }

    @Test
    public void initializeMakesTheFirmwareFolderThenPingAndReleaseAnswer() {
        // initialize creates a "firmwares" directory under the application's files directory
        // before the ping and release calls are made.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "firmwares").isDirectory());
        Answer<Void> ping = new Answer<>();
        // ping::done binds to Answer's one-argument done(Integer), because ping answers with a
        // code and no value.
        sdk.ping(ping::done);
        assertEquals(0, code(ping));
        AtomicBoolean released = new AtomicBoolean();
        sdk.release(() -> released.set(true));
        idleUntil(released::get);
    }

    @Test
    public void loginNeedsNameAndPasswordThenRefreshAndLogOff() {
        // An empty user name answers 4997 and a null password answers 4996, and each of these
        // calls happens before the valid login.
        Answer<UserProfile> noName = new Answer<>();
        sdk.user().login("", "secret", noName::done);
        assertEquals(4997, code(noName));
        Answer<UserProfile> noPassword = new Answer<>();
        sdk.user().login("driver", null, noPassword::done);
        assertEquals(4996, code(noPassword));
        Answer<UserProfile> login = new Answer<>();
        sdk.user().login("driver", "secret", login::done);
        assertEquals(0, code(login));
        // The two-argument done writes value before code, and both fields are volatile, so once
        // await sees the code the profile is visible too.
        assertEquals("driver", login.value.getUserName());

        // The session refresh and log-off are made after a successful login, and both are expected
        // to answer 0.
        Answer<Void> refresh = new Answer<>();
        sdk.user().refreshUserSession(refresh::done);
        assertEquals(0, code(refresh));
        Answer<Void> logOff = new Answer<>();
        sdk.user().logOff(logOff::done);
        assertEquals(0, code(logOff));
    }

    @Test
    public void accountSettingsAreKept() {
        Answer<Void> set = new Answer<>();
        // A single question is stored, so the list read back must hold it at index 0.
        sdk.user().setSecurityQuestions(Collections.singletonList(new SecurityQuestion("First car?", "Volvo")), set::done);
        assertEquals(0, code(set));
        Answer<List<SecurityQuestion>> questions = new Answer<>();
        sdk.user().getSecurityQuestions(questions::done);
        assertEquals("First car?", questions.await().value.get(0).getQuestion());

        Answer<Void> setInfo = new Answer<>();
        sdk.user().setEmailReceiptInfo(new EmailReceiptInfo("Barwood", "receipts@barwood.example"), setInfo::done);
        assertEquals(0, code(setInfo));
        Answer<EmailReceiptInfo> info = new Answer<>();
        sdk.user().getEmailReceiptInfo(info::done);
        assertEquals("receipts@barwood.example", info.await().value.getMerchantEmail());

        Answer<ProcessorInfo> processor = new Answer<>();
        sdk.user().getProcessorInfo(processor::done);
        // "api-key" is the value initializedSdk passed to initialize, so the processor info
        // reports back the login id the SDK was set up with.
        assertEquals("api-key", processor.await().value.getApiLoginId());
    }

    @Test
    public void receiptSignatureAndUpdateFindTheSale() {
        // The update, the receipt and the signature below all refer to this sale's id.
        String id = sale().getTransactionId();
        Answer<Void> update = new Answer<>();
        sdk.user().updateTransaction(id, null, "ride 77", true, true, update::done);
        assertEquals(0, code(update));
        Answer<Void> receipt = new Answer<>();
        sdk.user().sendEmailReceipt(null, id, receipt::done);
        assertEquals(0, code(receipt));
        Answer<Void> signature = new Answer<>();
        // The signature travels as a short encoded string, and the test only checks that its
        // upload answers 0.
        sdk.user().uploadSignature(id, "iVBORw0KGgo=", signature::done);
        assertEquals(0, code(signature));

        Answer<Void> unknown = new Answer<>();
        // A transaction id that matches no transaction answers 2400, the same code the void and
        // the stored-delete tests expect for ids they cannot find.
        sdk.user().sendEmailReceipt(null, "no-such-id", unknown::done);
        assertEquals(2400, code(unknown));
    }

    @Test
    public void historyAndDetailsListTheSaleWithItsNote() {
        TransactionResponse sale = sale();
        Answer<Void> update = new Answer<>();
        sdk.user().updateTransaction(sale.getTransactionId(), null, "ride 78", true, true, update::done);
        // Waiting for the update before querying makes sure the note "ride 78" is saved before
        // history and details read it.
        update.await();

        Answer<List<TransactionHistorySummary>> history = new Answer<>();
        // A one-day window includes the sale made moments ago.
        sdk.user().getTransactionHistory(new TransactionQueryBuilder().setPastDays(1).createQueryCriteria(), history::done);
        assertEquals(0, code(history));
        TransactionHistorySummary listed = null;
        // The loop matches on transaction id instead of list position, so the test works whatever
        // else the history holds or however it is ordered.
        for (TransactionHistorySummary summary : history.value) {
            if (sale.getTransactionId().equals(summary.getTransactionId())) {
                listed = summary;
            }
        }
        assertNotNull(listed);
        assertEquals("ride 78", listed.getTransactionNote());

        Answer<TransactionHistorySummary> details = new Answer<>();
        sdk.user().getTransactionDetails(sale.getTransactionId(), details::done);
        assertEquals(0, code(details));
        // The approved amount 2500 is the total that saleRequest(2500) asked for.
        assertEquals(Integer.valueOf(2500), details.value.getApprovedAmount());
    }

    @Test
    public void historyAnswersThePageOfTheTransactionsThatMeetTheQuery() {
        // The keyed sale shares clerk "77" with the cash sales but has another type, so only the
        // CashSale filter keeps it out of the results.
        Card card = new Card("5454545454545454", "1230", "12345", "123", POSEntryMode.Keyed);
        sdk.payment().processKeyedTransaction(new KeyedCardSaleTransactionRequest(card, new Amount("USD", 900), null, "77", null, null, null), new Tx());
        Tx[] cash = {new Tx(), new Tx()};
        for (Tx tx : cash) {
            sdk.payment().processCashTransaction(new CashSaleTransactionRequest(new Amount("USD", 700), null, "77", null, null, null), tx);
            // Each cash sale is awaited before the next one starts, so cash[1] is always created
            // second.
            tx.await();
        }
        Answer<List<TransactionHistorySummary>> page = new Answer<>();
        // With cash[0] and cash[1] matching, a page size of 1 and page number 2 leave just
        // cash[1], which shows that page numbers start at 1.
        sdk.user().getTransactionHistory(new TransactionQueryBuilder().setTransactionTypes(Collections.singletonList(TransactionType.CashSale))
                .setClerkId("77").setPastDays(1).setPageSize(1).setPageNumber(2).createQueryCriteria(), page::done);
        assertEquals(1, page.await().value.size());
        assertEquals(cash[1].response.getTransactionId(), page.value.get(0).getTransactionId());
    }

    @Test
    public void cardReaderKeyedAndCashTransactionsAnswerFromTheirRequests() {
        CreditSaleTransactionRequest request = saleRequest(2500);
        StandInReader.presentCard("4111111111111111", "1230");
        Tx reader = new Tx();
        sdk.payment().processCreditSaleTransactionWithCardReader(request, reader);
        // The reader response echoes the request and the card: an authorized 2500, clerk "3456",
        // and the presented card's last four digits after "XXXX".
        TransactionResponse response = reader.await().response;
        assertEquals(Integer.valueOf(2500), response.getAuthorizedAmount());
        assertEquals("3456", response.getClerkDisplay());
        assertEquals("XXXX1111", response.getRedactedCardNumber());
        assertEquals(CardType.Visa, response.getCardType());

        Tx keyed = new Tx();
        Card card = new Card("5454545454545454", "0128", "12345", "123", POSEntryMode.Keyed);
        sdk.payment().processKeyedTransaction(new KeyedCardSaleTransactionRequest(card, new Amount("USD", 900), false), keyed);
        // The keyed response reports the card type found from the keyed number and carries
        // POSEntryMode.Keyed from the Card.
        assertEquals(CardType.MasterCard, keyed.await().response.getCardType());
        assertEquals(POSEntryMode.Keyed, keyed.response.getPosEntryMode());

        Tx cash = new Tx();
        sdk.payment().processCashTransaction(new CashSaleTransactionRequest(new Amount("USD", 700), true), cash);
        assertEquals(POSEntryMode.Cash, cash.await().response.getPosEntryMode());
        // A cash sale answers with POSEntryMode.Cash and with no redacted card number.
        assertNull(cash.response.getRedactedCardNumber());

        Tx nothing = new Tx();
        // No card is presented for this sale, and the zero total is refused with 4990.
        sdk.payment().processCreditSaleTransactionWithCardReader(saleRequest(0), nothing);
        assertEquals(4990, (int) nothing.await().code);
    }

    @Test
    public void aCardWhoseExpiryDateHasPassedIsDeclined() {
        StandInReader.presentCard("4111111111111111", "0120");
        Tx declined = new Tx();
        sdk.payment().processCreditSaleTransactionWithCardReader(saleRequest(2500), declined);
        // Code 0 only means the call finished; the decline shows in the transaction response code,
        // and no amount is authorized.
        assertEquals(0, (int) declined.await().code);
        assertEquals(TransactionResponseCode.Declined, declined.response.getTransactionResponseCode());
        assertNull(declined.response.getAuthorizedAmount());
    }

    @Test
    public void aBalanceInquiryAnswersTheBalanceOfTheCardAtTheReader() {
        // The third argument 4200 is the balance that the inquiry is expected to report as its
        // available balance.
        StandInReader.presentCard("4111111111111111", "1230", 4200);
        Tx inquiry = new Tx();
        sdk.payment().processCreditBalanceInquiryWithCardReader(new CreditBalanceInquiryTransactionRequest("3456", null, null), inquiry);
        assertEquals(Integer.valueOf(4200), inquiry.await().response.getAvailableBalance());
    }

    @Test
    public void followUpsFindTheOriginalSale() {
        TransactionResponse sale = sale();
        String id = sale.getTransactionId();

        Tx adjust = new Tx();
        sdk.payment().processCreditSaleAdjustTransaction(new CreditSaleAdjustTransactionRequest(id, new Amount("USD", 3000), null, true), adjust);
        // The adjustment authorizes the new 3000 and keeps the original sale's transaction group
        // id.
        assertEquals(Integer.valueOf(3000), adjust.await().response.getAuthorizedAmount());
        assertEquals(sale.getTransactionGroupId(), adjust.response.getTransactionGroupId());

        Tx voided = new Tx();
        sdk.payment().processVoidTransaction(new VoidTransactionRequest(id, "3456", "0", "0", null), voided);
        // Voiding the sale answers with the sale's original 2500, not the 3000 from the
        // adjustment.
        assertEquals(Integer.valueOf(2500), voided.await().response.getAuthorizedAmount());

        Tx unknown = new Tx();
        sdk.payment().processVoidTransaction(new VoidTransactionRequest("no-such-id", "3456", "0", "0", null), unknown);
        assertEquals(2400, (int) unknown.await().code);

        // A second card is presented for the token enrollment, and the token sale later reports
        // this card's type.
        StandInReader.presentCard("371449635398431", "0527");
        Tx enrollment = new Tx();
        TokenRequestParameters parameters = new TokenRequestParameters.Builder().createTokenEnrollmentRequestParameters();
        sdk.payment().processTokenEnrollmentWithCardReader(new TokenEnrollmentTransactionRequest(parameters, "3456", "0", "0"), enrollment);
        // The token identifier from the enrollment response is the only link between the card and
        // the token sale that follows.
        String token = enrollment.await().response.getTokenResponseParameters().getTokenIdentifier();
        Tx tokenSale = new Tx();
        sdk.payment().processTokenSaleTransaction(new TokenSaleTransactionRequest(new Amount("USD", 1200), null, token, true), tokenSale);
        assertEquals(CardType.Amex, tokenSale.await().response.getCardType());
    }

    @Test
    public void noPendingTransactionsAndAbortAnswersTheOpenTransaction() {
        // On a freshly initialized SDK with nothing lost, both the pending check and the pending
        // list are empty.
        assertFalse(sdk.payment().hasPendingTransactions());
        Answer<List<PendingTransaction>> pending = new Answer<>();
        sdk.payment().getPendingTransactions(pending::done);
        assertTrue(pending.await().value.isEmpty());

        Tx aborted = new Tx();
        sdk.payment().processCashTransaction(new CashSaleTransactionRequest(new Amount("USD", 700), true), aborted);
        // abortTransaction is called before anything idles the main looper, which is where the
        // sale's answer would be delivered; the sale then answers 4945 with no response.
        sdk.payment().abortTransaction();
        assertEquals(4945, (int) aborted.await().code);
        assertNull(aborted.response);
    }

    @Test
    public void aSaleWhoseAnswerIsLostIsPendingUntilReversed() {
        // Makes the next sale's answer go missing, so the sale ends with 4901 and stays pending.
        NativeHelper.loseNextAnswer();
        StandInReader.presentCard("4111111111111111", "1230");
        CreditSaleTransactionRequest request = saleRequest(2500);
        Tx lost = new Tx();
        sdk.payment().processCreditSaleTransactionWithCardReader(request, lost);
        assertEquals(4901, (int) lost.await().code);
        assertTrue(sdk.payment().hasPendingTransactions());
        Answer<List<PendingTransaction>> pending = new Answer<>();
        sdk.payment().getPendingTransactions(pending::done);
        // The pending entry is matched to the request by its client transaction id, since the lost
        // sale has no response to take an id from.
        assertEquals(request.getClientTransactionId(), pending.await().value.get(0).getClientTransactionId());

        Answer<Void> reversal = new Answer<>();
        // Once reversal answers 0, no pending transaction is left, and the history holds no entry
        // with the reversed sale's client transaction id.
        sdk.payment().reverseAllPendingTransactions(reversal::done);
        assertEquals(0, code(reversal));
        assertFalse(sdk.payment().hasPendingTransactions());
        Answer<List<TransactionHistorySummary>> history = new Answer<>();
        // A query built with no criteria set.
        sdk.user().getTransactionHistory(new TransactionQueryBuilder().createQueryCriteria(), history::done);
        for (TransactionHistorySummary summary : history.await().value) {
            assertNotEquals(request.getClientTransactionId(), summary.getClientTransactionId());
        }
    }

    @Test
    public void storeAndForwardKeepsOfflineSalesUntilUploadVoidOrDelete() {
        Answer<UserProfile> login = new Answer<>();
        // An offline login is what enables store-and-forward, and isEnabled is asserted just after
        // it.
        sdk.storeAndForward().loginOffline("driver", "secret", login::done);
        assertEquals(0, code(login));
        assertTrue(sdk.storeAndForward().isEnabled());

        // One presented card is used by both stored sales in the loop.
        StandInReader.presentCard("6011000990139424", "1129");
        StoreAndForwardCreditSaleTransactionRequest first = new StoreAndForwardCreditSaleTransactionRequest(new Amount("USD", 1500), false);
        StoreAndForwardCreditSaleTransactionRequest second = new StoreAndForwardCreditSaleTransactionRequest(new Amount("USD", 1600), false);
        for (StoreAndForwardCreditSaleTransactionRequest request : new StoreAndForwardCreditSaleTransactionRequest[]{first, second}) {
            Tx stored = new Tx();
            sdk.storeAndForward().processStoreAndForwardCreditSaleTransactionWithCardReader(request, stored);
            // Stored sales get no transaction id until they are uploaded, as the upload below
            // shows.
            assertNull(stored.await().response.getTransactionId());
        }

        Answer<Void> update = new Answer<>();
        // The stored sale is looked up by client transaction id, and reading it back returns the
        // note "ride 79".
        sdk.storeAndForward().updateStoredTransaction(first.getClientTransactionId(), null, "ride 79", true, true, "sig", update::done);
        assertEquals(0, code(update));
        Answer<StoredTransactionSummary> got = new Answer<>();
        sdk.storeAndForward().getStoredTransactionWithClientTransactionID(first.getClientTransactionId(), got::done);
        assertEquals("ride 79", got.await().value.getTransactionNotes());

        Tx upload = new Tx();
        sdk.storeAndForward().uploadStoredTransaction(first.getClientTransactionId(), upload);
        // After upload the sale has a transaction id and reports the type of the card that was
        // presented.
        assertNotNull(upload.await().response.getTransactionId());
        assertEquals(CardType.Discover, upload.response.getCardType());
        Tx voided = new Tx();
        sdk.storeAndForward().processVoidStoredTransaction(new StoreAndForwardVoidTransactionRequest(second.getClientTransactionId()), voided);
        assertEquals(0, (int) voided.await().code);

        Answer<List<StoredTransactionSummary>> left = new Answer<>();
        sdk.storeAndForward().getStoredTransactions(true, left::done);
        // Neither the uploaded sale nor the voided one is still listed among the stored
        // transactions.
        for (StoredTransactionSummary summary : left.await().value) {
            assertNotEquals(first.getClientTransactionId(), summary.getClientTransactionId());
            assertNotEquals(second.getClientTransactionId(), summary.getClientTransactionId());
        }
        Answer<Void> delete = new Answer<>();
        // Once uploaded, the first sale is no longer stored, so deleting it answers 2400 like
        // other lookups of unknown ids.
        sdk.storeAndForward().deleteStoredTransactionWithClientTransactionID(first.getClientTransactionId(), delete::done);
        assertEquals(2400, code(delete));
    }
}
