/*
 * Keeps trips in a list that is looked up under its own monitor, matching by trip number or
 * confirmation number. The trip-based lookup also drops stale entries whose shared key differs,
 * and each lookup that finds or removes a match wakes threads waiting on the list.
 */
package ralleren.ncs;

import java.util.ArrayList;

class TripArrayList extends ArrayList<TaxiPlexer.Trip> {
   /**
    * A match on trip number is tried first, then on confirmation number. A match with the same
    * node type returns its index. With a different shared key the entry is removed and -1 is
    * returned, while a same-key, different-type match lets the scan go on.
    */
   int indexOf(TaxiPlexer.Trip trip) {
      synchronized (this) {
         for (int i = 0; i < this.size(); i++) {
            if (this.get(i).tripNumber.equals(trip.tripNumber)) {
               if (this.get(i).nodeType.equals(trip.nodeType))
                  return i;

               if (!this.get(i).SharedKey.equalsIgnoreCase(trip.SharedKey)) {
                  String lSharedKey = this.get(i).SharedKey;
                  this.remove(this.get(i));

                  // A removed entry whose shared key was "1" takes every other entry with the same
                  // trip number with it.
                  if (lSharedKey.equalsIgnoreCase("1")) {
                     for (int j = 0; j < this.size(); j++) {
                        if (this.get(j).tripNumber.equals(trip.tripNumber)) {
                           this.remove(this.get(j));
                           // Stepping j back rechecks the element that shifted into the removed
                           // slot.
                           j--;
                        }
                     }
                  }
                  // notifyAll needs the monitor held, which the synchronized block provides.
                  this.notifyAll();
                  return -1;
               }

            } else if (this.get(i).ConfirmNumber.equals(trip.ConfirmNumber)) {
               if (this.get(i).nodeType.equals(trip.nodeType))
                  return i;

               if (!this.get(i).SharedKey.equalsIgnoreCase(trip.SharedKey)) {
                  String lSharedKey = this.get(i).SharedKey;
                  this.remove(this.get(i));

                  if (lSharedKey.equalsIgnoreCase("1")) {
                     for (int j = 0; j < this.size(); j++) {
                        if (this.get(j).ConfirmNumber.equals(trip.ConfirmNumber)) {
                           this.remove(this.get(j));
                           j--;
                        }
                     }
                  }
                  this.notifyAll();
                  return -1;
               }
            }
         }

         return -1;
      }
   }

   /**
    * Returns the first entry whose trip number or confirmation number equals the text, or -1.
    */
   int indexOf(String tripNum)
   {
      synchronized (this) 
      {
         for (int i = 0; i < this.size(); i++) 
         {
            if (this.get(i).tripNumber.equals(tripNum) || this.get(i).ConfirmNumber.equals(tripNum)) 
            {
               this.notifyAll();
               return i;
            }
         }
         return -1;
      }
   }
}
