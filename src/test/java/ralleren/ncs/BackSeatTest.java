package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralleren.ncs.AppStart.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backseat.BackSeatTablet;
import ralleren.ncs.itc.backseat.BackSeatService;

/** The link to the backseat tablet, from the app's start, with the tablet's stand-in on the hotspot network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class BackSeatTest {

    private static final String VEHICLE = "CAB-7";
    /** the first discovery goes out at once and is repeated every 10 s */
    private static final long LINK_WAIT = 20000;

    private BackSeatTablet tablet;
    private ActivityController<? extends Activity> app;
    private TaxiPlexer main;

    @Before
    public void startTablet() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("VehicleID", VEHICLE).commit();
        // the link state is static: an earlier test's link counts as down
        BackSeatService.backseat_connection_error = true;
        tablet = new BackSeatTablet(VEHICLE);
    }

    private void launch() throws Exception {
        app = AppStart.launch();
        main = (TaxiPlexer) app.get();
        waitFor(LINK_WAIT, () -> screen().contains("Backseat: connected"));
    }

    /** Starts the app with the trip picked. */
    private TaxiPlexer.Trip launchWithTrip(String number, String client) throws Exception {
        launch();
        TaxiPlexer.Trip trip = TaxiPlexerTest.trip(number, "C" + number, "PU\nDO", "PICKEDUP", client);
        main.updateTrip(trip);
        screen();
        main.selectTrip(trip);
        return trip;
    }

    @After
    public void stop() throws Exception {
        if (app != null) {
            app.close();
            // the unbinding: BackSeatService stops
            shadowOf(Looper.getMainLooper()).idle();
        }
        tablet.close();
    }

    private String screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("|", AppStart.texts(main.getWindow().getDecorView()));
    }

    private List<JSONObject> received(int messageType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject msg : tablet.received())
            if (msg.optInt("MessageType") == messageType)
                found.add(msg);
        return found;
    }

    private boolean acked(long tag) {
        for (JSONObject msg : tablet.received())
            if (msg.optInt("AckType", -1) == 2 && msg.optLong("MsgTag") == tag)
                return true;
        return false;
    }

    private JSONObject message(int type, long tag, String key, Object value) throws Exception {
        return new JSONObject().put("MessageType", type).put("MsgTag", tag).put(key, value);
    }

    /** The tablet sends the message and the app acks it. */
    private void sendAndWaitForAck(JSONObject msg) throws Exception {
        tablet.send(msg);
        waitFor(LINK_WAIT, () -> acked(msg.optLong("MsgTag")));
    }

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void linkComesUpOnTheHotspotNetworkAndLogOffTakesItDown() throws Exception {
        launch();
        long timers = timerThreads();
        JSONObject discovery = received(100).get(0);
        assertEquals(BackSeatTablet.HOTSPOT_ADDRESS, discovery.getString("ipAddress"));
        assertEquals(VEHICLE, discovery.getString("vehicleNumber"));
        assertEquals(BackSeatTablet.TABLET_ADDRESS, BackSeatService.BackSeat_Address.getHostAddress());
        assertTrue(screen().contains("Backseat: connected|Card reader: not connected|Banner|"));

        main.stopBackSeatLink();
        screen();
        assertEquals("BACKSEAT SERVICE STOPPED", ShadowToast.getTextOfLatestToast());
        int discoveries = received(100).size();
        // the stopped service reports the link down
        waitFor(5000, () -> screen().contains("Backseat: not connected"));
        assertEquals(discoveries, received(100).size());
        // the stopped service's discovery and status timers end with it
        waitFor(5000, () -> timerThreads() == timers - 2);
    }

    @Test
    public void afterLogOffTabletMessagesAreNotReceivedUntilTheNextLogOn() throws Exception {
        TaxiPlexer.Trip trip = launchWithTrip("701", "Ann");
        main.stopBackSeatLink();
        tablet.send(message(3001, 1, "TipAmount", 2.5));
        Thread.sleep(3000);
        assertFalse(screen().contains("$2.50"));
        assertEquals(0, trip.tipAmount, 0);

        app.close();
        launch();
        sendAndWaitForAck(message(3003, 2, "PromoCode", "LOGGEDON"));
        waitFor(5000, () -> screen().contains("Promo code: LOGGEDON"));
    }

    @Test
    public void tabletMessagesChangeTheTripTheMeterAndTheReaderAndAreAcked() throws Exception {
        launch();
        main.updateTrip(TaxiPlexerTest.trip("501", "C501", "PU", "PICKEDUP", "Ann"));
        TaxiPlexer.Trip dropOff = TaxiPlexerTest.trip("501", "C501", "DO", "PICKEDUP", "Ann");
        main.updateTrip(dropOff);
        screen();
        main.selectTrip(dropOff);

        sendAndWaitForAck(message(3000, 1, "DropOffAddress", "9 Elm St, Springfield"));
        sendAndWaitForAck(message(3001, 2, "TipAmount", 2.5));
        sendAndWaitForAck(message(3005, 3, "Amount", 14.4));
        sendAndWaitForAck(message(3008, 4, "IngenicoConnected", true));
        sendAndWaitForAck(message(3010, 5, "Fare", 12.4));
        tablet.send(message(3016, 6, "BannerText", "Ride safe"));

        waitFor(5000, () -> screen().contains("Ride safe"));
        String shown = screen();
        assertTrue(shown, shown.contains("Card reader: connected|Paid by card at the backseat: $14.40|Ride safe|"));
        assertTrue(shown, shown.contains("FOR HIRE|$12.40|C501 Ann|Extras $2.50"));
        assertTrue(shown, shown.contains("Ann - 9 Elm St|C501"));
        assertEquals(2, dropOff.TripPayStatus);
        assertEquals("2.50", TaxiPlexer.MeterExtras);
        assertTrue(main.isSwiperConnected);
    }

    @Test
    public void appMessageIsResentUntilTheTabletAcksIt() throws Exception {
        // the card reader's status inquiry, sent when the link comes up
        tablet.ignoreNext(1);
        launch();
        waitFor(LINK_WAIT, () -> received(2008).size() >= 2);
        long tag = received(2008).get(0).getLong("MsgTag");
        assertEquals(tag, received(2008).get(1).getLong("MsgTag"));
        Thread.sleep(4000);
        int copies = 0;
        for (JSONObject inquiry : received(2008))
            if (inquiry.getLong("MsgTag") == tag)
                copies++;
        assertEquals(2, copies);
    }

    @Test
    public void aSecondDeviceAnsweringForThisVehicleNeitherTakesTheLinkNorIsHeard() throws Exception {
        TaxiPlexer.Trip trip = launchWithTrip("801", "Cy");
        // another device on the network (this machine) answers the discovery for this vehicle, then sends a tip
        try (DatagramSocket device = new DatagramSocket()) {
            for (JSONObject msg : new JSONObject[]{
                    new JSONObject().put("MessageType", 100).put("ipAddress", "127.0.0.1").put("vehicleNumber", VEHICLE),
                    message(3001, 1, "TipAmount", 9.5).put("AckType", 0).put("vehicleNumber", VEHICLE)}) {
                byte[] bytes = (msg + "\u0004").getBytes(StandardCharsets.UTF_8);
                device.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), 4442));
            }
        }
        tablet.send(message(3003, 2, "PromoCode", "TABLET"));
        waitFor(5000, () -> screen().contains("Promo code: TABLET"));
        assertEquals(BackSeatTablet.TABLET_ADDRESS, BackSeatService.BackSeat_Address.getHostAddress());
        assertEquals(0, trip.tipAmount, 0);
        assertFalse(screen().contains("$9.50"));
    }

    @Test
    public void messageForAnotherVehicleIsAckedAndIgnored() throws Exception {
        TaxiPlexer.Trip trip = launchWithTrip("601", "Bob");

        sendAndWaitForAck(message(3000, 1, "DropOffAddress", "7 Other Rd").put("vehicleNumber", "CAB-8"));
        sendAndWaitForAck(message(3003, 2, "PromoCode", "SPRING"));
        waitFor(5000, () -> screen().contains("Promo code: SPRING"));
        assertEquals("1 Station Rd, Springfield", trip.DOaddress);
        assertFalse(screen().contains("Other Rd"));
    }
}
