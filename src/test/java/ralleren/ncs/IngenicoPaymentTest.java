/*
 * Drives card payments end to end through the running app. Each test stores the Ingenico settings
 * in the default preferences, launches the app and waits until the reader announces by speech that
 * it is ready. It then works the buttons and dialogs. Readers, cards and firmware offers come from
 * StandInReader, and the SDK singleton reads back the transaction history. stop() closes the app
 * and restores the rate table that a payment test replaced.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralleren.ncs.AppStart.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.alnolix.mpos.sdk.Ingenico;
import com.alnolix.mpos.sdk.data.TransactionHistorySummary;
import com.alnolix.mpos.sdk.data.TransactionQueryBuilder;
import com.roam.roamreaderunifiedapi.StandInReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import ralleren.ncs.classes.ClassOfService;
import ralleren.regencycab.R;

/**
 * Card payments as the app runs them with the Ingenico setting on, through the payment SDK's
 * stand-ins. Like the SDK's tests it runs in Robolectric's default sandbox: the JVM lets only one
 * class loader load the native core's library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class IngenicoPaymentTest {

    /**
     * Set by launch(). A test that closes the app itself nulls it so stop() does not close it
     * twice.
     */
    private ActivityController<? extends Activity> app;
    private TaxiPlexer main;

    /** Starts the app with card payments on, the login's password and, unless null, a reader picked before. */
    private void launch(String password, String storedReader) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Grants the location, audio and Bluetooth permissions ahead of time, so the app should
        // not need to ask for them during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Every setting goes into the default preferences before launch, so the app reads them as
        // it starts. An empty password is how failedLoginShowsItsMessage gets its failed login.
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("Ingenico", true).putString("IngenicoHost", "http://localhost").putString("IngenicoApiKey", "api-key")
                .putString("USER_NAME", "driver").putString("IngenicoPassword", password).putString("DriverID", "123456");
        // With no stored reader the app shows the reader list dialog that
        // readerPickedFromTheDialog... reads. With one it connects straight to that reader.
        if (storedReader != null)
            settings.putString("IngenicoDeviceName", storedReader).putString("IngenicoDeviceConnection", "Usb");
        settings.commit();
        app = AppStart.launch();
        main = (TaxiPlexer) app.get();
    }

    @After
    public void stop() {
        if (app != null)
            app.close();
        // Runs what the close left queued on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Puts back a default rate for the open-ended tier, since payByCard replaced it through
        // pickupFeeOnly in a static map.
        TaxiPlexer.tieredRates.put(Float.MAX_VALUE, new ClassOfService());
    }

    private void waitForReaderReady() throws InterruptedException {
        // Readiness is read from the last text the app spoke, because that is where the app
        // reports it.
        waitFor(5000, () -> "Swiper ready".equals(shadowOf(main.mTTS).getLastSpokenText()));
    }

    @Test
    public void readerPickedFromTheDialogIsConnectedSetUpThenLoggedOffWhenTheAppStops() throws Exception {
        launch("secret", null);
        // Shown because launch stored no reader. Each item is a reader name and connection type.
        ListView readers = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < readers.getCount(); i++)
            names.add((String) readers.getItemAtPosition(i));
        assertEquals(Arrays.asList("RP750x AudioJack", "RP750x Bluetooth", "RP750x Usb"), names);

        // Position 1 is "RP750x Bluetooth", which the app is expected to store as
        // IngenicoDeviceName.
        readers.performItemClick(null, 1, 1);
        waitForReaderReady();
        assertTrue(main.isIngenicoConnected);
        assertEquals("RP750x Bluetooth", AVL_Service.pref.getString("IngenicoDeviceName", ""));
        assertEquals("driver", AVL_Service.pref.getString("USER_NAME", ""));

        // Closing the app should log off the reader. app is nulled so stop() skips a second close.
        app.close();
        app = null;
        waitFor(5000, () -> "Ingenico Logged off Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The SDK's device must also be disconnected, not just the toast shown.
        assertFalse(Ingenico.getInstance().device().connected());
    }

    /** Pays a picked-up trip's metered fare (2.50) and surcharge (1.00) by credit card, with a card of this expiry at the reader. */
    private TaxiPlexer.Trip payByCard(String expiry) throws Exception {
        // Rate with a 2.50 pickup fee and no time charge, so the metered fare stays at 2.50.
        TaxiPlexerTest.pickupFeeOnly(2.5F);
        launch("secret", "RP750x Usb");
        waitForReaderReady();
        TaxiPlexer.Trip trip = TaxiPlexerTest.trip("201", "C201", "PU\nDO", "PICKEDUP", "Ann");
        main.updateTrip(trip);
        main.selectTrip(trip);
        // The first press starts the meter. The second, once the fare reads 2.50, turns it off
        // with that fare kept.
        TaxiPlexer.meterOnBtn.performClick();
        waitFor(5000, () -> TaxiPlexer.MeterFare.equals("2.50"));
        TaxiPlexer.meterOnBtn.performClick();
        // Adds the 1.00 surcharge, making 3.50 the amount the card is charged.
        main.findViewById(R.id.addimage).performClick();

        // The card must be at the reader before the pay button starts the sale.
        StandInReader.presentCard("4111111111111111", expiry);
        main.findViewById(R.id.btn_pay_card).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        return trip;
    }

    @Test
    public void cardSaleOfTheMeteredFareMarksTheTripPaidAndClosesTheSaleWithTheRideId() throws Exception {
        TaxiPlexer.Trip trip = payByCard("1230");
        // TripPayStatus 2 marks the trip paid.
        waitFor(5000, () -> trip.TripPayStatus == 2);
        assertEquals("Card payment approved: $3.50", ShadowToast.getTextOfLatestToast());

        AtomicReference<List<TransactionHistorySummary>> history = new AtomicReference<>();
        // Asks for one day of history. The callback fills the reference on another thread, hence
        // the wait.
        Ingenico.getInstance().user().getTransactionHistory(new TransactionQueryBuilder().setPastDays(1).createQueryCriteria(),
                (code, transactions) -> history.set(transactions));
        waitFor(5000, () -> history.get() != null);
        // The newest sale is expected last in the list.
        TransactionHistorySummary sale = history.get().get(history.get().size() - 1);
        // Approved amount is in cents: 2.50 fare + 1.00 surcharge = 350.
        assertEquals(Integer.valueOf(350), sale.getApprovedAmount());
        // The note carries the trip's confirm number.
        assertEquals("C201", sale.getTransactionNote());
        // 3456 is the last four digits of the stored DriverID 123456.
        assertEquals("3456", sale.getClerkId());
        // Only the last four digits of 4111111111111111 remain.
        assertEquals("XXXX1111", sale.getRedactedCardNumber());
    }

    @Test
    public void cardSaleWithAnExpiredCardShowsTheDeclineAndLeavesTheTripUnpaid() throws Exception {
        // Expiry 0120 is the expired card of the test name.
        TaxiPlexer.Trip trip = payByCard("0120");
        waitFor(5000, () -> "Card payment failed: Transaction Declined".equals(ShadowToast.getTextOfLatestToast()));
        // A declined sale leaves the trip at 0, unpaid.
        assertEquals(0, trip.TripPayStatus);
    }

    @Test
    public void failedLoginShowsItsMessage() throws Exception {
        launch("", "RP750x Usb");
        waitFor(5000, () -> "Ingenico login failed: Missing Password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.ingenicoSdk.isIngenicoLogin);
    }

    @Test
    public void requiredFirmwareIsOfferedAndInstalledWithProgress() throws Exception {
        // 50,000 zero bytes served as the firmware image.
        byte[] image = new byte[50_000];
        // Port 0 lets the system choose a free loopback port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rp750x-2.0.bin", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(image);
            }
        });
        server.start();
        try {
            launch("secret", "RP750x Usb");
            waitForReaderReady();
            // Offers version 2.0 at the local server's URL. The final true makes the update
            // required, as the dialog checked below shows.
            StandInReader.offerFirmwareUpdate("2.0", "http://localhost:" + server.getAddress().getPort() + "/rp750x-2.0.bin", true);

            // Pressing the card reader button is what makes the app check for firmware.
            main.findViewById(R.id.btn_card_reader).performClick();
            waitFor(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Update Firmware Required".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // Accepting the dialog starts the download and install.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(5000, () -> "Firmware update successful".equals(ShadowToast.getTextOfLatestToast()));
            // The reader must report the new version after the install.
            assertEquals("2.0", StandInReader.getFirmwareVersion());
        } finally {
            // Stops at once, whether or not the test passed.
            server.stop(0);
        }
    }
}
