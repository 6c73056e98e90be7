package ralleren.ncs;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ralleren.ncs.adapters.ExtrasListAdapter;
import ralleren.ncs.adapters.TripAdapter;
import ralleren.ncs.classes.ClassOfService;
import ralleren.ncs.classes.ExtrasItem;
import ralleren.ncs.itc.backseat.BackSeatMessage;
import ralleren.ncs.itc.backseat.BackSeatService;
import ralleren.regencycab.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen (launcher activity): the driver's trip list and the soft meter controls, which
 * the floating meter overlay mirrors. Trips come in through updateTrip(Trip).
 */
public class TaxiPlexer extends AppCompatActivity implements Softmeter.FareUpdateCallbackCallback, BackSeatMessage {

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

      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
         ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
               Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
      startService(new Intent(this, AVL_Service.class));
      startBackSeatLink();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
         startService(new Intent(this, AVL_Service.class));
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
    * (TripArrayList.indexOf) replaces it and keeps its meter; any other node is added.
    */
   public void updateTrip(Trip trip) {
      synchronized (trips) {
         int index = trips.indexOf(trip);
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

   /** Makes the trip the one the meter and the extras work on; its nodes share one meter. */
   void selectTrip(Trip trip) {
      if (trip.softmeter == null) {
         synchronized (trips) {
            for (Trip node : trips)
               if (node.softmeter != null && node.tripNumber.equals(trip.tripNumber))
                  trip.softmeter = node.softmeter;
         }
         if (trip.softmeter == null)
            newMeter(trip);
      }
      currentTrip = trip;
      currentTripText.setText(trip.ConfirmNumber + " " + trip.clientName);
      showExtras();
   }

   private void newMeter(Trip trip) {
      Softmeter meter = new Softmeter(trip.tripNumber, tieredRates);
      meter.setFareUpdateCallback(this);
      synchronized (trips) {
         for (Trip node : trips)
            if (node.tripNumber.equals(trip.tripNumber))
               node.softmeter = meter;
      }
      trip.softmeter = meter;
   }

   /** The driver's answer on a node (e.g. IRTPU, ATLOCATION), which becomes the node's state. */
   public void sendTripResponse(Trip trip, String response) {
      trip.state = response;
      WriteinLogFile("TripLogs", "Trip-" + trip.tripNumber + "\t" + trip.nodeType + "\t" + response);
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
    * Logging off: stops the link. The service drops the messages not yet sent (loggedOff,
    * clearMsgQueues) and, with no answer from the tablet for 35 s, reports the link down.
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

   /** The nodes of the current trip, none with no trip selected. */
   private ArrayList<Trip> currentTripNodes() {
      ArrayList<Trip> nodes = new ArrayList<>();
      Trip trip = currentTrip;
      if (trip != null)
         synchronized (trips) {
            for (Trip node : trips)
               if (node.tripNumber.equals(trip.tripNumber))
                  nodes.add(node);
         }
      return nodes;
   }

   private String amount(double value) {
      return AVL_Service.SDUnitOfCurrency + String.format(Locale.US, "%.2f", value);
   }

   /** {"DropOffAddress"}: the current trip's drop-off address */
   @Override
   public void receiveDropOffAddressFromBackSeat(JSONObject msg) {
      String address = msg.optString("DropOffAddress");
      runOnUiThread(() -> {
         for (Trip node : currentTripNodes())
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
         for (Trip node : currentTripNodes())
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
         for (Trip node : currentTripNodes())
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
