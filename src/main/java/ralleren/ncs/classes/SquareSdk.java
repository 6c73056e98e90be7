/*
 * Keeps Square settings in static fields shared across the app; HttpVolleyRequests reads
 * bearerCode for the Authorization header of call code 34, and isSquareEnabled starts false.
 */
package ralleren.ncs.classes;

import android.app.Application;

public class SquareSdk {
    public static String squareAuthorizationCode="";
    public static String bearerCode="";
    public static String locationCode="";
    public static boolean isSquareEnabled=false;
    public static void initialize(Application application) {
    }



    public void performSquareAuthorization() {
    }

    public void deauthorizeSquareSDK() {
    }

    public void startReaderSettings() {
    }

    public void performPaymentViaSquare(long amount, String driverNo, String vehicleNo) {
    }

    public void retrieveAuthorizationCode() {
    }
}
