package ralleren.ncs;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

/** The application: holds the settings store and the fonts loaded from assets. */
public class CabDispatch extends Application {

   private static CabDispatch instance;
   private static final HashMap<String, Typeface> fonts = new HashMap<>();

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      AVL_Service.pref = PreferenceManager.getDefaultSharedPreferences(this);
      AVL_Service.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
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
}
