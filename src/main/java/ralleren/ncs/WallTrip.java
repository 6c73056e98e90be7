package ralleren.ncs;

import java.util.Date;

/** A trip dispatch offers on the call wall (WallTripAdapter). */
public class WallTrip {
   /** numeric */
   public String tripNumber = "", ConfirmNumber = "", CustomerName = "", PhoneNumber = "";
   public String PUaddress = "", PickupZone = "", DropZone = "";
   /** level of service, "A…" ambulatory */
   public String LOS = "", Attributes = "";
   public Date PUTime = new Date(TaxiPlexer.UNSET_TIME);
   public String EstFare = "", EstMiles = "";
   public int AMBPassengers, WheelChairPassengers;
   /** miles, -1 unknown */
   public double DistanceFromVehicle = -1;
}
