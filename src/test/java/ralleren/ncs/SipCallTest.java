/*
 * Exercises SIP registration, the call buttons and the helpline fallback through the running app.
 * start() writes every SIP setting as a string preference before launch, so the app reads them as
 * it starts. Some tests then change static AVL_Service fields and call registerAbToSipExtension()
 * to register again with the new values. Call state is read from the first Line of CabDispatch and
 * from the services the app starts and stops.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ralleren.ncs.sip.Line;
import ralleren.ncs.sip.PortSip;
import ralleren.ncs.voip.StartAVActivityService;
import ralleren.regencycab.R;

/** SIP calls from the main screen, through the PortSIP SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

    private ActivityController<? extends Activity> app;
    private TaxiPlexer main;
    private CabDispatch cab;

    /** Starts the app with the SIP settings: extension pattern "34", TSPID 5, driver 12. */
    private void start(String sipServer, boolean sipOn) throws Exception {
        // The application object is the CabDispatch that holds SIP online state and the call
        // lines.
        cab = (CabDispatch) RuntimeEnvironment.getApplication();
        shadowOf(cab).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The on/off flag is stored as the string "true" or "false", as the app reads it. The
        // server name decides whether registration succeeds: sip.taxi.example answers, while
        // nosuch.taxi.example fails with Service Unavailable.
        PreferenceManager.getDefaultSharedPreferences(cab).edit()
                .putString("SDEnableAsteriskExtension", String.valueOf(sipOn))
                .putString("SIPExtPattern", "34").putString("SIPPwdPattern", "ab34567").putString("TSPID", "5")
                .putString("DriverID", "12").putString("VehicleID", "801").putString("SDAsteriskServer", sipServer)
                .putString("MARS_HelpLine_Number", "18005550199").putString("ASCS_HelpLine_Number", "18005550100")
                .commit();
        app = AppStart.launch();
        main = (TaxiPlexer) app.get();
    }

    @After
    public void stop() {
        app.close();
    }

    /**
     * Builds a pickup trip for Ann Lee with the given phone and MARS reference, and selects it so
     * the call buttons act on it.
     */
    private void selectTrip(String phone, String marsReference) {
        TaxiPlexer.Trip trip = new TaxiPlexer.Trip();
        trip.tripNumber = "41";
        trip.ConfirmNumber = "C41";
        trip.nodeType = "PU";
        trip.clientName = "Ann Lee";
        trip.PhoneNumber = phone;
        trip.MARSReferenceID = marsReference;
        main.updateTrip(trip);
        // Runs the queued main looper work from updateTrip before the trip is selected.
        shadowOf(Looper.getMainLooper()).idle();
        main.selectTrip(trip);
    }

    private String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(cab).getString(key, null);
    }

    @Test
    public void registrationReachesPortSipAndLogoffUnregisters() throws Exception {
        start("sip.taxi.example", true);
        waitFor(5000, () -> ShadowToast.showedToast("PortSip Registered: OK"));
        assertTrue(cab.isSipOnline());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sip_buttons).getVisibility());

        // Taking the activity through pause, stop and destroy should unregister and drop the
        // PortSip instance.
        app.pause().stop().destroy();
        assertFalse(cab.isSipOnline());
        assertEquals(null, PortSip.portSipInstance);
    }

    @Test
    public void registrationFailureReachesPortSip() throws Exception {
        start("nosuch.taxi.example", true);
        waitFor(5000, () -> ShadowToast.showedToast("Sip Registration Failed\nService Unavailable: nosuch.taxi.example not found"));
        assertFalse(cab.isSipOnline());
    }

    @Test
    public void extensionAndPasswordComeFromThePatterns() throws Exception {
        start("sip.taxi.example", true);
        // "34": TSPID in 3 digits, DriverID in 4; each password digit takes that character of the extension
        assertEquals("0050012", pref("SipUserName"));
        // Password pattern "ab34567": the letters stay, and digits 3 to 7 take the extension's
        // characters at those 1-based positions: '5','0','0','1','2'.
        assertEquals("ab50012", pref("SipUserPwd"));

        // a third digit other than 1 takes VehicleID
        AVL_Service.SIPExtPattern = "342";
        // Registers again, reading the changed static pattern. VehicleID 801 padded to "0801"
        // gives "0050801", and positions 3 to 7 give "ab50801".
        PortSip.portSipInstance.registerAbToSipExtension();
        assertEquals("0050801", pref("SipUserName"));
        assertEquals("ab50801", pref("SipUserPwd"));
    }

    @Test
    public void customerCallShowsAndHangsUp() throws Exception {
        start("sip.taxi.example", true);
        // Calls need a registered line, so the test waits for registration first.
        waitFor(5000, cab::isSipOnline);
        selectTrip("555-123-4567", "0");
        View call = main.findViewById(R.id.btn_call_customer);
        Line line = cab.getLines()[0];

        call.performClick();
        assertTrue(line.getSessionState());
        // The call screen is a started service, told the customer name and the call type.
        Intent shown = shadowOf(cab).getNextStartedService();
        assertEquals(StartAVActivityService.class.getName(), shown.getComponent().getClassName());
        assertEquals("Ann Lee", shown.getStringExtra("custName"));
        assertEquals(PortSip.D2C_CALL, shown.getIntExtra("callType", 0));
        // Builds and starts that service with the same intent, so it posts the call notification
        // read below.
        ServiceController<StartAVActivityService> screen = Robolectric.buildService(StartAVActivityService.class, shown).create().startCommand(0, 1);
        // The first posted notification is expected to be the call's.
        Notification notification = shadowOf((NotificationManager) cab.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Ann Lee", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hang up", notification.actions[0].title.toString());

        // pressing again hangs up: the line is free and the call's notification goes
        call.performClick();
        // Lets the hang-up's queued work run before the line is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(line.getSessionState());
        assertEquals(StartAVActivityService.class.getName(), shadowOf(cab).getNextStoppedService().getComponent().getClassName());

        // the notification's Hang up ends the next call
        call.performClick();
        assertTrue(line.getSessionState());
        // Delivers the notification's Hang up intent to the same service as a second start, as
        // tapping the action would. Start id 2 follows the first command's 1.
        screen.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(line.getSessionState());
        // Hanging up from the notification must also clear PortSip's calling flag.
        assertFalse(PortSip.portSipInstance.isCalling);
    }

    @Test
    public void aFailedCallLeavesEachButtonToCallAgain() throws Exception {
        start("nosuch.taxi.example", true);
        waitFor(5000, () -> ShadowToast.showedToast("Sip Registration Failed\nService Unavailable: nosuch.taxi.example not found"));
        selectTrip("555-123-4567", "0");
        View call = main.findViewById(R.id.btn_call_customer), ptt = main.findViewById(R.id.btn_ptt);
        Line line = cab.getLines()[0];
        call.performClick();
        // With registration failed, the call button only reports the failure.
        assertEquals("Call failure", ShadowToast.getTextOfLatestToast());
        // Cleared so the PTT check below sees its own toast, not the call button's.
        ShadowToast.reset();
        ptt.performClick();
        assertEquals("Call failure", ShadowToast.getTextOfLatestToast());

        // registered with a server that answers, each button calls
        AVL_Service.SDAsteriskServer = "sip.taxi.example";
        // Registers again against the server now in the static field, which answers.
        PortSip.portSipInstance.registerAbToSipExtension();
        waitFor(5000, cab::isSipOnline);
        call.performClick();
        assertTrue(line.getSessionState());
        // The second press hangs up, and idling finishes it, so PTT below finds the line free and
        // calls.
        call.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ptt.performClick();
        assertTrue(line.getSessionState());
    }

    @Test
    public void emptyNumberCallsTheHelplineThroughTheDialerWithSipOff() throws Exception {
        // SIP off, so calls go through the phone's dialer.
        start("sip.taxi.example", false);
        // An empty phone with MARS reference 7 sends the call to a helpline.
        selectTrip("", "7");
        main.findViewById(R.id.btn_call_customer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirm dialog's positive button places the call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Expects the MARS helpline number, not the ASCS one, for this trip.
        assertEquals("tel:18005550199", dial.getDataString());
    }
}
