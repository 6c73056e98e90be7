/*
 * Robolectric tests of PaymentDevice, the card-reader part of an initialized Ingenico SDK, driven
 * through StandInReader. They cover connection events to registered DeviceStatusHandlers, handlers
 * that come and go during events, search and selection, setup and reader queries, a magnetic card
 * read, sales without a reader or a card, firmware download and install, and the exact
 * IllegalArgumentException messages of argument checks. Handlers append labelled events to one
 * list that tests wait on with idleUntil. Answer and Tx take a callback's code and value. The
 * @After method unregisters both handlers and releases an initialized reader, so each test starts
 * disconnected.
 */
package com.alnolix.mpos.sdk;

import static com.alnolix.mpos.sdk.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alnolix.mpos.sdk.SdkTestSupport.Answer;
import com.alnolix.mpos.sdk.SdkTestSupport.Tx;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.FirmwareInfo;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.roam.roamreaderunifiedapi.StandInReader;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandlerWithAudioJackDetection;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.Device;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/** The card reader through PaymentDevice, and the argument checks of the SDK's calls. */
@RunWith(RobolectricTestRunner.class)
public class PaymentDeviceTest {

    /**
     * Each test instance gets an SDK from SdkTestSupport, and device is that SDK's reader object.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Ingenico sdk = SdkTestSupport.initializedSdk();
    private final PaymentDevice device = sdk.device();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every event is stored as handler name plus event, so the list shows both which handler got
     * it and in what order.
     */
    private final DeviceStatusHandler plain = handler("plain", events::add);
    private final DeviceStatusHandlerWithAudioJackDetection detecting = new DeviceStatusHandlerWithAudioJackDetection() {
        @Override public void onDetectionStarted() { events.add("detecting detection started"); }
        @Override public void onDetectionStopped() { events.add("detecting detection stopped"); }
        @Override public void onConnected() { events.add("detecting connected"); }
        @Override public void onDisconnected() { events.add("detecting disconnected"); }
        @Override public void onError(String error) { events.add("detecting error"); }
    };

    /**
     * Reports each event as name plus event to the consumer. onError drops the error text, so only
     * the fact of an error is recorded.
     */
    private static DeviceStatusHandler handler(final String name, final Consumer<String> events) {
        return new DeviceStatusHandler() {
            @Override public void onConnected() { events.accept(name + " connected"); }
            @Override public void onDisconnected() { events.accept(name + " disconnected"); }
            @Override public void onError(String error) { events.accept(name + " error"); }
        };
    }

    /**
     * Handlers are unregistered first so that release's disconnect events don't reach them. The
     * test waits for release's callback so the next test finds the reader free, and it calls
     * release only when initialized.
     */
    @After
    public void releaseTheReader() {
        device.unregisterConnectionStatusUpdates(plain);
        device.unregisterConnectionStatusUpdates(detecting);
        if (device.initialized()) {
            AtomicBoolean released = new AtomicBoolean();
            device.release(() -> released.set(true));
            idleUntil(released::get);
        }
    }

    @Test
    public void statusEventsReachTheHandlersAndReleaseDisconnects() {
        device.registerConnectionStatusUpdates(plain);
        device.registerConnectionStatusUpdates(detecting);
        device.setDeviceTypes(Arrays.asList(DeviceType.G4x, DeviceType.RP450c, DeviceType.RP350x));
        device.initialize(context);
        // Four events in this order: detection starts, each handler gets connected in registration
        // order, then detection stops.
        idleUntil(() -> events.size() == 4);
        assertEquals(Arrays.asList("detecting detection started", "plain connected", "detecting connected",
                "detecting detection stopped"), events);
        assertTrue(device.connected());
        // Through the audio jack only swipe is allowed, which matches the audio-jack types set
        // above.
        assertEquals(Collections.singletonList(POSEntryMode.Swipe), device.allowedPOSEntryModes());
        assertEquals(CommunicationType.AudioJack, device.getActiveCommunicationType());

        List<String> late = new ArrayList<>();
        DeviceStatusHandler lateHandler = handler("late", late::add);
        // A handler registered while the reader is connected hears connected at once, since late
        // is checked without any idling.
        device.registerConnectionStatusUpdates(lateHandler);
        assertEquals(Collections.singletonList("late connected"), late);
        device.unregisterConnectionStatusUpdates(lateHandler);

        events.clear();
        AtomicBoolean released = new AtomicBoolean();
        device.release(() -> released.set(true));
        // Right after release is called, changing the device type throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> device.setDeviceType(DeviceType.RP450c));
        // Release sends one disconnected per handler in registration order and leaves the device
        // neither connected nor initialized.
        idleUntil(() -> released.get() && events.size() == 2);
        assertEquals(Arrays.asList("plain disconnected", "detecting disconnected"), events);
        assertFalse(device.connected());
        assertFalse(device.initialized());
    }

    /**
     * Twenty handlers stay registered with plain while another thread keeps registering and
     * unregistering one more handler, and select runs 500 times with the main looper idled each
     * time. plain must get exactly 500 events, so churn in the handler list never drops or repeats
     * an event for the others.
     */
    @Test
    public void handlersComingAndGoingMeanwhileLeaveTheOthersEveryEvent() throws InterruptedException {
        SdkTestSupport.connectReader(device);
        List<DeviceStatusHandler> others = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            others.add(handler("other", name -> { }));
            device.registerConnectionStatusUpdates(others.get(i));
        }
        device.registerConnectionStatusUpdates(plain);
        events.clear();
        AtomicBoolean stop = new AtomicBoolean();
        Thread app = new Thread(() -> {
            while (!stop.get()) {
                DeviceStatusHandler passing = handler("passing", name -> { });
                device.registerConnectionStatusUpdates(passing);
                device.unregisterConnectionStatusUpdates(passing);
            }
        });
        app.start();
        try {
            // The second RP750x reader StandInReader lists. Selecting it again while connected
            // still gives plain one event per call.
            Device reader = StandInReader.readersOfType(DeviceType.RP750x).get(1);
            for (int i = 0; i < 500; i++) {
                device.select(reader);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The churning thread is stopped and joined in finally, so it ends even if a select
            // throws. Only then are the twenty handlers unregistered.
            stop.set(true);
            app.join();
            for (DeviceStatusHandler other : others) {
                device.unregisterConnectionStatusUpdates(other);
            }
        }
        assertEquals(500, events.size());
    }

    @Test
    public void aFoundReaderIsSelectedSetUpAndAnswers() {
        device.setDeviceType(DeviceType.RP750x);
        List<Device> found = new CopyOnWriteArrayList<>();
        AtomicBoolean complete = new AtomicBoolean();
        device.search(context, new SearchListener() {
            @Override public void onDeviceDiscovered(Device d) { found.add(d); }
            @Override public void onDiscoveryComplete() { complete.set(true); }
        });
        idleUntil(complete::get);
        // With RP750x set, search reports one reader per CommunicationType value.
        assertEquals(CommunicationType.values().length, found.size());
        Device usb = null;
        for (Device d : found) {
            // The reader whose name contains "usb", ignoring case. If none matched, usb stays null
            // and select gets null.
            if (d.getName().toLowerCase().contains("usb")) {
                usb = d;
            }
        }
        device.select(usb);
        device.initialize(context);
        idleUntil(device::connected);
        assertEquals(CommunicationType.Usb, device.getActiveCommunicationType());
        assertEquals(DeviceType.RP750x, device.getType());

        // setup answers code 0, after which isSetupRequired is false and checkDeviceSetup also
        // reports false.
        Answer<Void> setup = new Answer<>();
        device.setup(setup::done);
        assertEquals(0, (int) setup.await().code);
        assertFalse(device.isSetupRequired());
        Answer<Boolean> check = new Answer<>();
        device.checkDeviceSetup(check::done);
        assertFalse(check.await().value);

        Answer<String> serial = new Answer<>();
        device.getDeviceSerialNumber(serial::done);
        assertEquals("RP750x Usb", serial.await().value);
        // The battery level is set just before the query, so 42 must come back unchanged through
        // getBatteryLevel.
        StandInReader.setBatteryLevel(42);
        Answer<Integer> battery = new Answer<>();
        device.getBatteryLevel(battery::done);
        assertEquals(Integer.valueOf(42), battery.await().value);
        Answer<Void> beep = new Answer<>();
        device.configureBeep(true, false, beep::done);
        assertEquals(0, (int) beep.await().code);

        // The card presented here is what readMagneticCardData returns, with POSEntryMode Swipe.
        StandInReader.presentCard("6011000990139424", "1129");
        Answer<Card> swiped = new Answer<>();
        device.readMagneticCardData(swiped::done);
        assertEquals("6011000990139424", swiped.await().value.getCardNumber());
        assertEquals(POSEntryMode.Swipe, swiped.value.getPOSEntryMode());
    }

    @Test
    public void aCardReaderSaleNeedsAConnectedReaderAndACardPresented() {
        // The card is presented first, so the first sale lacks only a reader and ends with 6001.
        // Then a reader is connected and presentCard(null, null) removes the card, and the sale
        // ends with 6002.
        StandInReader.presentCard("4111111111111111", "1230");
        Tx noReader = new Tx();
        sdk.payment().processCreditSaleTransactionWithCardReader(new CreditSaleTransactionRequest(new Amount("USD", 2500), false), noReader);
        assertEquals(6001, (int) noReader.await().code);

        SdkTestSupport.connectReader(device);
        StandInReader.presentCard(null, null);
        Tx noCard = new Tx();
        sdk.payment().processCreditSaleTransactionWithCardReader(new CreditSaleTransactionRequest(new Amount("USD", 2500), false), noCard);
        assertEquals(6002, (int) noCard.await().code);
    }

    @Test
    public void anOfferedFirmwareIsDownloadedAndInstalled() throws Exception {
        // A 120000-byte image served on an ephemeral loopback port. Only its length is checked
        // later.
        byte[] image = new byte[120_000];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/firmware/rp750x-2.0.bin", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(image);
            }
        });
        server.start();
        try {
            SdkTestSupport.connectReader(device);
            StandInReader.offerFirmwareUpdate("2.0", "http://localhost:" + server.getAddress().getPort() + "/firmware/rp750x-2.0.bin", true);

            Answer<FirmwareUpdateAction> offered = new Answer<>();
            // With the update offered, checkFirmwareUpdate reports Required.
            device.checkFirmwareUpdate((code, action, info) -> offered.done(code, action));
            assertEquals(FirmwareUpdateAction.Required, offered.await().value);

            List<String> progress = new CopyOnWriteArrayList<>();
            Answer<Void> update = new Answer<>();
            device.updateFirmware(new UpdateFirmwareCallback() {
                @Override public void downloadProgress(Long bytes, Long total) { progress.add("download " + bytes + "/" + total); }
                @Override public void updateProgress(Integer sent, Integer total) { progress.add("update " + sent + "/" + total); }
                @Override public void done(Integer responseCode) { update.done(responseCode); }
            });
            assertEquals(0, (int) update.await().code);
            // Only the last two progress lines are checked: download at 120000/120000, then
            // install at 120000/120000.
            assertEquals("download 120000/120000", progress.get(progress.size() - 2));
            assertEquals("update 120000/120000", progress.get(progress.size() - 1));
            // The download is kept under the app's files directory as firmwares/RP750x-2.0.bin.
            assertEquals(120_000, new File(context.getFilesDir(), "firmwares/RP750x-2.0.bin").length());

            Answer<FirmwareInfo> after = new Answer<>();
            // The lambda folds the action into the code, giving -1 unless the action is None. Code
            // 0 therefore means no further update is offered and the current version is now 2.0.
            device.checkFirmwareUpdate((code, action, info) -> after.done(action == FirmwareUpdateAction.None ? code : -1, info));
            assertEquals(0, (int) after.await().code);
            assertEquals("2.0", after.value.getCurrentVersion());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void nullAndEmptyArgumentsAreRejectedBeforeAnyWork() {
        // Each call must throw IllegalArgumentException with exactly this message. A MOBY3000-only
        // list is refused as not audio-jack.
        assertRejected("deviceTypes cannot be null", () -> device.setDeviceTypes(null));
        assertRejected("Collection cannot be empty", () -> device.setDeviceTypes(Collections.<DeviceType>emptyList()));
        assertRejected("deviceTypes should contain only card readers that can communicate via audio jack",
                () -> device.setDeviceTypes(Collections.singletonList(DeviceType.MOBY3000)));
        assertRejected("Callback cannot be null", () -> sdk.ping(null));
        // The timeout check refuses 0 with 60000, and 10000 with 61000, each with the same
        // message.
        assertRejected("Timeout value should be between 10 - 60 seconds",
                () -> sdk.initialize(context, "http://localhost", "api-key", "7.91", 0, 60_000));
        assertRejected("Timeout value should be between 10 - 60 seconds",
                () -> sdk.initialize(context, "http://localhost", "api-key", "7.91", 10_000, 61_000));
        assertRejected("GetProcessorInfoCallback cannot be null", () -> sdk.user().getProcessorInfo(null));
        // never is passed so that a callback exists, leaving password as the only null argument.
        Answer<UserProfile> never = new Answer<>();
        assertRejected("password cannot be null", () -> sdk.storeAndForward().loginOffline("driver", null, never::done));
        assertRejected("cardRemovalTimeout cannot be null", () -> device.waitForCardRemoval(null, code -> { }));
    }

    /**
     * assertThrows returns the thrown exception, so its message can be compared exactly.
     */
    private static void assertRejected(String message, Runnable call) {
        assertEquals(message, assertThrows(IllegalArgumentException.class, call::run).getMessage());
    }
}
