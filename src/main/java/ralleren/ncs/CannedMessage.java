package ralleren.ncs;

import java.sql.Timestamp;

/** A message between the driver (INBOUND, sent by the driver) and dispatch (OUTBOUND). */
public class CannedMessage {
   public String type = "", sender_name = "", message = "";
   public boolean isBroadcast;
   public Timestamp dateTime = new Timestamp(TaxiPlexer.UNSET_TIME);
}
