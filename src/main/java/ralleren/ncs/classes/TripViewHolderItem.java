package ralleren.ncs.classes;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one trip_row, kept in the row's tag by TripAdapter. */
public class TripViewHolderItem {
   public ImageView tripIcon, collapseIcon;
   public TextView manID, customerName, tripNum, sharedKey, pickupTime, dropoffTime, pickzone, dropzone,
         ambulatory, wheelchair, mileage;
   public Button btnTripAction;
}
