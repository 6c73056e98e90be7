/*
 * Tests the app's dispatch data end to end: each test starts a DispatchServerStandIn, launches the
 * app through AppStart.launch, and then drives the app in one of several ways (screen clicks,
 * simulated location fixes, direct CallingWS.submit calls, or its own HttpVolleyRequests clients).
 * Results come back on other threads, so every check goes through AppStart.waitFor or a manual
 * sleep-and-idle loop that hands the main looper what those threads post. Replies to a test's own
 * requests pile up in one shared list in arrival order, which tests read by index. Teardown closes
 * the activity, then the server, and resets the static AVL_Service fields the tests write.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralleren.ncs.AppStart.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dispatch.DispatchServerStandIn;
import ralleren.ncs.classes.APIs;
import ralleren.ncs.classes.HttpVolleyRequests;
import ralleren.ncs.webhandler.CallingWS;
import ralleren.ncs.webhandler.WS_Response;
import ralleren.regencycab.BuildConfig;
import ralleren.regencycab.R;

/** One test per job of the dispatch data, each through the app started with the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DispatchDataTest {

    /**
     * Endpoint passed both to CallingWS.submit and to the REST client's xmlStringRequest; the
     * dispatch server answers GetTripState here.
     */
    private static final String SOAP = "http://sdhsapi.taxi.example/soap";

    private DispatchServerStandIn dispatch;
    private ActivityController<? extends Activity> app;
    private TaxiPlexer main;
    /** the replies a test's own HttpVolleyRequests got: code, status, reply */
    private final List<Object[]> replies = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        // Granted before launch because the app's services are created inside AppStart.launch, and
        // the address test needs location updates to reach AVL_Service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Started before the app so the trip fetch made at start finds it; the first test reads
        // the trip list straight after start.
        dispatch = new DispatchServerStandIn();
        app = AppStart.launch();
        main = (TaxiPlexer) app.get();
    }

    @After
    public void stop() {
        app.close();
        dispatch.close();
        // Chained assignment empties all three statics; without it, one test's map credentials
        // would carry into the next test, and so would the last address, which addressAt waits to
        // see change.
        AVL_Service.ITCMapServiceUserName = AVL_Service.ITCMapServicePassword = AVL_Service.address = "";
    }

    private static String texts(View view) {
        // Idling first applies pending UI posts before the tree is read; the method is static so
        // waitFor lambdas can call it on a dialog's view.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("|", AppStart.texts(view));
    }

    private String screen() {
        return texts(main.getWindow().getDecorView());
    }

    /** Opens a list from the main screen; its texts once dispatch's reply has filled it. */
    private String openList(int button, String shown) throws InterruptedException {
        main.findViewById(button).performClick();
        // The latest dialog is the one the click just opened, and its rows fill in only after
        // dispatch replies.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitFor(10000, () -> texts(dialog).contains(shown));
        // Read again after the wait, since the list may have grown further between the check and
        // the return.
        return texts(dialog);
    }

    private HttpVolleyRequests client() {
        // Every client made here feeds the same list; the callback's argument order (code, reply,
        // status, tag) is stored as code, status, reply, and the tag is dropped.
        return new HttpVolleyRequests(main, (code, reply, status, tag) -> replies.add(new Object[]{code, status, reply}));
    }

    private static HashMap<String, String> vehicle() {
        HashMap<String, String> params = new HashMap<>();
        // Requests carry this VehicleID; the test with an empty map shows dispatch answers 400
        // when it is missing.
        params.put("VehicleID", "8000");
        return params;
    }

    @Test
    public void tripsComeFromDispatchAndTheShuttleStopResponseStaysWithDispatch() throws Exception {
        assertTrue(screen(), screen().contains("Ann Lee - 12 Main St|C101"));
        assertTrue(screen().contains("Shuttle 3 - Central Station|S301"));
        // Kept by reference so the wait below can detect the node being replaced, not merely
        // edited.
        TaxiPlexer.Trip node = main.trips.get(2);
        ListView trips = main.findViewById(R.id.trip_list);
        // getChildAt counts visible rows, so this relies on the third trip's row being on screen.
        trips.getChildAt(2).findViewById(R.id.btn_trip_action).performClick();
        Dialog stop = ShadowDialog.getLatestDialog();
        assertTrue(texts(stop.getWindow().getDecorView()).contains("PU: 4"));
        // dispatch's reply replaces the node with the one it holds
        waitFor(10000, () -> main.trips.get(2) != node);
        assertEquals("IRTPU", main.trips.get(2).state);
        stop.dismiss();
        app.close();

        // a new start gets the trips as dispatch now holds them
        main = (TaxiPlexer) (app = AppStart.launch()).get();
        waitFor(10000, () -> screen().contains("S301"));
        assertEquals("IRTPU", main.trips.get(2).state);
        assertTrue(screen().contains("At location"));
    }

    @Test
    public void callWallManifestsMessagesAndAccountOpenFromTheMainScreen() throws Exception {
        String wall = openList(R.id.btn_call_wall, "W502");
        assertTrue(wall, wall.contains("Bob Ray|5551230001|W501|"));
        assertTrue(wall, wall.contains("|Z3|Z7|$18.50|7.4mi|A:1  W:0|From pickup: 1.20mi|"));
        // the offer whose pickup time has passed is greyed
        ListView offers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.tripID).getParent().getParent().getParent();
        // Row index 1 is the second offer, which the server's data makes the expired one.
        assertEquals(Color.GRAY, ((ColorDrawable) offers.getChildAt(1).getBackground()).getColor());

        String manifests = openList(R.id.btn_manifests, "M12");
        assertTrue(manifests, manifests.contains("M12|08:00|11:30|Z1|Z9|Max. A: 3|Max. W: 1|6 trip|42.5 mi"));

        String messages = openList(R.id.btn_messages, "On my way");
        // The timestamp is matched by pattern (yyyy-MM-dd HH:mm) rather than fixed text.
        assertTrue(messages, messages.matches(".*Dispatch\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|Snow on Route 9, drive slowly\\|Me\\|.*On my way.*"));

        String account = openList(R.id.btn_account, "R-1002");
        assertTrue(account, account.contains("Ref: R-1001|2024-05-02|08:15:30|-: SAR0.00|+: SAR25.00|Bal: SAR125.00"));
        assertTrue(account, account.contains("Ref: R-1002|2024-05-03|17:40:05|"));
    }

    /**
     * JUnit makes a new instance per test, so the count restarts at 0 in each test.
     */
    private int fixes;

    /** a fix 2 s after the last (the service asks for one a second at most) */
    private Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each fix moves both clocks by 2 s: the third fix gets time 6000 ms and elapsed realtime
        // 6000000000 ns.
        location.setTime(++fixes * 2000L);
        location.setElapsedRealtimeNanos(fixes * 2000000000L);
        return location;
    }

    private String addressAt(double latitude, double longitude) throws InterruptedException {
        // Cleared so the wait below sees the address for this fix, not the one left by the
        // previous call.
        AVL_Service.address = "";
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(at(latitude, longitude));
        waitFor(10000, () -> !AVL_Service.address.isEmpty());
        return AVL_Service.address;
    }

    @Test
    public void eachVehiclePositionBecomesTheAddressTheMapServiceGives() throws Exception {
        AVL_Service.ITCMapServiceUserName = "driver-app";
        AVL_Service.ITCMapServicePassword = "map-secret";
        assertEquals("12 Main St, Springfield, Illinois 62701, US", addressAt(39.7818, -89.6502));
        // an unnamed road gives way to the sublocality; parts missing leave their separators
        assertEquals(" North End, Springfield, Illinois , US", addressAt(39.8101, -89.7001));
        // A position the map service has nothing for falls back to this text.
        assertEquals("Unknown Address", addressAt(10.0, 10.0));
        AVL_Service.ITCMapServicePassword = "wrong";
        // Wrong credentials give the same fallback as an unknown position, so the two cases cannot
        // be told apart from the address alone.
        assertEquals("Unknown Address", addressAt(39.7818, -89.6502));
    }

    private static String tripState(String tripNumber, String nodeType) {
        // Values are put into the XML as they are, so callers pass plain values without markup
        // characters.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><GetTripState xmlns=\"http://tempuri.org/\"><TripNumber>" + tripNumber + "</TripNumber><NodeType>"
                + nodeType + "</NodeType></GetTripState></soap:Body></soap:Envelope>";
    }

    @Test
    public void soapCallGivesTheReplyOrTheFaultOrNullAfterTellingTheListeners() {
        // The arguments are the URL, the SOAPAction header and the body; the reply's elements come
        // back keyed by name in values.
        WS_Response reply = CallingWS.submit(SOAP, "http://tempuri.org/GetTripState", tripState("101", "DO"));
        assertFalse(reply.error);
        assertEquals("C101", reply.values.get("ConfirmNumber"));
        assertEquals("ACCEPTED", reply.values.get("State"));

        // A SOAP fault still returns a response, with error set and the fault text in errorString.
        WS_Response fault = CallingWS.submit(SOAP, "http://tempuri.org/GetTripState", tripState("999", "PU"));
        assertTrue(fault.error);
        assertEquals("No trip node 999 PU", fault.errorString);

        // A failed call returns null after posting a toast to the main looper, which is why the
        // looper is idled before the toast is read.
        assertNull(CallingWS.submit(SOAP, "http://tempuri.org/CancelTrip", tripState("101", "PU")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .startsWith("[Calling ITC-WEBService][CancelTrip][Internal Server Error] java.io.IOException"));
    }

    private Object[] reply(int index) throws InterruptedException {
        // Index n is ready once n+1 replies exist; order holds only because each test waits for
        // one reply before sending the next request.
        waitFor(10000, () -> replies.size() > index);
        return replies.get(index);
    }

    @Test
    public void repliesGoOutUnderTheCodeTheirResponseTypeNames() throws Exception {
        HashMap<String, String> response = vehicle();
        response.put("tripNumber", "101");
        response.put("nodeType", "PU");
        response.put("state", "ACCEPTED");
        // A trip response is answered under the DRIVER_TRIPS code with status 1, not under its own
        // code.
        client().postHttp(APIs.TRIP_RESPONSE, response, false, 0, "");
        Object[] listed = reply(0);
        assertEquals(APIs.DRIVER_TRIPS, listed[0]);
        assertEquals(1, listed[1]);

        // This overload names the URL and the code separately: the CancelTrip URL under the
        // CALL_WALL code gives status 2 with an error field.
        client().postHttp(BuildConfig.SDHS_API_URL + "/CancelTrip", APIs.CALL_WALL, vehicle(), false, 0, "");
        Object[] unknown = reply(1);
        assertEquals(APIs.CALL_WALL, unknown[0]);
        assertEquals(2, unknown[1]);
        assertEquals("Unknown Response Received", ((JSONObject) unknown[2]).getString("error"));

        AVL_Service.ITCMapServiceUserName = "driver-app";
        AVL_Service.ITCMapServicePassword = "map-secret";
        // The REVERSE_GEOCODE request for position 0.0,0.0 gives status 2 with "Unknown Reason".
        client().getHttpResponse(APIs.REVERSE_GEOCODE, "?AppType=PDA&latlng=0.0,0.0");
        Object[] missing = reply(2);
        assertEquals(APIs.REVERSE_GEOCODE, missing[0]);
        assertEquals(2, missing[1]);
        assertEquals("Unknown Reason", ((JSONObject) missing[2]).getString("error"));

        // Empty params give status 0, with the HTTP code, body text and status name joined by
        // newlines.
        client().postHttp(APIs.DRIVER_MESSAGES, new HashMap<>(), false, 0, "");
        Object[] error = reply(3);
        assertEquals(APIs.DRIVER_MESSAGES, error[0]);
        assertEquals(0, error[1]);
        assertEquals("Error 400\nVehicleID missing\nBadRequest", ((JSONObject) error[2]).getString("responseMessage"));

        // a trip response without its state: dispatch fails with a plain-text page
        HashMap<String, String> noState = vehicle();
        noState.put("tripNumber", "101");
        noState.put("nodeType", "PU");
        client().postHttp(APIs.TRIP_RESPONSE, noState, false, 0, "");
        Object[] page = reply(4);
        assertEquals(APIs.TRIP_RESPONSE, page[0]);
        assertEquals(0, page[1]);
        assertTrue(((JSONObject) page[2]).getString("responseMessage").startsWith("Error 500\n"));
    }

    @Test
    public void aHeldReplyTimesOutAndACancelledRequestGetsNoReply() throws Exception {
        dispatch.holdReplies(true);
        HttpVolleyRequests client = client();
        client.postHttp(APIs.MANIFEST_WALL, vehicle(), false, 0, "");
        client.postHttp(APIs.CALL_WALL, vehicle(), false, 0, "");
        // Cancelled while its reply is still held, so the call wall's callback should never fire.
        client.cancelRequestsOfTag(APIs.CALL_WALL);
        // Waits at most 500 × 50 ms = 25 s for the manifest request to time out.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Releasing the held replies and idling afterwards lets a late reply to the cancelled
        // request arrive and be counted.
        dispatch.holdReplies(false);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals(APIs.MANIFEST_WALL, replies.get(0)[0]);
        assertEquals("Connection Timeout!!!", ((JSONObject) replies.get(0)[2]).getString("responseMessage"));
    }

    @Test
    public void aHeldGetTimesOutWithinAMinute() throws Exception {
        dispatch.holdReplies(true);
        client().getHttpResponse(APIs.REVERSE_GEOCODE, "?AppType=PDA&latlng=39.7818,-89.6502");
        // two tries: 20 s and 40 s
        waitFor(70000, () -> !replies.isEmpty());
        Object[] timeout = replies.get(0);
        assertEquals(APIs.REVERSE_GEOCODE, timeout[0]);
        assertEquals("Connection Timeout!!!", ((JSONObject) timeout[2]).getString("responseMessage"));
    }

    @Test
    public void restClientPostsXmlAndLoadsImages() throws Exception {
        HttpVolleyRequests client = client();
        client.xmlStringRequest(SOAP, tripState("301", "PU"));
        // The reply to the XML post is watched through the Volley log tag.
        waitFor(10000, () -> ShadowLog.getLogsForTag("Volley").stream().anyMatch(log -> log.msg.contains("<State>ACCEPTED</State>")));

        ImageView photo = new ImageView(main), missing = new ImageView(main);
        client.loadImage("http://sdhsapi.taxi.example/images/driver.png", photo);
        client.loadImage("http://sdhsapi.taxi.example/images/none.png", missing);
        // The missing image still gets a drawable; the pixel checks below tell it apart from the
        // found one.
        waitFor(10000, () -> photo.getDrawable() != null && missing.getDrawable() != null);
        assertEquals(Color.rgb(0x33, 0x66, 0xCC), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
        assertEquals(Color.rgb(0xD0, 0x20, 0x20), ((BitmapDrawable) missing.getDrawable()).getBitmap().getPixel(12, 12));
        client.clearCache();
    }
}
