/*
 * Runs the launched main screen through its jobs: the trip list and manifests, the call wall, the
 * meter, the floating overlay, extras, logging, fonts and list settings. start() and stop()
 * bracket each test with a fresh launch and a reset of static state the tests change, such as the
 * rate table and the distance unit. Helpers build trips, select the picked-up trip C201, click
 * rows by confirm number and join the visible texts with '|', so asserts can look for neighbouring
 * strings.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralleren.ncs.AppStart.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ralleren.ncs.classes.ClassOfService;
import ralleren.regencycab.R;

/** One test per job of the app's start, each through the app as AppStart starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TaxiPlexerTest {

    private ActivityController<? extends Activity> app;
    private TaxiPlexer main;

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app = AppStart.launch();
        main = (TaxiPlexer) app.get();
    }

    @After
    public void stop() {
        // A running meter is finished so its ticks do not carry into the next test.
        if (TaxiPlexer.currentTrip != null && TaxiPlexer.currentTrip.softmeter != null)
            TaxiPlexer.currentTrip.softmeter.finish();
        app.close();
        shadowOf(Looper.getMainLooper()).idle();   // the services the app bound stop
        // Static settings a test may change are put back to these values for the tests after it.
        TaxiPlexer.tieredRates.put(Float.MAX_VALUE, new ClassOfService());
        AVL_Service.SDUnitOfDistance = "Mile";
        AVL_Service.SDHidePUDateTime = false;
        AVL_Service.SDTripListFirstLine = 2;
    }

    /**
     * Every trip gets the same two addresses, so rows are expected to show "12 Main St" and "1
     * Station Rd", the part before the comma.
     */
    static TaxiPlexer.Trip trip(String number, String confirm, String node, String state, String client) {
        TaxiPlexer.Trip trip = new TaxiPlexer.Trip();
        trip.tripNumber = number;
        trip.ConfirmNumber = confirm;
        trip.nodeType = node;
        trip.state = state;
        trip.clientName = client;
        trip.PUaddress = "12 Main St, Springfield";
        trip.DOaddress = "1 Station Rd, Springfield";
        return trip;
    }

    /** The meter's rate: the pickup fee and no charge for time. */
    static void pickupFeeOnly(float fee) {
        ClassOfService rate = new ClassOfService();
        rate._APF = fee;
        rate._ATU = 0;
        // Keyed by Float.MAX_VALUE, so this one rate applies at any distance.
        TaxiPlexer.tieredRates.put(Float.MAX_VALUE, rate);
    }

    private String screen() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first, so the texts reflect all queued list updates.
        return String.join("|", AppStart.texts(main.getWindow().getDecorView()));
    }

    /**
     * Clicks each row whose confirm number matches, passing the row's view and position.
     */
    private void clickRow(String confirm) {
        ListView list = main.findViewById(R.id.trip_list);
        for (int i = 0; i < list.getCount(); i++)
            if (((TaxiPlexer.Trip) list.getItemAtPosition(i)).ConfirmNumber.equals(confirm))
                list.performItemClick(list.getChildAt(i), i, i);
    }

    private TaxiPlexer.Trip selectedTrip() {
        // A picked-up trip with pickup and dropoff nodes, selected by clicking its row.
        main.updateTrip(trip("201", "C201", "PU\nDO", "PICKEDUP", "Ann"));
        screen();
        clickRow("C201");
        return TaxiPlexer.currentTrip;
    }

    @Test
    public void tripListShowsNodesHeadersAndSeparatorsAndCollapsesAManifest() {
        // Confirm "-" makes a manifest header. Its 12.5 estimated miles and the trip count show in
        // the header row.
        TaxiPlexer.Trip header = trip("900", "-", "", "ACCEPTED", "");
        header.manifestNum = "M12";
        header.TripPayStatus = 3;
        header.estimated_Distance = 12.5;
        main.updateTrip(header);
        TaxiPlexer.Trip inManifest = trip("101", "C101", "PU", "ACCEPTED", "Ann");
        inManifest.manifestNum = "M12";
        main.updateTrip(inManifest);
        // Confirm ";" makes a separator row.
        main.updateTrip(trip("1", ";", "", "", ""));
        // The client name "flagger" is shown as "Flag".
        main.updateTrip(trip("102", "C102", "PU", "DROPPED", "flagger"));
        TaxiPlexer.Trip dropOff = trip("102", "C102", "DO", "DROPPED", "flagger");
        dropOff.actual_Distance = 3.25;
        main.updateTrip(dropOff);

        String shown = screen();
        assertTrue(shown, shown.contains("3 trip(s)|12.50 miles"));
        assertTrue(shown, shown.contains("Ann - 12 Main St|C101"));
        assertTrue(shown, shown.contains("Flag - 12 Main St|C102"));
        assertTrue(shown, shown.contains("Flag - 1 Station Rd|C102"));
        // The dropoff row shows the actual distance, 3.25 mi.
        assertTrue(shown, shown.contains("|3.25mi|"));
        ListView list = main.findViewById(R.id.trip_list);
        // Position 3 is not clickable, while position 4 is.
        assertFalse(list.getAdapter().isEnabled(3));
        assertTrue(list.getAdapter().isEnabled(4));

        // Clicking the header hides the manifest's trips, and clicking it again shows them.
        clickRow("-");
        assertFalse(screen().contains("Ann"));
        clickRow("-");
        assertTrue(screen().contains("Ann"));
        clickRow("C101");
        assertSame(inManifest, TaxiPlexer.currentTrip);
    }

    @Test
    public void eachManifestKeepsItsHeaderAndSeparatorAndCollapsesItsOwnTrips() {
        // Sends the same updates twice, so repeats must replace rows rather than add them.
        for (int reply = 0; reply < 2; reply++)
            for (String manifest : new String[]{"7", "8"}) {
                TaxiPlexer.Trip header = trip(manifest + "00", "-", "", "ACCEPTED", "");
                TaxiPlexer.Trip node = trip(manifest + "01", "C" + manifest + "01", "PU\nDO", "ACCEPTED", "Ann");
                header.manifestNum = node.manifestNum = "M" + manifest;
                main.updateTrip(header);
                main.updateTrip(node);
                main.updateTrip(trip(manifest, ";", "", "", ""));
            }
        screen();
        ListView list = main.findViewById(R.id.trip_list);
        // Two manifests of three rows each: header, trip and separator.
        assertEquals(6, list.getCount());
        // Position 3 is the second manifest's header. Collapsing it hides C801 but leaves C701.
        list.performItemClick(list.getChildAt(3), 3, 3);
        String shown = screen();
        assertTrue(shown, shown.contains("C701") && !shown.contains("C801"));
    }

    @Test
    public void tripActionButtonOnAReusedRowActsOnTheTripTheRowShows() {
        for (int i = 10; i < 30; i++)
            main.updateTrip(trip("" + i, "C" + i, "PU\nDO", "ACCEPTED", "Ann"));
        TaxiPlexer.Trip stop = trip("990", "S990", "PU", "ACCEPTED", "Shuttle");
        stop.SharedKey = "B";
        main.updateTrip(stop);
        ListView list = main.findViewById(R.id.trip_list);
        screen();
        // two jumps: the rows first shown (0-3) are reused for the last ones
        list.setSelection(10);
        screen();
        list.setSelection(20);
        screen();
        // The last visible child is the shuttle stop, added last, shown in a reused row.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_trip_action).performClick();
        assertSame(stop, TaxiPlexer.currentTrip);
        // The button must act on the stop, setting it proceeding to pickup.
        assertEquals("IRTPU", stop.state);
    }

    @Test
    public void callWallRowReusedForAnotherOfferShowsThatOffersStateAndAttributes() {
        WallTrip fresh = new WallTrip(), expired = new WallTrip();
        fresh.tripNumber = "901";
        fresh.Attributes = "Oxygen";
        // Ten minutes (600,000 ms) ahead is still open. Ten minutes back has expired.
        fresh.PUTime = new java.util.Date(System.currentTimeMillis() + 600000);
        expired.tripNumber = "902";
        expired.PUTime = new java.util.Date(System.currentTimeMillis() - 600000);
        main.wallTrips.add(fresh);
        main.wallTrips.add(expired);
        main.findViewById(R.id.btn_call_wall).performClick();
        ListView offers = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 is the expired offer, so its row is disabled.
        View row = offers.getAdapter().getView(1, null, offers);
        assertFalse(row.isEnabled());
        // Reuses the expired offer's row for the open one. It must become enabled, black and show
        // the attributes again.
        row = offers.getAdapter().getView(0, row, offers);
        assertTrue(row.isEnabled());
        assertEquals(Color.BLACK, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_attributes).getVisibility());
    }

    @Test
    public void pickingATripShowsItsOwnMeterAndFare() throws Exception {
        pickupFeeOnly(4.2F);
        TextView fare = main.findViewById(R.id.tv_fare);
        main.updateTrip(trip("302", "C302", "PU\nDO", "ACCEPTED", "Bob"));
        // Selects C201 with C302 also listed.
        selectedTrip();
        TaxiPlexer.meterOnBtn.performClick();
        waitFor(5000, () -> fare.getText().toString().equals("$4.20"));

        // Switching to C302 shows its idle meter and zero fare instead of C201's.
        clickRow("C302");
        assertEquals("FOR HIRE", TaxiPlexer.meterStatus.getText().toString());
        assertEquals("$0.00", fare.getText().toString());
        assertEquals("0.00", TaxiPlexer.MeterFare);
        // Returning to C201 restores its running meter and fare.
        clickRow("C201");
        assertEquals("Hired", TaxiPlexer.meterStatus.getText().toString());
        assertEquals("$4.20", fare.getText().toString());
    }

    @Test
    public void shuttleStopButtonReportsProceedingThenArrival() {
        TaxiPlexer.Trip stop = trip("301", "C301", "PU", "ACCEPTED", "Shuttle");
        stop.SharedKey = "B";
        // Four ambulatory passengers, expected in the dialog as "PU: 4".
        stop.ambulatoryPassengerCount = 4;
        main.updateTrip(stop);
        assertTrue(screen().contains("Proceed to stop"));

        ((ListView) main.findViewById(R.id.trip_list)).getChildAt(0).findViewById(R.id.btn_trip_action).performClick();
        assertEquals("IRTPU", stop.state);
        assertSame(stop, TaxiPlexer.currentTrip);
        assertTrue(screen().contains("At location"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.join("|", AppStart.texts(dialog.getWindow().getDecorView())).contains("PU: 4"));
    }

    @Test
    public void softMeterChargesThePickupFeeThenTheDistanceTheVehicleServiceReports() throws Exception {
        ClassOfService rate = new ClassOfService();
        rate._APF = 2.5F;
        rate._ADU = 0.25;
        rate._ADC = 0.5F;
        rate._ATU = 0;
        TaxiPlexer.tieredRates.put(Float.MAX_VALUE, rate);
        TextView fare = main.findViewById(R.id.tv_fare);
        selectedTrip();

        TaxiPlexer.meterOnBtn.performClick();
        assertEquals("Hired", TaxiPlexer.meterStatus.getText().toString());
        waitFor(5000, () -> fare.getText().toString().equals("$2.50"));

        // two fixes 0.01° of latitude apart: 0.69 mi, two whole quarter miles at 0.50
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS so the simulated fixes reach the app's location listener.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(location(40.0, 0));
        // 5000 ms after the first fix.
        shadowOf(locations).simulateLocation(location(40.01, 5000));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(5000, () -> fare.getText().toString().equals("$3.50"));
        // The service stores the newest fix's latitude.
        assertEquals("40.01", AVL_Service.pref.getString("LastLatitude", ""));

        TaxiPlexer.timeOffBtn.performClick();
        assertEquals("Time Off", TaxiPlexer.meterStatus.getText().toString());
        // From Time Off, two presses end at Meter OFF with 3.50 kept.
        TaxiPlexer.meterOnBtn.performClick();
        TaxiPlexer.meterOnBtn.performClick();
        assertEquals("Meter OFF", TaxiPlexer.meterStatus.getText().toString());
        assertEquals("$3.50", fare.getText().toString());
    }

    private static Location location(double latitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-75.0);
        location.setTime(time);
        // The fix time is in ms. Elapsed realtime is in ns, hence × 1,000,000.
        location.setElapsedRealtimeNanos(time * 1000000);
        return location;
    }

    private FloatingImage overlay() {
        // Searches the windows added through the window manager for the floating meter. Returns
        // null if none was added.
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews())
            if (view instanceof FloatingImage)
                return (FloatingImage) view;
        return null;
    }

    @Test
    public void floatingMeterMirrorsTheMeterAndWorksTheMainControls() {
        ShadowSettings.setCanDrawOverlays(true);
        selectedTrip();
        main.findViewById(R.id.btn_floating_meter).performClick();
        FloatingImage overlay = overlay();
        assertNotNull(overlay);
        TextView state = overlay.findViewById(R.id.meterState_Floating);
        assertEquals("FOR HIRE", state.getText().toString());

        // The overlay buttons drive the main meter, and the overlay mirrors changes made from
        // either side.
        overlay.findViewById(R.id.hiredButton_Floating).performClick();
        assertEquals("Hired", TaxiPlexer.meterStatus.getText().toString());
        assertEquals("Hired", state.getText().toString());
        overlay.findViewById(R.id.timeOffButton_Floating).performClick();
        assertEquals("Time Off", TaxiPlexer.meterStatus.getText().toString());
        assertEquals("Time Off", state.getText().toString());
        TaxiPlexer.timeOffBtn.performClick();
        assertEquals("Hired", state.getText().toString());
        TaxiPlexer.meterOnBtn.performClick();
        assertEquals("Meter OFF", state.getText().toString());

        overlay.findViewById(R.id.add).performClick();
        // The overlay's add button puts 1.00 into the extras.
        assertEquals("1.00", TaxiPlexer.MeterExtras);
    }

    /** Android refuses a TYPE_PHONE window to an app without the overlay permission. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class OverlayRefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            // Only phone-type windows are refused. Every other window is added as usual.
            if (((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_PHONE)
                throw new WindowManager.BadTokenException("Unable to add window -- permission denied for window type 2002");
            super.addView(view, params);
        }
    }

    @Test
    @Config(shadows = OverlayRefusingWindowManager.class)
    public void floatingMeterWithoutPermissionAsksForItAndOpensOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        selectedTrip();
        main.findViewById(R.id.btn_floating_meter).performClick();
        assertEquals(null, overlay());
        // Without permission the app opens the overlay settings screen with its request code.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals(TaxiPlexer.OVERLAY_PERMISSION_REQUEST, asked.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // Returning RESULT_OK after granting makes the app add the overlay.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertNotNull(overlay());
    }

    @Test
    public void extrasDialogPutsTheTypedTollAndTheTickedFeesIntoTheTrip() {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("AirportFee", "4.00")
                .putString("SnowFee", "12.50").apply();
        TaxiPlexer.Trip trip = selectedTrip();
        main.findViewById(R.id.btn_extras).performClick();
        screen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = findList(dialog.getWindow().getDecorView());
        // Row 0 is the toll and row 3 the snow fee, prefilled from SnowFee.
        EditText toll = rows.getChildAt(0).findViewById(R.id.tv_price);
        EditText snow = rows.getChildAt(3).findViewById(R.id.tv_price);
        assertEquals("$12.50", snow.getText().toString());
        int snowCursor = snow.getSelectionStart();

        // Digits enter from the right as cents: "7" then "5" gives $0.75.
        toll.getText().append("7");
        toll.getText().append("5");
        assertEquals("$0.75", toll.getText().toString());
        // The cursor stays at the end of "$0.75", 5 chars.
        assertEquals(5, toll.getSelectionStart());
        // Editing one row must not move another row's cursor.
        assertEquals(snowCursor, snow.getSelectionStart());

        ((CheckBox) rows.getChildAt(0).findViewById(R.id.checkBox)).performClick();
        ((CheckBox) rows.getChildAt(1).findViewById(R.id.checkBox)).performClick();
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.75, trip.tollAmount, 1e-6);
        assertEquals(4.0, trip.airportFee, 1e-6);
        assertEquals(0.0, trip.snowEmergency, 1e-6);
        // 0.75 toll + 4.00 airport fee = 4.75.
        assertEquals("4.75", TaxiPlexer.MeterExtras);
        assertTrue(screen().contains("Extras $4.75"));
    }

    /**
     * Depth-first. Returns the first ListView found, or null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null)
                    return list;
            }
        return null;
    }

    @Test
    public void logLinesGoToOneFilePerTypeInTheCache() throws Exception {
        TaxiPlexer.WriteinLogFile("TripLogs", "first");
        TaxiPlexer.WriteinLogFile("TripLogs", "second");
        File log = new File(main.getCacheDir(), "TaxiPlexerLogs/TripLogs_Logs.txt");
        waitFor(5000, () -> log.exists() && read(log).endsWith("second"));
        // Each entry is preceded by a blank line in TripLogs_Logs.txt.
        assertEquals("\n\nfirst\n\nsecond", read(log));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Empty while the file cannot be read, so waitFor keeps polling.
            return "";
        }
    }

    @Test
    public void customFontTextUsesTheAssetFontInTheLayoutsStyle() {
        TextView fare = main.findViewById(R.id.tv_fare);
        // assertSame requires the very Typeface object built from the asset font in bold.
        assertSame(Typeface.create(CabDispatch.getFont(main, "fonts/DejaVuSansMono.ttf"), Typeface.BOLD), fare.getTypeface());
    }

    @Test
    public void tripListFollowsTheSettings() {
        // The settings the list follows are the app's default preferences.
        assertSame(PreferenceManager.getDefaultSharedPreferences(main), AVL_Service.pref);
        AVL_Service.SDTripListFirstLine = 1;
        AVL_Service.SDUnitOfDistance = "KM";
        AVL_Service.SDHidePUDateTime = true;
        TaxiPlexer.Trip dropOff = trip("401", "C401", "DO", "ACCEPTED", "Bob");
        dropOff.estimated_Distance = 10;
        dropOff.DOTime = new java.util.Date();
        main.updateTrip(dropOff);
        String shown = screen();
        assertTrue(shown, shown.contains("Bob|C401"));
        // 10 miles in km: 10 × 1.609344 = 16.09.
        assertTrue(shown, shown.contains("DO 16.09km"));
        // Hiding the time removes every hh:mm from the screen.
        assertFalse(shown, shown.matches(".*\\d\\d:\\d\\d.*"));
    }
}
