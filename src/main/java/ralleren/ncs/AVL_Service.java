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

   // ---- backseat tablet link (BackSeatService's discovery message and banner) ----

   /** this device's id (Settings.Secure.ANDROID_ID), set when the application starts */
   public static String deviceID;
   /** whether the driver is logged in to dispatch */
   public static boolean isloggedIn;
   /** the vehicle's last known street address */
   public static String address = "";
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
