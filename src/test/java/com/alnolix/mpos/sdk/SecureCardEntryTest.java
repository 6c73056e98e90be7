/*
 * Exercises secure card entry end to end under Robolectric. An SCEActivity is built from a
 * credit-sale request, the HTML its WebView loads is checked, and the page's JavaScript bridge is
 * called the way the page's script would call it to charge a card. The activity's result then
 * carries the TransactionResponse back. The other two tests drive Payment's CallbackRelay
 * directly: a result that meets no callback for its key is held, and it is handed over, just once,
 * when a callback registers under that key.
 */
package com.alnolix.mpos.sdk;

import static com.alnolix.mpos.sdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alnolix.mpos.sdk.SdkTestSupport.Tx;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Secure card entry: the page, its charge and the relay that brings the result back. */
@RunWith(RobolectricTestRunner.class)
public class SecureCardEntryTest {

    @Test
    public void theActivityReturnsTheResultOfThePagesCharge() {
        SdkTestSupport.initializedSdk();
        // Amount is in minor units: 4200 with "USD" appears on the page as 42.00 and comes back as
        // an authorized amount of 4200.
        SCECreditSaleTransactionRequest request = new SCECreditSaleTransactionRequest(new Amount("USD", 4200), null, "3456",
                "0.00", "0.00", null, null, null, null, null, null, false);
        Intent intent = SCEActivity.createIntent(RuntimeEnvironment.getApplication(), request);
        SCEActivity activity = Robolectric.buildActivity(SCEActivity.class, intent).setup().get();

        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.wv_secure_card_entry));
        // The HTML is not there right after setup, so idleUntil waits until the WebView has
        // received it through loadDataWithBaseURL.
        idleUntil(() -> page.getLastLoadDataWithBaseURL() != null);
        String html = page.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("CreditSale 42.00"));
        // The page embeds a 36-character id of hex digits and dashes in single quotes, the shape
        // of a UUID, and that id is passed back as the last argument of chargeNow.
        Matcher keyId = Pattern.compile("'([0-9a-f-]{36})'").matcher(html);
        assertTrue(keyId.find());

        // The page reaches Java through the interface registered under the name "Android", so
        // calling chargeNow on it does what the page's script would do.
        SCEFragment.WebAppInterface android = (SCEFragment.WebAppInterface) page.getJavascriptInterface("Android");
        android.chargeNow("4111111111111111", "1230", "12345", keyId.group(1));
        idleUntil(activity::isFinishing);

        // The result code is PAYMENT_RESULT and the extras carry response code 0, and the card
        // number comes back redacted to its last four digits as XXXX1111.
        assertEquals(SCEActivity.PAYMENT_RESULT, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra(SCEActivity.PAYMENT_RESPONSE_CODE, -1));
        TransactionResponse response = result.getParcelableExtra(SCEActivity.PAYMENT_RESPONSE);
        assertEquals(Integer.valueOf(4200), response.getAuthorizedAmount());
        assertEquals("XXXX1111", response.getRedactedCardNumber());
        // The request's client transaction id must reach the response unchanged, which ties the
        // result to this request.
        assertEquals(request.getClientTransactionId(), response.getClientTransactionId());
    }

    @Test
    public void aResultWithoutItsCallbackIsKeptAndDeliveredOnceOnRegistration() {
        Payment payment = new Payment();
        // CallbackRelay is an inner class, so it is bound to this Payment and reports results
        // under the key it was created with.
        TransactionCallback relay = payment.new CallbackRelay("key-1");
        Tx first = new Tx();
        payment.registerCallback("key-1", first);
        relay.done(0, null);
        assertEquals(Integer.valueOf(0), first.code);

        // No new callback is registered when this second result arrives, yet it reaches the
        // callback registered next, so it was held in between.
        relay.done(4945, null);
        Tx second = new Tx();
        payment.registerCallback("key-1", second);
        assertEquals(Integer.valueOf(4945), second.code);

        // A held result is handed over only once: a third registration under the same key receives
        // nothing.
        Tx third = new Tx();
        payment.registerCallback("key-1", third);
        assertNull(third.code);
    }

    @Test
    public void aResultReachesTheCallbackOfItsOwnTransactionThoughAnotherRegisteredMeanwhile() {
        Payment payment = new Payment();
        Tx other = new Tx();
        payment.registerCallback("key-1", other);
        // The result for key-2 does not go to the callback of key-1, although that is the only one
        // registered; results are matched by key.
        payment.new CallbackRelay("key-2").done(0, null);
        assertNull(other.code);

        Tx own = new Tx();
        payment.registerCallback("key-2", own);
        assertEquals(Integer.valueOf(0), own.code);
    }
}
