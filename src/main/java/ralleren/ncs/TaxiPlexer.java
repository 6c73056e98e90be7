package ralleren.ncs;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alnolix.mpos.sdk.Ingenico;
import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.Device;

import ralleren.ncs.adapters.CannedMessagesAdapter;
import ralleren.ncs.adapters.ExtrasListAdapter;
import ralleren.ncs.adapters.ManifestWallTripAdapter;
import ralleren.ncs.adapters.TransactionAdapter;
import ralleren.ncs.adapters.TripAdapter;
import ralleren.ncs.adapters.WallTripAdapter;
import ralleren.ncs.classes.APIs;
import ralleren.ncs.classes.CallbackResponseListener;
import ralleren.ncs.classes.ClassOfService;
import ralleren.ncs.classes.ExtrasItem;
import ralleren.ncs.sip.PortSip;
import ralleren.ncs.classes.IngenicoSdk;
import ralleren.ncs.classes.PrefHelper;
import ralleren.regencycab.BuildConfig;
import ralleren.ncs.classes.HttpVolleyRequests;
import ralleren.ncs.itc.backseat.BackSeatMessage;
import ralleren.ncs.itc.backseat.BackSeatService;
import ralleren.regencycab.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * The main screen (launcher activity): the driver's trip list and the soft meter controls, which
 * the floating meter overlay mirrors. Trips come in through updateTrip(Trip).
 */
public class TaxiPlexer extends AppCompatActivity implements Softmeter.FareUpdateCallback,
      CallbackResponseListener, IMessageListener, BackSeatMessage {

   /**
    * One node of a trip ("PU", "DO" or "PU\nDO"). Manifest headers (ConfirmNumber "-") and
    * separator rows (ConfirmNumber ";") are Trips too.
    */
   public static class Trip {
      public String tripNumber = "", ConfirmNumber = "", nodeType = "", SharedKey = "0", state = "", tripType = "";
      /** longer than one character when the trip belongs to a manifest */
      public String manifestNum = "";
      public String clientName = "", PUaddress = "", DOaddress = "", PUzone = "", DOzone = "";
      public Date PUTime = new Date(UNSET_TIME), DOTime = new Date(UNSET_TIME),
            RequestedPickTime = new Date(UNSET_TIME), AppointmentTime = new Date(UNSET_TIME);
      public boolean bWillCallRequest, isTimeCall;
      /** 2 = paid; in a manifest header, the number of trips */
      public int TripPayStatus;
      public int maxAmbulatory, maxWheelchair, ambulatoryPassengerCount, wheelchairPassengerCount;
      public int nodeColor = Color.WHITE;
      /** miles */
      public double estimated_Distance, actual_Distance;
      public double tollAmount, airportFee, dispatchFee, snowEmergency, surcharge;
      /** the passenger's tip, given on the backseat tablet */
      public double tipAmount;
      public boolean isFixedFare, chargeFlatFare;
      public String estimatedCost = "0.00", flatFare_softMeter = "0.00";
      public Softmeter softmeter;
      /** SIP calls: the customer's number; an empty one calls the MARS (reference above 0) or ASCS helpline */
      public String PhoneNumber = "", MARSReferenceID = "0";
   }

   public static final int OVERLAY_PERMISSION_REQUEST = 2000;
   private static final int LOCATION_PERMISSION_REQUEST = 2001;
   /** what the + and - controls add to or take from the trip's surcharge */
   private static final double SURCHARGE_STEP = 1.0;

   public static TaxiPlexer taxiPlexer;
   public static Trip currentTrip;
   /** text size (sp) of the list rows */
   public static float miscFont = 14;
   public static final DateFormat HH_mm_Formatter = new SimpleDateFormat("HH:mm", Locale.US);
   /** the dispatch feed's dates; "000000 01011900" (1900-01-01 00:00) means unset */
   public static final DateFormat MRMS_DateFormat = new SimpleDateFormat("HHmmss ddMMyyyy", Locale.US);
   static final long UNSET_TIME = parseMRMS("000000 01011900").getTime();
   public static final DecimalFormat roundDownDecimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
   /** the meter's rate tiers by the distance up to which each applies; the top tier has the default rates */
   public static final TreeMap<Float, ClassOfService> tieredRates = new TreeMap<>();

   static {
      roundDownDecimalFormat.setRoundingMode(RoundingMode.DOWN);
      tieredRates.put(Float.MAX_VALUE, new ClassOfService());
   }

   public static TextView meterStatus;
   public static ToggleButton meterOnBtn, timeOffBtn;
   public static View addimage, subimage;
   public static boolean isSoftMeterMON, isSoftMeterTimedOFF;
   /** the fare and the extras as shown, e.g. "12.40" */
   public static String MeterFare = "0.00", MeterExtras = "0.00";

   private static FileWriter_ITC logWriter;

   /** every trip node the driver has, in list order */
   final TripArrayList trips = new TripArrayList();
   /** manifest number → its trips shown (true) or hidden under the header (false) */
   final HashMap<String, Boolean> MFView = new HashMap<>();
   private TripAdapter tripAdapter;
   private TextView fareText, extrasText, currentTripText;
   private FloatingImage floatingImage;
   private double lastFare, lastDistance, lastTime;
   private boolean inMeterClick;
   private final Random random = new Random();

   private static Date parseMRMS(String text) {
      try {
         return MRMS_DateFormat.parse(text);
      } catch (ParseException e) {
         throw new IllegalStateException(e);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_taxiplexer);
      taxiPlexer = this;
      currentTrip = null;
      isSoftMeterMON = isSoftMeterTimedOFF = false;
      MeterFare = MeterExtras = "0.00";

      meterStatus = findViewById(R.id.meterStatus);
      meterOnBtn = findViewById(R.id.meterOnBtn);
      timeOffBtn = findViewById(R.id.timeOffBtn);
      addimage = findViewById(R.id.addimage);
      subimage = findViewById(R.id.subimage);
      fareText = findViewById(R.id.tv_fare);
      extrasText = findViewById(R.id.tv_extras);
      currentTripText = findViewById(R.id.tv_current_trip);

      tripAdapter = new TripAdapter(this, R.layout.trip_row, MFView);
      ListView tripList = findViewById(R.id.trip_list);
      tripList.setAdapter(tripAdapter);
      tripList.setOnItemClickListener((parent, view, position, id) -> onTripClick(tripAdapter.getItem(position)));

      meterOnBtn.setOnClickListener(v -> onMeterClick(true));
      timeOffBtn.setOnClickListener(v -> onMeterClick(false));
      addimage.setOnClickListener(v -> changeSurcharge(SURCHARGE_STEP));
      subimage.setOnClickListener(v -> changeSurcharge(-SURCHARGE_STEP));
      findViewById(R.id.btn_extras).setOnClickListener(v -> showExtrasDialog());
      findViewById(R.id.btn_floating_meter).setOnClickListener(v -> openFloatingMeter());
      showMeter();

      boolean ingenico = AVL_Service.pref.getBoolean("Ingenico", false), ingenicoPermitted = !ingenico || hasPermissions(INGENICO_PERMISSIONS);
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || !ingenicoPermitted)
         ActivityCompat.requestPermissions(this, ingenico ? INGENICO_PERMISSIONS : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
               Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
      startService(new Intent(this, AVL_Service.class));
      startSip();
      if (ingenico)
         startIngenico(ingenicoPermitted);
      startDispatch();
      startBackSeatLink();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
         startService(new Intent(this, AVL_Service.class));
      if (requestCode == LOCATION_PERMISSION_REQUEST && ingenicoSdk != null)
         setupIngenicoReader();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // back from the overlay permission screen that FloatingImage opened
      if (requestCode == OVERLAY_PERMISSION_REQUEST
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)))
         openFloatingMeter();
   }

   @Override
   protected void onDestroy() {
      if (floatingImage != null)
         floatingImage.destroy();
      stopSip();
      if (ingenicoSdk != null)
         stopIngenico();
      AVL_Service.msg_listeners.remove(TaxiPlexer.class.getName(), this);
      if (backSeat != null)
         backSeat.removeMessageListener(this);
      stopBackSeatLink();
      super.onDestroy();
   }

   /** Hands a log line to the one log writer, which files it under <cache>/TaxiPlexerLogs by type. */
   public static void WriteinLogFile(String msgType, String msg) {
      synchronized (TaxiPlexer.class) {
         if (logWriter == null) {
            // The thread lives as long as the process; it writes under the running application's
            // cache (Robolectric makes a new application for each test).
            logWriter = new FileWriter_ITC(new ContextWrapper(null) {
               @Override
               public File getCacheDir() {
                  return CabDispatch.getContext().getCacheDir();
               }
            });
            logWriter.start();
         }
      }
      logWriter.WriteinLogFile(msgType, msg);
   }

   // ---- trips ----

   /**
    * The one way in for trips (from any thread): a node that matches a stored one
    * (TripArrayList.indexOf; a header or separator only its own row, rowOf) replaces it and keeps
    * its meter; any other node is added.
    */
   public void updateTrip(Trip trip) {
      synchronized (trips) {
         int index = trip.ConfirmNumber.equals("-") || trip.ConfirmNumber.equals(";") ? rowOf(trip) : trips.indexOf(trip);
         if (index < 0) {
            trips.add(trip);
         } else {
            Trip old = trips.set(index, trip);
            if (trip.softmeter == null)
               trip.softmeter = old.softmeter;
            if (currentTrip == old)
               currentTrip = trip;
         }
      }
      runOnUiThread(this::showTrips);
   }

   /** The stored row of a manifest header (the same manifest's) or of a separator (the same number's), or -1. */
   private int rowOf(Trip row) {
      for (int i = 0; i < trips.size(); i++) {
         Trip stored = trips.get(i);
         if (stored.ConfirmNumber.equals(row.ConfirmNumber) && stored.manifestNum.equals(row.manifestNum)
               && (row.ConfirmNumber.equals("-") || stored.tripNumber.equals(row.tripNumber)))
            return i;
      }
      return -1;
   }

   /** Lists the trips; the trips of a manifest whose header is collapsed stay hidden. */
   void showTrips() {
      tripAdapter.clear();
      synchronized (trips) {
         for (Trip trip : trips) {
            if (trip.ConfirmNumber.equals("-")) {
               if (!MFView.containsKey(trip.manifestNum))
                  MFView.put(trip.manifestNum, true);
            } else if (!trip.ConfirmNumber.equals(";") && Boolean.FALSE.equals(MFView.get(trip.manifestNum))) {
               continue;
            }
            tripAdapter.add(trip);
         }
      }
   }

   private void onTripClick(Trip trip) {
      if (trip.ConfirmNumber.equals("-")) {
         MFView.put(trip.manifestNum, !MFView.get(trip.manifestNum));
         showTrips();
      } else if (!trip.ConfirmNumber.equals(";")) {
         selectTrip(trip);
      }
   }

   /**
    * Makes the trip the one the meter and the extras work on, and shows its own meter (FOR HIRE and
    * 0.00 where it never ran); its nodes share one meter.
    */
   void selectTrip(Trip trip) {
      if (trip.softmeter == null) {
         for (Trip node : nodesOf(trip))
            if (node.softmeter != null)
               trip.softmeter = node.softmeter;
         if (trip.softmeter == null)
            newMeter(trip);
      }
      currentTrip = trip;
      currentTripText.setText(trip.ConfirmNumber + " " + trip.clientName);
      Softmeter meter = trip.softmeter;
      isSoftMeterMON = meter.isSoftMeterMON;
      isSoftMeterTimedOFF = meter.isSoftMeterTimedOFF;
      meterStatus.setText(isSoftMeterTimedOFF ? getString(R.string.TimeOFF) : isSoftMeterMON ? "Hired"
            : getString(meter.isFinished() ? R.string.MeterOFF : R.string.ForHire));
      meter.report();
      showExtras();
   }

   private void newMeter(Trip trip) {
      Softmeter meter = new Softmeter(trip.tripNumber, tieredRates);
      meter.setFareUpdateCallback(this);
      for (Trip node : nodesOf(trip))
         node.softmeter = meter;
      trip.softmeter = meter;
   }

   /** The stored nodes of the trip (those with its number); none for no trip. */
   private ArrayList<Trip> nodesOf(Trip trip) {
      ArrayList<Trip> nodes = new ArrayList<>();
      if (trip != null)
         synchronized (trips) {
            for (Trip node : trips)
               if (node.tripNumber.equals(trip.tripNumber))
                  nodes.add(node);
         }
      return nodes;
   }

   /** The driver's answer on a node (e.g. IRTPU, ATLOCATION): the node's state here, and sent to dispatch. */
   public void sendTripResponse(Trip trip, String response) {
      trip.state = response;
      WriteinLogFile("TripLogs", "Trip-" + trip.tripNumber + "\t" + trip.nodeType + "\t" + response);
      postTripResponse(trip, response);
      selectTrip(trip);
      showTrips();
   }

   /** Shows who gets on (PU) and off (DO) at the current shuttle stop. */
   public void showShuttlePassengerDialog() {
      new AlertDialog.Builder(this)
            .setTitle(currentTrip.ConfirmNumber + " " + currentTrip.PUzone)
            .setMessage("PU: " + currentTrip.ambulatoryPassengerCount + "\nDO: " + currentTrip.wheelchairPassengerCount)
            .setPositiveButton(android.R.string.ok, null)
            .show();
   }

   public int getRandomColor() {
      return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
   }

   public void showToast(String msg) {
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
   }

   // ---- soft meter ----

   /**
    * Meter button: FOR HIRE → Hired → Meter OFF → FOR HIRE, and Time Off → Hired; time-off button:
    * Hired ↔ Time Off. The overlay mirrors each change and may click back while it does: those
    * clicks are ignored.
    */
   private void onMeterClick(boolean meterButton) {
      if (inMeterClick)
         return;
      inMeterClick = true;
      try {
         String status = meterStatus.getText().toString();
         boolean hired = status.equals("Hired"), timedOff = status.equals(getString(R.string.TimeOFF));
         if (currentTrip == null)
            showToast(getString(R.string.NoTripSelected));
         else if (meterButton && status.equals(getString(R.string.ForHire)) || timedOff)
            hire();
         else if (meterButton && hired)
            meterOff();
         else if (meterButton)
            forHire();
         else if (hired)
            timeOff();
      } finally {
         inMeterClick = false;
      }
      showMeter();
   }

   private void hire() {
      Softmeter meter = currentTrip.softmeter;
      meter.isSoftMeterMON = isSoftMeterMON = true;
      meter.isSoftMeterTimedOFF = isSoftMeterTimedOFF = false;
      meterStatus.setText("Hired");
      meter.startFareCalculation();
      if (floatingImage != null)
         floatingImage.updateFloatingGUI("Hired");
   }

   private void timeOff() {
      currentTrip.softmeter.isSoftMeterTimedOFF = isSoftMeterTimedOFF = true;
      meterStatus.setText(R.string.TimeOFF);
      if (floatingImage != null)
         floatingImage.updateFloatingGUI("Time Off");
   }

   private void meterOff() {
      Softmeter meter = currentTrip.softmeter;
      meter.isSoftMeterMON = isSoftMeterMON = false;
      meter.isSoftMeterTimedOFF = isSoftMeterTimedOFF = false;
      meter.finish();
      meterStatus.setText(R.string.MeterOFF);
      if (floatingImage != null)
         floatingImage.meterOff();
   }

   /** A new meter for the trip, from its pickup fee again. */
   private void forHire() {
      newMeter(currentTrip);
      MeterFare = "0.00";
      lastFare = lastDistance = lastTime = 0;
      meterStatus.setText(R.string.ForHire);
      if (floatingImage != null)
         floatingImage.forHire();
   }

   private void showMeter() {
      meterOnBtn.setChecked(isSoftMeterMON);
      timeOffBtn.setChecked(isSoftMeterTimedOFF);
      fareText.setText(AVL_Service.SDUnitOfCurrency + MeterFare);
      extrasText.setText(getString(R.string.Extras) + " " + AVL_Service.SDUnitOfCurrency + MeterExtras);
      if (floatingImage != null)
         floatingImage.updateFareInfo(lastFare, lastDistance, lastTime);
   }

   /** Called by the meter's thread on each tick. */
   @Override
   public void onFareChanged(String tripNumber, double Fare, double TripDistance, double TripTime) {
      runOnUiThread(() -> {
         Trip trip = currentTrip;
         if (trip == null || !trip.tripNumber.equals(tripNumber))
            return;
         lastFare = Fare;
         lastDistance = TripDistance;
         lastTime = TripTime;
         MeterFare = trip.chargeFlatFare ? (trip.isFixedFare ? trip.estimatedCost : trip.flatFare_softMeter)
               : String.format(Locale.US, "%.2f", Fare);
         showMeter();
      });
   }

   /** Opens the floating meter for the current trip (FloatingImage asks for the overlay permission). */
   void openFloatingMeter() {
      if (currentTrip == null) {
         showToast(getString(R.string.NoTripSelected));
         return;
      }
      if (floatingImage != null)
         floatingImage.destroy();
      floatingImage = new FloatingImage(this, currentTrip.surcharge);
      showMeter();
   }

   // ---- extras ----

   private void showExtras() {
      Trip trip = currentTrip;
      MeterExtras = String.format(Locale.US, "%.2f",
            trip.tollAmount + trip.airportFee + trip.dispatchFee + trip.snowEmergency + trip.surcharge + trip.tipAmount);
      showMeter();
   }

   private void changeSurcharge(double step) {
      if (currentTrip == null) {
         showToast(getString(R.string.NoTripSelected));
         return;
      }
      currentTrip.surcharge = Math.max(0, currentTrip.surcharge + step);
      showExtras();
   }

   /**
    * Edits the current trip's toll, airport, dispatch and snow fees. A fee the trip does not have
    * yet is offered at its amount in the settings (AirportFee, DispatchFee, SnowFee); the toll is
    * typed.
    */
   public void showExtrasDialog() {
      final Trip trip = currentTrip;
      if (trip == null) {
         showToast(getString(R.string.NoTripSelected));
         return;
      }
      final ArrayList<ExtrasItem> items = new ArrayList<>();
      items.add(extra("Toll", trip.tollAmount, null));
      items.add(extra("Airport", trip.airportFee, "AirportFee"));
      items.add(extra("Dispatch", trip.dispatchFee, "DispatchFee"));
      items.add(extra("Snow", trip.snowEmergency, "SnowFee"));
      ListView list = new ListView(this);
      list.setAdapter(new ExtrasListAdapter(this, trip, items));
      AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.Extras)
            .setView(list)
            .setPositiveButton(android.R.string.ok, (d, which) -> {
               trip.tollAmount = items.get(0).isChecked ? items.get(0)._price : 0;
               trip.airportFee = items.get(1).isChecked ? items.get(1)._price : 0;
               trip.dispatchFee = items.get(2).isChecked ? items.get(2)._price : 0;
               trip.snowEmergency = items.get(3).isChecked ? items.get(3)._price : 0;
               showExtras();
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
      // the rows are not there yet when the dialog decides whether it takes typing
      dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
   }

   private ExtrasItem extra(String name, double value, String feeSetting) {
      float price = value > 0 || feeSetting == null ? (float) value
            : Utils.tryParseFloat(AVL_Service.pref.getString(feeSetting, "0"), 0);
      return new ExtrasItem(name, price, value > 0);
   }

   /**
    * A typed amount as the price field shows it: its digits are cents, entered from the right, so
    * "2.505" becomes "25.05" and "2.5" becomes "0.25".
    */
   public String getFormattedValue(String value) {
      String digits = value.replaceAll("[^0-9]", "");
      return digits.isEmpty() ? "0.00" : new BigDecimal(digits).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
   }

   // ---- SIP calls ----

   /**
    * With SIP supported and its settings in pref, creates the app's one PortSip, which registers the
    * driver's extension, and shows the call buttons.
    */
   private void startSip() {
      if (!BuildConfig.IS_SIP_SUPPORTED || !AVL_Service.loadSipSettings())
         return;
      PortSip.portSipInstance = new PortSip(this);
      findViewById(R.id.sip_buttons).setVisibility(View.VISIBLE);
      findViewById(R.id.btn_call_customer).setOnClickListener(v -> callCustomer());
      findViewById(R.id.btn_ptt).setOnClickListener(v -> PortSip.portSipInstance.pttCall());
   }

   /** Calls the current trip's customer, or hangs up when a call is on. */
   private void callCustomer() {
      Trip trip = currentTrip;
      if (trip == null)
         showToast(getString(R.string.NoTripSelected));
      else
         PortSip.portSipInstance.driverToCustomerCall(trip.PhoneNumber, trip.MARSReferenceID, trip.clientName);
   }

   /** Logoff: unregisters the extension. */
   private void stopSip() {
      if (PortSip.portSipInstance == null)
         return;
      PortSip.portSipInstance.unRegisterSipExtension();
      ((CabDispatch) getApplication()).setLoginState(false);
      PortSip.portSipInstance = null;
   }

   // ---- card payments (Ingenico) ----

   /** the card reader's permissions (audio jack, Bluetooth, the reader search), location first */
   private static final String[] INGENICO_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
         Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO,
         Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

   /** the card payments, made on the UI thread when the Ingenico setting is on */
   public IngenicoSdk ingenicoSdk;
   /** the card reader picked in the reader dialog, or the one stored from before */
   public Device selectedBluetoothDevice;
   public boolean IS_DEVICE_TYPE_450, isDeviceSetupCall, IS_SESSION_MAINTAINED, IS_PREPAID_CARD_REQUEST,
         isBatteryCheckCall, isIngenicoConnected;
   public TextToSpeech mTTS;

   /** The reader's connection: connected, it logs in and sets the reader up (IngenicoSdk.loginSuccess). */
   private final DeviceStatusHandler ingenicoStatus = new DeviceStatusHandler() {
      @Override
      public void onConnected() {
         isIngenicoConnected = true;
         ingenicoSdk.onLoadingFinish();
         showToast("Card reader connected");
         isDeviceSetupCall = true;
         ingenicoSdk.doLogin();
      }

      @Override
      public void onDisconnected() {
         isIngenicoConnected = IS_SESSION_MAINTAINED = false;
         showToast("Card reader disconnected");
      }

      @Override
      public void onError(String error) {
         isIngenicoConnected = IS_SESSION_MAINTAINED = false;
         ingenicoSdk.onLoadingFinish();
         showToast("Card reader error: " + error);
      }
   };

   private boolean hasPermissions(String[] permissions) {
      for (String permission : permissions)
         if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            return false;
      return true;
   }

   /**
    * Initializes the payment SDK with IngenicoSdk's gateway, API key and client version (settings
    * IngenicoHost and IngenicoApiKey; the app's version), takes the login from the settings
    * (USER_NAME, IngenicoPassword) and sets the card reader up, now or once the permissions are
    * answered.
    */
   private void startIngenico(boolean permitted) {
      IngenicoSdk.HOSTNAME = AVL_Service.pref.getString("IngenicoHost", IngenicoSdk.HOSTNAME);
      IngenicoSdk.API_KEY = AVL_Service.pref.getString("IngenicoApiKey", IngenicoSdk.API_KEY);
      if (IngenicoSdk.CLIENT_VERSION.isEmpty())
         IngenicoSdk.CLIENT_VERSION = BuildConfig.VERSION_NAME;
      IngenicoSdk.userName = AVL_Service.pref.getString("USER_NAME", IngenicoSdk.userName);
      IngenicoSdk.userPassword = AVL_Service.pref.getString("IngenicoPassword", IngenicoSdk.userPassword);
      ingenicoSdk = new IngenicoSdk(this);
      mTTS = new TextToSpeech(this, null);
      Ingenico.getInstance().initialize(this, IngenicoSdk.HOSTNAME, IngenicoSdk.API_KEY, IngenicoSdk.CLIENT_VERSION);
      Ingenico.getInstance().device().registerConnectionStatusUpdates(ingenicoStatus);
      findViewById(R.id.ingenico_bar).setVisibility(View.VISIBLE);
      findViewById(R.id.btn_pay_card).setOnClickListener(v -> payByCard());
      findViewById(R.id.btn_card_reader).setOnClickListener(v -> checkCardReader());
      if (permitted)
         setupIngenicoReader();
   }

   /** Logs off the card payments, which releases the reader, when the app stops. */
   private void stopIngenico() {
      Ingenico.getInstance().device().unregisterConnectionStatusUpdates(ingenicoStatus);
      ingenicoSdk.ingenicoLogOut();
      mTTS.shutdown();
   }

   /**
    * Sets the card reader up as the settings say: IngenicoConnection (AudioJack, Bluetooth, Usb;
    * Bluetooth by default) and IngenicoDeviceType (RP750x by default). A reader picked before is
    * connected again; else the reader dialog lists the readers found.
    */
   void setupIngenicoReader() {
      DeviceType type = DeviceType.valueOf(AVL_Service.pref.getString("IngenicoDeviceType", DeviceType.RP750x.name()));
      CommunicationType connection = CommunicationType.valueOf(AVL_Service.pref.getString("IngenicoConnection", CommunicationType.Bluetooth.name()));
      String stored = AVL_Service.pref.getString("IngenicoDeviceName", "");
      if (selectedBluetoothDevice == null && !stored.isEmpty())
         selectedBluetoothDevice = new Device(type, CommunicationType.valueOf(AVL_Service.pref.getString("IngenicoDeviceConnection", connection.name())), stored);
      ingenicoSdk.setupRoamSDK(connection, type, selectedBluetoothDevice == null);
   }

   /** Forgets the card reader picked in the reader dialog. */
   public static void clearIngenicoDeviceInfo(Context context) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().remove("IngenicoDeviceName").remove("IngenicoDeviceConnection").apply();
   }

   /** Lists the card readers that the SDK's search finds; the one the driver picks is stored and connected. */
   public void showBluetoothDevicesDialog() {
      final List<Device> found = new ArrayList<>();
      final ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
      new AlertDialog.Builder(this)
            .setTitle(R.string.ingenico_select_reader)
            .setAdapter(names, (dialog, which) -> {
               selectedBluetoothDevice = found.get(which);
               PrefHelper.set(this, "IngenicoDeviceName", selectedBluetoothDevice.getName());
               PrefHelper.set(this, "IngenicoDeviceConnection", selectedBluetoothDevice.getConnectionType().name());
               ingenicoSdk.connectToBluetoothReader(selectedBluetoothDevice);
            })
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener(dialog -> Ingenico.getInstance().device().stopSearch())
            .show();
      Ingenico.getInstance().device().search(this, new SearchListener() {
         @Override
         public void onDeviceDiscovered(Device device) {
            runOnUiThread(() -> {
               found.add(device);
               names.add(device.getName());
            });
         }

         @Override
         public void onDiscoveryComplete() {
         }
      });
   }

   /** Whether Android has a Bluetooth device of the reader's name paired. */
   public boolean isPaired(Device device) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter != null)
         for (BluetoothDevice bonded : adapter.getBondedDevices())
            if (device.getName().equals(bonded.getName()))
               return true;
      return false;
   }

   /** A toast in the given text colour (-1 is white) on a dark background. */
   public void ShowCustomToast(String msg, int color, boolean longDuration) {
      TextView text = new TextView(this);
      text.setText(msg);
      text.setTextColor(color);
      text.setBackgroundColor(0xE0000000);
      text.setPadding(24, 16, 24, 16);
      Toast toast = new Toast(this);
      toast.setView(text);
      toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
      toast.show();
   }

   /** The loudspeaker on for the spoken prompts, or off while an audio-jack reader uses the jack. */
   public void setLoudSpeaker(boolean on) {
      ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
   }

   /** A lost reader is connected again; a lost session (the reader connected, the last login good) logs in again. */
   public void ingenicoConnectionOrLoginIssue() {
      if (!isIngenicoConnected || !Ingenico.getInstance().device().connected())
         setupIngenicoReader();
      else if (ingenicoSdk.isIngenicoLogin)
         ingenicoSdk.doLogin();
   }

   /** The main screen's card payment of the current trip: a credit card sale, or a prepaid card's read. */
   private void payByCard() {
      if (currentTrip == null) {
         showToast(getString(R.string.NoTripSelected));
         return;
      }
      new AlertDialog.Builder(this)
            .setTitle(R.string.ingenico_pay_by_card)
            .setItems(new CharSequence[]{getString(R.string.ingenico_credit_card), getString(R.string.ingenico_prepaid_card)},
                  (dialog, which) -> startCardRequest(which == 1))
            .show();
   }

   /** Runs the request at once in a session kept from the last login, else after a login (IngenicoSdk.loginSuccess). */
   private void startCardRequest(boolean prepaid) {
      IS_PREPAID_CARD_REQUEST = prepaid;
      if (!isIngenicoConnected) {
         showToast("Card reader not connected");
         ingenicoConnectionOrLoginIssue();
      } else if (IS_SESSION_MAINTAINED && ingenicoSdk.isIngenicoLogin) {
         if (prepaid)
            decryptedTrackDataRequest();
         else
            ingenicoCardSaleTransRequest();
      } else {
         isDeviceSetupCall = false;
         ingenicoSdk.doLogin();
      }
   }

   /**
    * The main screen's card reader control: connects the reader or logs in when needed, else tells
    * the reader's battery and checks its firmware (then its setup).
    */
   private void checkCardReader() {
      if (!isIngenicoConnected) {
         ingenicoConnectionOrLoginIssue();
      } else if (!ingenicoSdk.isIngenicoLogin) {
         isDeviceSetupCall = true;
         ingenicoSdk.doLogin();
      } else {
         isBatteryCheckCall = true;
         Ingenico.getInstance().device().getBatteryLevel((code, level) -> {
            isBatteryCheckCall = false;
            if (code == 0)
               showToast("Card reader battery " + level + "%");
            ingenicoSdk.checkFirmwareUpdate(true);
         });
      }
   }

   /** Reads a prepaid card's stripe at the reader and shows the card's last four digits. */
   public void decryptedTrackDataRequest() {
      String prompt = ingenicoSdk.getProgressMessage(1100);
      mTTS.speak(prompt, TextToSpeech.QUEUE_FLUSH, null);
      ingenicoSdk.onLoadingStart(prompt, true);
      setLoudSpeaker(false);
      Ingenico.getInstance().device().readMagneticCardData((code, card) -> runOnUiThread(() -> {
         ingenicoSdk.onLoadingFinish();
         setLoudSpeaker(true);
         IS_PREPAID_CARD_REQUEST = false;
         if (code == 0) {
            String number = card.getCardNumber();
            showToast("Prepaid card read: XXXX" + number.substring(Math.max(0, number.length() - 4)));
         } else {
            showToast("Prepaid card read failed: " + ingenicoSdk.getResponseCodeString(code));
         }
      }));
   }

   /**
    * Charges the current trip's fare and extras, as the meter shows them, by card at the reader.
    * Approved, the trip's nodes are marked paid and the transaction is closed with the trip's
    * confirmation number and its receipt; a decline or an error shows its text.
    */
   public void ingenicoCardSaleTransRequest() {
      final Trip trip = currentTrip;
      if (trip == null) {
         showToast(getString(R.string.NoTripSelected));
         return;
      }
      int cents = new BigDecimal(MeterFare).add(new BigDecimal(MeterExtras)).movePointRight(2).intValue();
      CreditSaleTransactionRequest sale = ingenicoSdk.getCardSaleTransactionRequest("USD", cents, cents, 0, null, 0);
      String prompt = ingenicoSdk.getProgressMessage(1000);
      mTTS.speak(prompt, TextToSpeech.QUEUE_FLUSH, null);
      ingenicoSdk.onLoadingStart(prompt, true);
      setLoudSpeaker(false);
      Ingenico.getInstance().payment().processCreditSaleTransactionWithCardReader(sale, new TransactionCallback() {
         @Override
         public void updateProgress(Integer progressCode, String extraMessage) {
            runOnUiThread(() -> ingenicoSdk.onLoadingStart(ingenicoSdk.getProgressMessage(progressCode), true));
         }

         @Override
         public void applicationSelection(List<ApplicationIdentifier> applications, ApplicationSelectionCallback callback) {
            // the callback has nothing to answer with: the reader chooses
         }

         @Override
         public void done(Integer responseCode, TransactionResponse response) {
            runOnUiThread(() -> cardSaleDone(trip, responseCode, response));
         }
      });
   }

   private void cardSaleDone(Trip trip, int responseCode, TransactionResponse response) {
      ingenicoSdk.onLoadingFinish();
      setLoudSpeaker(true);
      if (responseCode == 0 && response.getTransactionResponseCode() == TransactionResponseCode.Approved) {
         for (Trip node : nodesOf(trip))
            node.TripPayStatus = 2;
         trip.TripPayStatus = 2;
         showTrips();
         showToast("Card payment approved: " + AVL_Service.SDUnitOfCurrency
               + BigDecimal.valueOf(response.getAuthorizedAmount()).movePointLeft(2).toPlainString());
         mTTS.speak("Payment approved", TextToSpeech.QUEUE_FLUSH, null);
         ingenicoSdk.updateTransaction(response.getTransactionId(), trip.ConfirmNumber);
      } else {
         // an answer that is not an approval is a decline
         String text = "Card payment failed: " + ingenicoSdk.getResponseCodeString(responseCode == 0 ? 4940 : responseCode);
         showToast(text);
         mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
      }
   }

   // ---- dispatch data: the lists from dispatch and the driver's trip responses ----

   /** the Urdu font (AppLanguage "ur"), from assets */
   public static Typeface _Jameel_Noori_Nastaleeq_Kasheeda;
   /** text size (sp) of the message rows */
   public static float labelFont = 16;
   private HttpVolleyRequests dispatch;
   /** the trips offered on the call wall, the manifests offered, the messages, the account's lines */
   final ArrayList<WallTrip> wallTrips = new ArrayList<>();
   final ArrayList<ManifestWallTrip> manifestWallTrips = new ArrayList<>();
   final ArrayList<CannedMessage> messages = new ArrayList<>();
   final ArrayList<TransactionRow> transactions = new ArrayList<>();
   private WallTripAdapter wallAdapter;
   private ManifestWallTripAdapter manifestAdapter;
   private CannedMessagesAdapter messagesAdapter;
   private TransactionAdapter transactionAdapter;

   /** Opens the link to dispatch, the lists' buttons, and asks for the driver's trips. */
   private void startDispatch() {
      _Jameel_Noori_Nastaleeq_Kasheeda = CabDispatch.getFont(this, "fonts/Jameel Noori Nastaleeq Kasheeda.ttf");
      AVL_Service.msg_listeners.put(TaxiPlexer.class.getName(), this);
      dispatch = new HttpVolleyRequests(this, this);
      wallAdapter = new WallTripAdapter(this, R.layout.wall_row, wallTrips, miscFont);
      manifestAdapter = new ManifestWallTripAdapter(this, R.layout.manifestwall_row, manifestWallTrips);
      messagesAdapter = new CannedMessagesAdapter(this, R.layout.message_row, messages);
      transactionAdapter = new TransactionAdapter(this, R.layout.transactionrow, transactions);
      findViewById(R.id.btn_call_wall).setOnClickListener(v -> showDispatchList(R.string.CallWall, wallAdapter, APIs.CALL_WALL));
      findViewById(R.id.btn_manifests).setOnClickListener(v -> showDispatchList(R.string.Manifests, manifestAdapter, APIs.MANIFEST_WALL));
      findViewById(R.id.btn_messages).setOnClickListener(v -> showDispatchList(R.string.Messages, messagesAdapter, APIs.DRIVER_MESSAGES));
      findViewById(R.id.btn_account).setOnClickListener(v -> showDispatchList(R.string.Account, transactionAdapter, APIs.ACCOUNT_TRANSACTIONS));
      requestFromDispatch(APIs.DRIVER_TRIPS);
   }

   /** A dialog with the list, which dispatch's reply to the request fills. */
   private void showDispatchList(int title, ArrayAdapter<?> adapter, int apiCode) {
      requestFromDispatch(apiCode);
      ListView list = new ListView(this);
      list.setAdapter(adapter);
      new AlertDialog.Builder(this).setTitle(title).setView(list).setPositiveButton(android.R.string.ok, null).show();
   }

   private Map<String, String> vehicle() {
      Map<String, String> params = new HashMap<>();
      params.put("DriverID", AVL_Service.pref.getString("DriverID", ""));
      params.put("VehicleID", AVL_Service.pref.getString("VehicleID", "8000"));
      return params;
   }

   private void requestFromDispatch(int apiCode) {
      if (apiCode == APIs.ACCOUNT_TRANSACTIONS)
         dispatch.postHttpForJsonArray(APIs.GetURIFor(apiCode), apiCode, vehicle(), false, 1, "");
      else
         dispatch.postHttp(apiCode, vehicle(), false, 1, "");
   }

   /** Sends the driver's response on the node; dispatch answers with the trips as it holds them. */
   private void postTripResponse(Trip trip, String response) {
      Map<String, String> params = vehicle();
      params.put("tripNumber", trip.tripNumber);
      params.put("nodeType", trip.nodeType);
      params.put("state", response);
      dispatch.postHttp(APIs.TRIP_RESPONSE, params, false, 1, trip.tripNumber);
   }

   /** Dispatch's replies: trips go to the trip list, the other lists to their adapters; errors are shown. */
   @Override
   public void callbackResponseReceived(int apiCalled, JSONObject response, int isSuccess, String tag) {
      try {
         if (isSuccess == 1 && apiCalled == APIs.DRIVER_TRIPS) {
            JSONArray nodes = response.getJSONArray("Trips");
            for (int i = 0; i < nodes.length(); i++)
               updateTrip(fromJson(nodes.getJSONObject(i), new Trip()));
         } else if (isSuccess == 1 && apiCalled == APIs.CALL_WALL)
            fill(wallTrips, response.getJSONArray("WallTrips"), WallTrip.class, wallAdapter);
         else if (isSuccess == 1 && apiCalled == APIs.MANIFEST_WALL)
            fill(manifestWallTrips, response.getJSONArray("Manifests"), ManifestWallTrip.class, manifestAdapter);
         else if (isSuccess == 1 && apiCalled == APIs.DRIVER_MESSAGES)
            fill(messages, response.getJSONArray("Messages"), CannedMessage.class, messagesAdapter);
         else if (apiCalled == APIs.ACCOUNT_TRANSACTIONS && response.has("Array"))
            fill(transactions, response.getJSONArray("Array"), TransactionRow.class, transactionAdapter);
         else
            showToast(response.optString("responseMessage", response.optString("error")));
      } catch (Exception e) {
         WriteinLogFile("Exceptions", APIs.getApiName(apiCalled) + " reply: " + e);
      }
   }

   private <T> void fill(ArrayList<T> rows, JSONArray json, Class<T> type, ArrayAdapter<T> adapter) throws Exception {
      rows.clear();
      for (int i = 0; i < json.length(); i++)
         rows.add(fromJson(json.getJSONObject(i), type.newInstance()));
      adapter.notifyDataSetChanged();
   }

   /** Sets each public field named by a key of the object (dates in MRMS_DateFormat). */
   static <T> T fromJson(JSONObject json, T target) throws Exception {
      for (Field field : target.getClass().getFields()) {
         String name = field.getName();
         Class<?> type = field.getType();
         if (!json.has(name) || Modifier.isStatic(field.getModifiers()))
            continue;
         if (type == String.class)
            field.set(target, json.getString(name));
         else if (type == int.class)
            field.setInt(target, json.getInt(name));
         else if (type == double.class)
            field.setDouble(target, json.getDouble(name));
         else if (type == boolean.class)
            field.setBoolean(target, json.getBoolean(name));
         else if (type == Date.class)
            field.set(target, MRMS_DateFormat.parse(json.getString(name)));
         else if (type == Timestamp.class)
            field.set(target, new Timestamp(MRMS_DateFormat.parse(json.getString(name)).getTime()));
      }
      return target;
   }

   /** A wall offer has expired once its pickup time has passed. */
   public boolean IsSelectedTripTimeExpired(String tripNumber) {
      for (WallTrip offer : wallTrips)
         if (offer.tripNumber.equals(tripNumber))
            return offer.PUTime.getTime() != UNSET_TIME && offer.PUTime.before(new Date());
      return false;
   }

   /** The street of an offer's pickup address (its part before the first comma). */
   public static String formatAddressOnOffer(String address) {
      int comma = address.indexOf(',');
      return comma < 0 ? address : address.substring(0, comma);
   }

   /** A failed web-service call (CallingWS). */
   @Override
   public void exception(String message) {
      WriteinLogFile("Exceptions", message);
      runOnUiThread(() -> showToast(message));
   }

   // ---- backseat tablet link (BackSeatService) ----

   /** asks the tablet for its card reader's state; the tablet answers with 3008 */
   private static final int SWIPER_STATUS_INQUIRY = 2008;

   /** the card reader of the backseat tablet is connected */
   public boolean isSwiperConnected;
   private BackSeatService.BackSeatBinder backSeat;
   private boolean backSeatBound, bannerStarted;

   private final ServiceConnection backSeatConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         backSeat = (BackSeatService.BackSeatBinder) service;
         backSeat.addMessageListener(TaxiPlexer.this);
         // a link that an earlier binding brought up is reported again only once it drops
         ITCBackseatConnectionStatus(!BackSeatService.backseat_connection_error);
         backSeat.startService();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         ITCBackseatConnectionStatus(false);
      }
   };

   /** Binds BackSeatService, which finds the tablet on the hotspot network and keeps the link. */
   private void startBackSeatLink() {
      if (!backSeatBound)
         backSeatBound = bindService(new Intent(this, BackSeatService.class), backSeatConnection, BIND_AUTO_CREATE);
   }

   /**
    * Logging off: stops the link. The service's threads stop and its socket closes, so nothing the
    * tablet sends is received; the service drops the messages not yet sent (loggedOff,
    * clearMsgQueues), ends its timers and reports the link down.
    */
   public void stopBackSeatLink() {
      if (!backSeatBound)
         return;
      backSeatBound = false;
      if (backSeat != null)
         backSeat.interruptThreads();
      unbindService(backSeatConnection);
   }

   @Override
   public void ITCBackseatConnectionStatus(boolean connected) {
      runOnUiThread(() -> ((TextView) findViewById(R.id.tv_backseat_status))
            .setText(connected ? R.string.BackseatConnected : R.string.BackseatDisconnected));
   }

   /** Shows the state of the tablet's card reader. */
   public void updateSwiperStatus() {
      runOnUiThread(() -> ((TextView) findViewById(R.id.tv_swiper_status))
            .setText(isSwiperConnected ? R.string.SwiperConnected : R.string.SwiperDisconnected));
   }

   public void sendSwiperStatusInquiryRequestToBackSeat() {
      BackSeatService.BackSeatBinder binder = backSeat;
      if (binder == null || !backSeatBound)
         return;
      try {
         JSONObject msg = new JSONObject();
         msg.put("MessageType", SWIPER_STATUS_INQUIRY);
         msg.put("vehicleNumber", AVL_Service.pref.getString("VehicleID", "0"));
         binder.sendMessageToBackSeat(msg);
      } catch (JSONException e) {
         logException("swiper status inquiry: " + e.getMessage());
      }
   }

   /** The banner inside the app (AVL_Service.AllowBanner): a line that shows the tablet's banner messages. */
   public void startBannerService() {
      bannerStarted = true;
      runOnUiThread(() -> findViewById(R.id.tv_banner).setVisibility(View.VISIBLE));
   }

   /** Shows a line from the tablet to the driver. */
   private void showBackSeatMessage(int text, Object... args) {
      runOnUiThread(() -> {
         TextView line = findViewById(R.id.tv_backseat_message);
         line.setText(getString(text, args));
         line.setVisibility(View.VISIBLE);
      });
   }

   private String amount(double value) {
      return AVL_Service.SDUnitOfCurrency + String.format(Locale.US, "%.2f", value);
   }

   /** {"DropOffAddress"}: the current trip's drop-off address */
   @Override
   public void receiveDropOffAddressFromBackSeat(JSONObject msg) {
      String address = msg.optString("DropOffAddress");
      runOnUiThread(() -> {
         for (Trip node : nodesOf(currentTrip))
            node.DOaddress = address;
         showTrips();
      });
      showBackSeatMessage(R.string.BackseatDropOff, address);
   }

   /** {"TipAmount"}: the current trip's tip, shown with the meter's extras */
   @Override
   public void receiveTipFromBackSeat(JSONObject msg) {
      double tip = msg.optDouble("TipAmount", 0);
      runOnUiThread(() -> {
         for (Trip node : nodesOf(currentTrip))
            node.tipAmount = tip;
         if (currentTrip != null)
            showExtras();
      });
      showBackSeatMessage(R.string.BackseatTip, amount(tip));
   }

   /** {"Amount"}: the passenger paid the current trip by card at the tablet */
   @Override
   public void receiveIngenicoPaymentSuccessfulFromBackSeat(JSONObject msg) {
      runOnUiThread(() -> {
         for (Trip node : nodesOf(currentTrip))
            node.TripPayStatus = 2;
         showTrips();
      });
      showBackSeatMessage(R.string.BackseatPaid, amount(msg.optDouble("Amount", 0)));
   }

   /** {"IngenicoConnected"}: the state of the tablet's card reader */
   @Override
   public void receivedIngenicoConnectivityStatusFromBackseat(JSONObject msg) {
      isSwiperConnected = msg.optBoolean("IngenicoConnected");
      updateSwiperStatus();
   }

   /** {"Fare", "Distance", "Time"}: the meter as the tablet reads it, shown as the current trip's meter */
   @Override
   public void receivedMeterDataFromBackseat(JSONObject msg) {
      Trip trip = currentTrip;
      if (trip != null)
         onFareChanged(trip.tripNumber, msg.optDouble("Fare", 0), msg.optDouble("Distance", 0), msg.optDouble("Time", 0));
      else
         showBackSeatMessage(R.string.BackseatMeter, amount(msg.optDouble("Fare", 0)));
   }

   /** {"BannerText"}: shown in the banner, or to the driver when the banner is not running here */
   @Override
   public void receivedBannerMessageFromBackseat(JSONObject msg) {
      String text = msg.optString("BannerText");
      if (bannerStarted)
         runOnUiThread(() -> ((TextView) findViewById(R.id.tv_banner)).setText(text));
      else
         showBackSeatMessage(R.string.BackseatBanner, text);
   }

   /** {"PaymentMethod"} */
   @Override
   public void receivePaymentMethodSelectionFromBackSeat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatPaymentMethod, msg.optString("PaymentMethod"));
   }

   /** {"PromoCode"} */
   @Override
   public void receivePromoCodeFromBackSeat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatPromoCode, msg.optString("PromoCode"));
   }

   @Override
   public void receivedClosePaymentRequestFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatClosePayment);
   }

   /** carries card data: only its arrival is shown */
   @Override
   public void receiveCreditCardInfoFromBackSeat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatCardInfo);
   }

   @Override
   public void receiveBackseatUpdateRequiredFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatUpdateRequired);
   }

   /** carries card data: only its arrival is shown */
   @Override
   public void receivedDecryptedCardDataFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatCardData);
   }

   /** {"Message"} */
   @Override
   public void receivedSwipeResponseFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatSwipe, msg.optString("Message"));
   }

   /** {"Message"} */
   @Override
   public void receivedPreAuthResponseFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatPreAuth, msg.optString("Message"));
   }

   /** {"Message"} */
   @Override
   public void receivedPrePaySaleResponseFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatPrePaySale, msg.optString("Message"));
   }

   @Override
   public void receivedSwipeCancelledResponseFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatSwipeCancelled);
   }

   @Override
   public void receivedShutDownCallFromBackseat(JSONObject msg) {
      showBackSeatMessage(R.string.BackseatShutDown);
   }

   @Override
   public void logException(String msg) {
      WriteinLogFile("BackSeatLogs", msg);
   }
}
