package ralleren.ncs.sip;

import android.content.Context;
import android.preference.PreferenceManager;

import com.portsip.PortSipSdk;

/** Keeps the SIP account in the settings and sets the SDK's media arguments. */
public class SettingConfig {

   /** RTP payload types of the audio codecs the app offers: G.711 µ-law and A-law */
   static final int PCMU = 0, PCMA = 8;

   /** Saves the registered account (SipUserName, SipUserPwd, SipServer, SipPort). */
   public static void setUserInfo(Context context, UserInfo user) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("SipUserName", user.getUserName())
            .putString("SipUserPwd", user.getUserPassword())
            .putString("SipServer", user.getSipServer())
            .putString("SipPort", String.valueOf(user.getSipPort()))
            .apply();
   }

   /** Audio only: the calls offer G.711 µ-law and A-law. */
   public static void setAVArguments(Context context, PortSipSdk sdk) {
      sdk.clearAudioCodec();
      sdk.addAudioCodec(PCMU);
      sdk.addAudioCodec(PCMA);
   }
}
