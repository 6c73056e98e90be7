package ralleren.ncs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.portsip.PortSipSdk;

import ralleren.ncs.sip.Line;
import ralleren.ncs.sip.PortSip;
import ralleren.ncs.sip.Session;
import ralleren.ncs.voip.StartAVActivityService;
import ralleren.regencycab.BuildConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

/**
 * The application: holds the settings store, the fonts loaded from assets and the SIP calling SDK
 * with its call lines.
 */
public class CabDispatch extends Application implements PortSipSdk.OnSipEvent {

   private static CabDispatch instance;
   private static final HashMap<String, Typeface> fonts = new HashMap<>();

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      AVL_Service.pref = PreferenceManager.getDefaultSharedPreferences(this);
      createSipSdk();
      AVL_Service.deviceID = Objects.toString(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), "");
   }

   public static Context getContext() {
      return instance;
   }

   /** The typeface of a font file under assets, loaded once. */
   public static Typeface getFont(Context context, String name) {
      synchronized (fonts) {
         Typeface font = fonts.get(name);
         if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), name);
            fonts.put(name, font);
         }
         return font;
      }
   }

   /** Rounds half up to the given number of decimal places. */
   public static double round(double value, int places) {
      return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
   }

   // ---- SIP calls ----

   /** the one calling SDK object (null without SIP support) */
   public static PortSipSdk portSipSdk;
   /** 0 when no call is connected */
   public int callConnected;
   private final Line[] lines = {new Line("Line 1")};
   private Line currentLine;
   private boolean sipLoginState, sipRegistered;

   private void createSipSdk() {
      if (BuildConfig.IS_SIP_SUPPORTED) {
         portSipSdk = new PortSipSdk();
         portSipSdk.setOnSipEvent(this);
      }
   }

   public Line[] getLines() {
      return lines;
   }

   /** Line i as the Session that holds its call. */
   public Session findSessionByIndex(int index) {
      return lines[index];
   }

   public void setCurrentLine(Line line) {
      currentLine = line;
   }

   /** the line of the last call placed, or null */
   public Line getCurrentLine() {
      return currentLine;
   }

   /** SIP is set up (PortSip) and the SIP server registered the extension. */
   public boolean isSipOnline() {
      return sipLoginState && sipRegistered;
   }

   public void setLoginState(boolean loggedIn) {
      sipLoginState = loggedIn;
   }

   /** This device's first address that is not a loopback one (IPv6 or IPv4, as asked), or "". */
   public String getLocalIP(boolean ipv6) {
      try {
         for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
            for (InetAddress address : Collections.list(nic.getInetAddresses()))
               if (!address.isLoopbackAddress() && address instanceof Inet6Address == ipv6)
                  return address.getHostAddress();
      } catch (SocketException e) {
         TaxiPlexer.WriteinLogFile("SipLogs", "no local address: " + e.getMessage());
      }
      return "";
   }

   @Override
   public void onRegisterSuccess(String statusText, int statusCode) {
      sipRegistered = true;
      if (PortSip.portSipInstance != null)
         PortSip.portSipInstance.onRegisterSuccess(statusText, statusCode);
   }

   @Override
   public void onRegisterFailure(String statusText, int statusCode) {
      sipRegistered = false;
      if (PortSip.portSipInstance != null)
         PortSip.portSipInstance.onRegisterFailure(statusText, statusCode);
   }

   /** A call ended: its line is free for the next call and the call's notification goes. */
   @Override
   public void onCallClosed(long sessionId) {
      for (Line line : lines)
         if (line.getSessionId() == sessionId)
            line.reset();
      callConnected = 0;
      if (PortSip.portSipInstance != null)
         PortSip.portSipInstance.isCalling = false;
      stopService(new Intent(this, StartAVActivityService.class));
   }
}
