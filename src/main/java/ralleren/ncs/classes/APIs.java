package ralleren.ncs.classes;

import ralleren.regencycab.BuildConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The dispatch server's REST calls: each call code's URL (on BuildConfig.SDHS_API_URL) and the
 * ResponseType name of its reply, both ways.
 */
public class APIs {
    public static final int DRIVER_TRIPS = 3, CALL_WALL = 5, TRIP_RESPONSE = 13, MANIFEST_WALL = 19,
            DRIVER_MESSAGES = 21, ACCOUNT_TRANSACTIONS = 26, REVERSE_GEOCODE = 36;

    /** call code → ResponseType name, which is also the call's path */
    private static final Map<Integer, String> names = new LinkedHashMap<>();

    static {
        names.put(DRIVER_TRIPS, "DriverTrips");
        names.put(CALL_WALL, "CallWall");
        names.put(TRIP_RESPONSE, "TripResponse");
        names.put(MANIFEST_WALL, "ManifestWall");
        names.put(DRIVER_MESSAGES, "DriverMessages");
        names.put(ACCOUNT_TRANSACTIONS, "AccountTransactions");
        names.put(REVERSE_GEOCODE, "ReverseGeoCode");
    }

    /** The full URL of the call; the reverse geocode goes through the server's map-service proxy. */
    public static String GetURIFor(int code) {
        return BuildConfig.SDHS_API_URL + (code == REVERSE_GEOCODE ? "/MapService/" : "/") + names.get(code);
    }

    /** The call's name for the log. */
    public static String getApiName(int code) {
        String name = names.get(code);
        return name == null ? "Api" + code : name;
    }

    /** The call code whose reply has this ResponseType, or -1 for a name it does not know. */
    public static int GetApiCalled(String responseType) {
        for (Map.Entry<Integer, String> api : names.entrySet())
            if (api.getValue().equals(responseType))
                return api.getKey();
        return -1;
    }
}
