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

import ralleren.ncs.google.ReverseGeoCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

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
      reverseGeoCode(location);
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

   // ---- dispatch data ----

   /** wall offers whose pickup is more than this many minutes away are greyed (0 or less: none) */
   public static int SDTimeCallWallColorMinutes = 60;
   public static boolean SDShowPassengerNameOnWall = true;
   /** the wall shows an offer's pickup address instead of its zone */
   public static boolean ShowAddressOnWall = false;
   /** the account of the dispatch server's map service (Basic auth of the reverse geocode; pref, same names) */
   public static String ITCMapServiceUserName = "", ITCMapServicePassword = "";
   /** sent with each dispatch call as DeviceNum (CabDispatch sets it) */
   public static String deviceID = "";
   /** the vehicle's address at its last position, from the map service */
   public static String address = "";
   /** told when a web-service call fails */
   public static final Map<String, IMessageListener> msg_listeners = new ConcurrentHashMap<>();
   private ReverseGeoCode reverseGeoCoder;

   /** the MsgTag of a dispatch call: the time to the millisecond */
   public static String getDateTime() {
      return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
   }

   /** the time stamp of a log line */
   public static String get_HHMMSSsss() {
      return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
   }

   private void reverseGeoCode(Location location) {
      if (reverseGeoCoder == null) {
         ITCMapServiceUserName = pref.getString("ITCMapServiceUserName", ITCMapServiceUserName);
         ITCMapServicePassword = pref.getString("ITCMapServicePassword", ITCMapServicePassword);
         reverseGeoCoder = new ReverseGeoCode();
         reverseGeoCoder.setReverseGeoCodeCallBack(found -> address = found.getAddressLine(0));
      }
      reverseGeoCoder.performReverseGeoCode(this, location.getLatitude(), location.getLongitude());
   }

   // ---- backseat tablet link (BackSeatService's discovery message and banner) ----

   /** whether the driver is logged in to dispatch */
   public static boolean isloggedIn;
   /** the banner runs in this app (TaxiPlexer.startBannerService), else in the banner app */
   public static boolean AllowBanner = true;

   /** the names of the hotspot's network interface, the Wi-Fi client's last */
   private static final String[] HOTSPOT_INTERFACES = {"ap", "swlan", "softap", "wlan"};

   /**
    * This device's IPv4 address on the Wi-Fi hotspot network that it shares with the backseat
    * tablet, or null with no such network up.
    */
   public static String getWifiApIpAddress() {
      try {
         for (String prefix : HOTSPOT_INTERFACES)
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
               if (nic.isUp() && nic.getName().startsWith(prefix))
                  for (InetAddress ip : Collections.list(nic.getInetAddresses()))
                     if (ip instanceof Inet4Address)
                        return ip.getHostAddress();
      } catch (SocketException e) {
         TaxiPlexer.WriteinLogFile("BackSeatLogs", "no network interfaces: " + e.getMessage());
      }
      return null;
   }
}
