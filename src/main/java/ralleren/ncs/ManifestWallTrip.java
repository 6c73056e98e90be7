package ralleren.ncs;

/** A manifest (a route of trips) dispatch offers (ManifestWallTripAdapter). */
public class ManifestWallTrip {
   public String ManifestNumber = "", RouteStartTime = "", RouteEndTime = "", PickupZone = "", DropZone = "";
   public int MaxAmbulatory, MaxWC, TotalNoOfTrip;
   public String TotalDistMile = "";
}
