/*
 * Starts the server from PaymentsServerStandIn before each test and points the JDK's trust store
 * properties at its key store, restoring the former values afterwards. Replies from the
 * registration and transaction listeners land as text in one blocking queue, so tests can wait for
 * them with a timeout. The first test follows a refused registration and the checks that then
 * refuse a sale, an unregistration and a licence number in the wrong format. The second shows a
 * sale refused at submit before any request reaches the server, and the third checks totals under
 * a German locale.
 */
package com.belberen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import belberen.PaymentsServerStandIn;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Registration against the licence server's stand-in, which always refuses, and the card
 * transactions behind it. The code's URLs stay as they are: stubs/hosts resolves their host to
 * the stand-in, whose certificate the test trusts (through the JDK's own TLS, which reads the
 * trust store properties).
 */
@RunWith(HttpClientTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransactionTest {

	/**
	 * Three groups of four characters joined by dashes, the XXXX-XXXX-XXXX format that the last
	 * check of the first test enforces.
	 */
	private static final String LICENSE = "ABCD-EFGH-IJKL";

	private final Context context = RuntimeEnvironment.getApplication();
	private final LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
	private final RegistrationListener registrationListener = (text, success) -> replies.add(text + " " + success);
	/**
	 * Only the error's message is queued, and both listeners share one queue, so an unexpected
	 * reply of either kind turns up in the same polls.
	 */
	private final TransactionListener transactionListener = (response, error) -> replies.add(error.getMessage());
	private PaymentsServerStandIn server;
	private String trustStore;
	private String trustStorePassword;

	@Before
	public void setUp() throws Exception {
		server = PaymentsServerStandIn.start();
		// System.setProperty returns the earlier value, or null if none was set; tearDown uses
		// that value to put the old state back.
		trustStore = System.setProperty("javax.net.ssl.trustStore", PaymentsServerStandIn.KEYSTORE);
		trustStorePassword = System.setProperty("javax.net.ssl.trustStorePassword", PaymentsServerStandIn.PASSWORD);
	}

	@After
	public void tearDown() {
		server.close();
		restore("javax.net.ssl.trustStore", trustStore);
		restore("javax.net.ssl.trustStorePassword", trustStorePassword);
	}

	private static void restore(String key, String value) {
		// A null earlier value means the property did not exist, so it is cleared;
		// System.setProperty would throw on a null value.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private static CreditCard card() {
		CreditCard card = new CreditCard();
		card.setCardNumber("4111111111111111");
		card.setExpirationDate("1225");
		return card;
	}

	@Test
	public void registrationIsRefusedAndASaleBehindItToo() throws Exception {
		Transaction.processRegistration(context, registrationListener, LICENSE, "5551234567", "CAB-7");

		// Registration answers through the listener, so the test waits up to 20 seconds for the
		// refusal text followed by the success flag false.
		assertEquals("License number " + LICENSE + " cannot be registered. false", replies.poll(20, TimeUnit.SECONDS));
		// The server records each request's path and query; the expected entry shows the exact
		// query the client builds from the licence, phone number and workstation id.
		assertEquals(Arrays.asList("/LicenseRegistration/Default.aspx?LicenseKey=" + LICENSE
				+ "&Action=1&Version=1.4&WorkstationId=CAB-7&PhoneNumber=5551234567&AppVersion=0.0.11"), server.received());
		// With registration refused, isRegistered reads false and the sale is refused with
		// InvalidTransactionException instead of being sent.
		assertFalse(Transaction.isRegistered(context));
		try {
			Transaction.processSale(context, transactionListener, card(), "12.50", "1 Main St", "12345", "123");
			fail("sale without registration");
		} catch (InvalidTransactionException expected) {
			assertEquals("Device must be registered before processing transactions.", expected.getMessage());
		}
		try {
			// Unregistration compares the supplied licence with the one on file; the refused
			// registration left none to match.
			Transaction.processUnregistration(context, registrationListener, LICENSE, "5551234567", "CAB-7");
			fail("unregistration without a licence on file");
		} catch (RegistrationException expected) {
			assertEquals("Supplied license number does not match number on file.", expected.getMessage());
		}
		try {
			// Only the dash layout differs from LICENSE: "ABCDEFGH-IJKL" has one dash where the
			// format requires two.
			Transaction.processRegistration(context, registrationListener, "ABCDEFGH-IJKL", "5551234567", "CAB-7");
			fail("licence number without its dashes");
		} catch (RegistrationException expected) {
			assertEquals("License Number is invalid, format must be XXXX-XXXX-XXXX.", expected.getMessage());
		}
	}

	@Test
	public void submittedTransactionIsRefusedWithoutTheRegisteredDeviceId() throws Exception {
		Transaction sale = new Transaction(context);
		sale.setTransactionType(TransactionType.SALE);
		sale.setCreditCard(card());
		sale.setAmount("12.50");
		sale.setTaxAmount("0.80");
		sale.setCVVCode("123");
		sale.addTransactionListener(transactionListener);
		// The grand total adds tax to amount: 12.50 + 0.80 = 13.30.
		assertEquals("13.30", sale.getGrandTotal());
		try {
			// Ten digits is one more than the nine-character limit the test expects setZipCode to
			// enforce.
			sale.setZipCode("1234567890");
			fail("zip code over 9 characters");
		} catch (IllegalArgumentException expected) {
			assertNotNull(expected.getMessage());
		}
		try {
			// With no registration there is no device id, so submit throws. The empty list of
			// received requests and the empty queue after 200 ms confirm that nothing was sent or
			// reported.
			sale.submit(context);
			fail("submitted without registration");
		} catch (InvalidTransactionException expected) {
			assertEquals("Device Id is required.", expected.getMessage());
		}
		assertTrue(server.received().isEmpty());
		assertNull(replies.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void totalsKeepTheirPointUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		// Locale.GERMANY writes decimals with a comma, yet the totals must still read 13.30, so
		// they are formatted independently of the default locale. The finally block restores the
		// default so that other tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		try {
			Transaction sale = new Transaction(context);
			sale.setAmount("12.50");
			sale.setTaxAmount("0.80");
			assertEquals("13.30", sale.getSubTotal());
			assertEquals("13.30", sale.getGrandTotal());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
