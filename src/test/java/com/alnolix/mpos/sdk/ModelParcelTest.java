/*
 * Robolectric tests that write SDK model objects into a Parcel and read them back through each
 * class's CREATOR. They check that every field the test set survives and that optional fields left
 * unset come back null rather than as defaults. Sale, keyed, force, balance-inquiry and
 * token-enrollment requests, TransactionResponse and TransactionQuery are covered, plus the
 * masking in Card.toString. All round trips share roundTrip: write, rewind, create, recycle.
 */
package com.alnolix.mpos.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.AVSResponse;
import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.EmvData;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenResponseParameters;
import com.alnolix.mpos.sdk.data.TransactionQuery;
import com.alnolix.mpos.sdk.data.TransactionQueryBuilder;
import com.alnolix.mpos.sdk.request.CreditBalanceInquiryTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionWithCardReaderRequest;
import com.alnolix.mpos.sdk.request.KeyedCreditForceSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.StoreAndForwardKeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.TokenEnrollmentTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * The SDK's model as the SCE screens pass it in intents and bundles: built, parcelled, read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    /**
     * writeToParcel leaves the data position at the end, so setDataPosition(0) must come before
     * createFromParcel, or the creator would read from the end. The finally recycles the parcel
     * back to its pool even when the creator throws.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void secureCardEntrySaleComesBackUnchangedWithoutAFormat() {
        Amount amount = new Amount("USD", 2500, 2000, 0, 100, "promo", 600);
        Product trip = new Product("Taxi Trip", 2000, "Pick Up and dropoff address", "", 1);
        SCECreditSaleTransactionRequest request = new SCECreditSaleTransactionRequest(amount,
                Collections.singletonList(trip), "3456", "0.00", "0.00", "group", "notes", "invoice",
                true, null, "reference", false);
        // Set after construction, to check that state added through a setter is parcelled too.
        request.setCustomData("ride 42");

        SCECreditSaleTransactionRequest copy = roundTrip(request, SCECreditSaleTransactionRequest.CREATOR);

        // Neither value is among the constructor arguments, so the copy is compared with the
        // original's getters rather than with constants.
        assertEquals(request.getClientTransactionId(), copy.getClientTransactionId());
        assertEquals(request.getCreatedTime(), copy.getCreatedTime());
        assertEquals("ride 42", copy.getCustomData());
        assertEquals(TransactionType.CreditSale, copy.getType());
        assertEquals("3456", copy.getClerkID());
        assertEquals("0.00", copy.getGpsLatitude());
        assertEquals("invoice", copy.getMerchantInvoiceId());
        assertEquals(true, copy.getShowNotesAndInvoiceOnReceipt());
        assertEquals("reference", copy.getCustomReference());
        // Amount and Product are compared through toString, so the check does not rely on their
        // equals.
        assertEquals(amount.toString(), copy.getAmount().toString());
        assertEquals(trip.toString(), copy.getProducts().get(0).toString());
        assertEquals("group", copy.getTransactionGroupID());
        assertEquals(false, copy.isCompleted());
        // None of the three was supplied, so each must come back null. A missing UCI format must
        // not turn into a default enum value.
        assertNull(copy.getTokenRequestParameters());
        assertNull(copy.getLocale());
        assertNull(copy.getUCIFormat());

        // The longer constructor takes a Locale and a UCIFormat, and with both set, both must
        // survive the round trip.
        SCECreditSaleTransactionRequest withFormat = new SCECreditSaleTransactionRequest(amount, null,
                null, null, null, Locale.US, null, null, null, null, null, null, null, UCIFormat.Unknown);
        SCECreditSaleTransactionRequest formatCopy = roundTrip(withFormat, SCECreditSaleTransactionRequest.CREATOR);
        assertEquals(Locale.US, formatCopy.getLocale());
        assertEquals(UCIFormat.Unknown, formatCopy.getUCIFormat());
    }

    @Test
    public void keyedSalesKeepTheirCvvAndAvsRequests() {
        // Both keyed request types are built with the boolean false. After parcelling, AVS still
        // reads as not requested and CVV as requested.
        KeyedCardSaleTransactionWithCardReaderRequest keyed = roundTrip(new KeyedCardSaleTransactionWithCardReaderRequest(
                new Amount("USD", 2500), false), KeyedCardSaleTransactionWithCardReaderRequest.CREATOR);
        assertEquals(false, keyed.isCardAVSRequested());
        assertEquals(true, keyed.isCardCVVRequested());

        StoreAndForwardKeyedCardSaleTransactionRequest stored = roundTrip(new StoreAndForwardKeyedCardSaleTransactionRequest(
                new Amount("USD", 2500), false), StoreAndForwardKeyedCardSaleTransactionRequest.CREATOR);
        assertEquals(false, stored.isCardAVSRequested());
        assertEquals(true, stored.isCardCVVRequested());
    }

    @Test
    public void requestsBuiltWithoutAFormatParcel() {
        // A Card and a force sale built mostly from nulls must still parcel. The force sale keeps
        // its authorization code, and it has no UCI format, like balance inquiry and token
        // enrollment.
        Card card = new Card("4111111111111111", "1230", null, null, POSEntryMode.Keyed);
        KeyedCreditForceSaleTransactionRequest force = roundTrip(new KeyedCreditForceSaleTransactionRequest(card,
                new Amount("USD", 2500), null, null, null, null, null, "AUTH1", 7, null, null, null, null, false, null),
                KeyedCreditForceSaleTransactionRequest.CREATOR);
        assertEquals("AUTH1", force.getAuthorizationCode());
        assertNull(force.getUCIFormat());
        assertNull(roundTrip(new CreditBalanceInquiryTransactionRequest("3456", null, null, null, null),
                CreditBalanceInquiryTransactionRequest.CREATOR).getUCIFormat());
        assertNull(roundTrip(new TokenEnrollmentTransactionRequest(null, "3456", null, null, null),
                TokenEnrollmentTransactionRequest.CREATOR).getUCIFormat());
    }

    @Test
    public void aCardsTextShowsNeitherItsNumberNorItsCvv() {
        // toString shows the number only as XXXX plus its last four digits and leaves out the
        // value 737 passed as the fourth argument.
        String text = new Card("4111111111111111", "1230", "12345", "737", POSEntryMode.Keyed).toString();
        assertTrue(text, text.contains("XXXX1111") && !text.contains("4111111111111111") && !text.contains("737"));
    }

    @Test
    public void transactionResponseCarriesAndParcelsWhatItIsBuiltWith() {
        Amount submitted = new Amount("USD", 500);
        TransactionResponse response = new TransactionResponse(500, "AUTH1", "T-1", "INV-1",
                "G-1", "client-1", "clerk", "7", POSEntryMode.Chip, CardVerificationMethod.Pin,
                "************1111", "1230", null, submitted,
                new TokenResponseParameters(TokenResponseParameters.TokenResponseCode.Approved,
                        "token", "source", "data", null),
                "GUID-1", TransactionResponseCode.Approved, CardType.Visa,
                new EmvData("A0000000031010", "VISA CREDIT"), AVSResponse.Unknown, UCIFormat.Unknown,
                "uci");

        TransactionResponse copy = roundTrip(response, TransactionResponse.CREATOR);

        // The toString comparison covers fields that the explicit asserts below skip.
        assertEquals(response.toString(), copy.toString());
        assertEquals(Integer.valueOf(500), copy.getAuthorizedAmount());
        // getAvailableBalance stays null through the round trip, while the authorized amount comes
        // back as the boxed 500.
        assertNull(copy.getAvailableBalance());
        assertEquals("client-1", copy.getClientTransactionId());
        assertEquals("clerk", copy.getClerkDisplay());
        assertEquals(POSEntryMode.Chip, copy.getPosEntryMode());
        assertEquals(TransactionResponseCode.Approved, copy.getTransactionResponseCode());
        assertEquals(CardType.Visa, copy.getCardType());
        assertEquals("VISA CREDIT", copy.getEmvData().getApplicationLabel());
        assertEquals("uci", copy.getUniqueCardIdentifier());

        // The shorter overloads of 18, 19 and 20 arguments, against the 22 above, must still set
        // the response code and card type.
        for (TransactionResponse shorter : new TransactionResponse[] {
                new TransactionResponse(500, "AUTH1", "T-1", "INV-1", "G-1", "client-1", "clerk", "7", POSEntryMode.Chip,
                        CardVerificationMethod.Pin, "************1111", "1230", null, submitted, null, "GUID-1",
                        TransactionResponseCode.Approved, CardType.Visa),
                new TransactionResponse(500, "AUTH1", "T-1", "INV-1", "G-1", "client-1", "clerk", "7", POSEntryMode.Chip,
                        CardVerificationMethod.Pin, "************1111", "1230", null, submitted, null, "GUID-1",
                        TransactionResponseCode.Approved, CardType.Visa, null),
                new TransactionResponse(500, "AUTH1", "T-1", "INV-1", "G-1", "client-1", "clerk", "7", POSEntryMode.Chip,
                        CardVerificationMethod.Pin, "************1111", "1230", null, submitted, null, "GUID-1",
                        TransactionResponseCode.Approved, CardType.Visa, null, AVSResponse.Unknown)}) {
            assertEquals(TransactionResponseCode.Approved, shorter.getTransactionResponseCode());
            assertEquals(CardType.Visa, shorter.getCardType());
        }
    }

    @Test
    public void queryWithFiltersKeepsThemAndPastDaysClearsTheDates() {
        // Past days and an explicit start and end date are both set. The copy keeps past days 7
        // and has both dates null, so past days wins over the range.
        TransactionQuery query = new TransactionQueryBuilder()
                .setTransactionTypes(Arrays.asList(TransactionType.CreditSale, TransactionType.CashSale))
                .setCardTypes(Collections.singletonList(CardType.Visa))
                .setPastDays(7)
                .setStartDate("2024-01-01")
                .setEndDate("2024-01-31")
                .setClerkId("3456")
                .setAuthAmountInCents(0)
                .setPageSize(20)
                .createQueryCriteria();

        TransactionQuery copy = roundTrip(query, TransactionQuery.CREATOR);

        assertEquals(Arrays.asList(TransactionType.CreditSale, TransactionType.CashSale), copy.getTransactionTypes());
        assertEquals(Collections.singletonList(CardType.Visa), copy.getCardTypes());
        assertEquals(Integer.valueOf(7), copy.getPastDays());
        assertNull(copy.getStartDate());
        assertNull(copy.getEndDate());
        assertEquals("3456", copy.getClerkId());
        // An amount of 0 comes back as 0, not null, so zero counts as a set filter.
        assertEquals(Integer.valueOf(0), copy.getAuthAmountInCents());
        assertEquals(Integer.valueOf(20), copy.getPageSize());
        // Filters never set come back null rather than empty or zero.
        assertNull(copy.getPageNumber());
        assertNull(copy.getInvoiceAmountInCents());
        assertNull(copy.getPaymentSources());
    }

    @Test
    public void queryWithoutFiltersComesBackWithEveryFilterUnset() {
        // Only a start date and paging are set. The start date must survive when pastDays is
        // unset, unlike in the query above.
        TransactionQuery query = new TransactionQueryBuilder()
                .setStartDate("2024-01-01")
                .setPageSize(20)
                .setPageNumber(1)
                .createQueryCriteria();

        TransactionQuery copy = roundTrip(query, TransactionQuery.CREATOR);

        // The toString match checks the whole object, and the asserts below pin the fields set and
        // the ones left unset.
        assertEquals(query.toString(), copy.toString());
        assertEquals("2024-01-01", copy.getStartDate());
        assertEquals(Integer.valueOf(20), copy.getPageSize());
        assertEquals(Integer.valueOf(1), copy.getPageNumber());
        assertNull(copy.getPastDays());
        assertNull(copy.getTransactionTypes());
        assertNull(copy.getAuthAmountInCents());
    }
}
