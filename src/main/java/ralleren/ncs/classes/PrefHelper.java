package ralleren.ncs.classes;

import android.content.Context;
import android.preference.PreferenceManager;

/** Writes the app's settings: the default shared preferences, which AVL_Service.pref reads. */
public class PrefHelper {

    /** Saves a text setting. */
    public static void set(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
