package ralleren.ncs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The vehicle-location service. Each location fix hands the distance driven since the last fix to
 * the running soft meter and is kept as LastLatitude/LastLongitude in pref. The static fields are
 * the app's settings.
 */
public class AVL_Service extends Service implements LocationListener {

   /** the app's settings (CabDispatch sets it when the application starts) */
   public static SharedPreferences pref;
   /** "Mile", or else kilometres */
   public static String SDUnitOfDistance = "Mile";
   public static String SDUnitOfCurrency = "$";
   /** hides pickup and drop-off times in the trip list, except on time calls */
   public static boolean SDHidePUDateTime = false;
   /** first line of a trip row: 0 blank, 1 the client's name, 2 the name and the address */
   public static int SDTripListFirstLine = 2;

   private static final float METERS_PER_MILE = 1609.344F;
   private Location lastLocation;

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      try {
         ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
               .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
      } catch (SecurityException e) {
         // TaxiPlexer asks for the permission and starts this service again once it is granted
         TaxiPlexer.WriteinLogFile("AVLLogs", "no location permission: " + e.getMessage());
      }
      return START_STICKY;
   }

   @Override
   public void onLocationChanged(Location location) {
      TaxiPlexer.Trip trip = TaxiPlexer.currentTrip;
      if (lastLocation != null && trip != null && trip.softmeter != null && trip.softmeter.isSoftMeterMON) {
         float meters = lastLocation.distanceTo(location);
         trip.softmeter.setDeltaDistance(SDUnitOfDistance.equalsIgnoreCase("Mile") ? meters / METERS_PER_MILE : meters / 1000);
      }
      lastLocation = location;
      pref.edit().putString("LastLatitude", String.valueOf(location.getLatitude()))
            .putString("LastLongitude", String.valueOf(location.getLongitude())).apply();
   }

   @Override
   public void onStatusChanged(String provider, int status, Bundle extras) {
   }

   @Override
   public void onProviderEnabled(String provider) {
   }

   @Override
   public void onProviderDisabled(String provider) {
   }

   @Override
   public void onDestroy() {
      ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   // ---- SIP calls ----

   /** the SIP settings, read from pref (same names) by loadSipSettings */
   public static String SIPExtPattern = "", SIPPwdPattern = "", TSPID = "", SDAsteriskServer = "",
         SDAsteriskDispatcherExt = "", MARS_HelpLine_Number = "", ASCS_HelpLine_Number = "";
   /** calls go through the SIP extension; without it customer calls open the dialer */
   public static boolean SDEnableAsteriskExtension;

   /** Reads the SIP settings from pref; false when it holds none (no SDEnableAsteriskExtension). */
   static boolean loadSipSettings() {
      if (!pref.contains("SDEnableAsteriskExtension"))
         return false;
      SDEnableAsteriskExtension = Boolean.parseBoolean(pref.getString("SDEnableAsteriskExtension", "false"));
      SIPExtPattern = pref.getString("SIPExtPattern", "");
      SIPPwdPattern = pref.getString("SIPPwdPattern", "");
      TSPID = pref.getString("TSPID", "");
      SDAsteriskServer = pref.getString("SDAsteriskServer", "");
      SDAsteriskDispatcherExt = pref.getString("SDAsteriskDispatcherExt", "");
      MARS_HelpLine_Number = pref.getString("MARS_HelpLine_Number", "");
      ASCS_HelpLine_Number = pref.getString("ASCS_HelpLine_Number", "");
      return true;
   }
}
