/*
 * Shows a driver's trip list, one row per trip node, and keeps its own list `trips` beside the
 * base adapter's list. The row count comes from the base list and each row's data from `trips`, so
 * the add, clear and remove overrides must keep the two lists the same length. getView sorts each
 * node by ConfirmNumber into one of three layouts: a blank separator, a manifest header or a trip
 * node. Its formatting follows shared static settings from AVL_Service and TaxiPlexer. getPosition
 * can also prune entries whose SharedKey no longer matches the item being looked up.
 */
package ralleren.ncs.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.Farsi;
import ralleren.ncs.TaxiPlexer;
import ralleren.ncs.classes.TripViewHolderItem;
import ralleren.regencycab.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import static ralleren.ncs.AVL_Service.SDHidePUDateTime;
import static ralleren.ncs.AVL_Service.SDTripListFirstLine;
import static ralleren.ncs.AVL_Service.SDUnitOfDistance;
import static ralleren.ncs.AVL_Service.pref;
import static ralleren.ncs.TaxiPlexer.HH_mm_Formatter;
import static ralleren.ncs.TaxiPlexer.MRMS_DateFormat;
import static ralleren.ncs.TaxiPlexer.miscFont;

public class TripAdapter extends ArrayAdapter<TaxiPlexer.Trip> {
/**
 * add, clear, remove and getPosition's removals update both this list and the base adapter's
 * list. set changes only this one.
 */
private ArrayList<TaxiPlexer.Trip> trips = new ArrayList<TaxiPlexer.Trip>();
    /**
     * Used to inflate rows, read resources and show toasts. When it is a TaxiPlexer, it also sends
     * trip responses, opens the shuttle dialog and supplies separator colors.
     */
    private Context caller_context;
    /**
     * Expand state keyed by manifest number, read only for header rows: true shows the expand icon
     * and false the collapse icon. The value is unboxed, so every header's manifestNum needs an
     * entry or the bind throws NullPointerException.
     */
    HashMap<String, Boolean> MFView;

    /**
     * The map is kept as the caller's own object, so changes the caller makes show on the next
     * bind. Both lists start empty.
     */
    public TripAdapter(Context context, int textViewResourceId, HashMap<String, Boolean> _MFView) {
        super(context, textViewResourceId);
        caller_context = context;
        MFView = _MFView;
    }

    /**
     * Disables pickup nodes that are already DROPPED, so the list ignores taps on them. Position
     * indexes `trips`. With `trips` empty, every position reports enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        if(trips.size()>0) {
            TaxiPlexer.Trip t = trips.get(position);
            return !(t.nodeType.equalsIgnoreCase("PU") && t.state.equalsIgnoreCase("DROPPED"));
        } else return true;
    }

    /**
     * Returning false makes the list ask isEnabled for each row, which it needs because some rows
     * are disabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Scans `trips` for the first entry with the same trip number. If the node type also matches,
     * that index is returned. If the node type differs but the SharedKey matches, the scan
     * continues. If the SharedKey differs, the entry is removed from both lists. Example: `trips`
     * holds trip 42 PU with key "1" and the item is 42 DO with key "0": the PU entry is removed,
     * then the other 42 entries go too, and -1 is returned.
     */
    @Override
    public int getPosition(TaxiPlexer.Trip item) {
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).tripNumber.equals(item.tripNumber)) {
                if(trips.get(i).nodeType.equals(item.nodeType)) return i;
                if(!trips.get(i).SharedKey.equalsIgnoreCase(item.SharedKey)) {
                    super.remove(trips.get(i));
                     // When the removed node has SharedKey "1", every remaining node with the same
                     // trip number is dropped as well.
                     if (trips.remove(i).SharedKey.equalsIgnoreCase("1")) {
                        for (int j = 0; j < trips.size(); j++) {
                            if (trips.get(j).tripNumber.equals(item.tripNumber)) {
                                super.remove(trips.remove(j));
                            }
                        }
                    }
                    // After pruning, the caller gets the same -1 as when nothing matches. It
                    // cannot tell a removed entry from an absent one.
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index in `trips` of the first node in an active state. These are ACCEPTED,
     * IRTPU, ATLOCATION, CALLOUT, PICKEDUP and NOSHOWREQ. DROPPED, NOSHOW and CANCELLED nodes are
     * skipped. Returns -1 when no node is active.
     */
    public int getFirstUnfinishedPosition() {
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).state.equalsIgnoreCase("ACCEPTED") || trips.get(i).state.equalsIgnoreCase("IRTPU") || trips.get(i).state.equalsIgnoreCase("ATLOCATION") || trips.get(i).state.equalsIgnoreCase("CALLOUT") || trips.get(i).state.equalsIgnoreCase("PICKEDUP") || trips.get(i).state.equalsIgnoreCase("NOSHOWREQ")) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void add(TaxiPlexer.Trip object) {
        // Appending to both lists keeps indices aligned, so position n in the base adapter and in
        // `trips` is the same trip.
        super.add(object);
        trips.add(object);
    }

    @Override
    public void clear() {
        // Empties both lists together, so getCount and getView stay consistent.
        super.clear();
        trips.clear();
    }

    @Override
    public void remove(TaxiPlexer.Trip item) {
        // Trip numbers are compared trimmed and case-insensitively, so one call removes every node
        // of the trip (PU, DO and combined). The i-- re-checks the entry that shifts into slot i
        // after each removal. Without it, adjacent nodes of the same trip would be skipped.
        for (int i = 0; i < trips.size(); i++) {
            if (trips.get(i).tripNumber.trim().equalsIgnoreCase(item.tripNumber.trim()) ) {
                super.remove(trips.remove(i));
                i--;
            }
        }
    }

    public void set(int index, TaxiPlexer.Trip t){
        // No change notification is sent here, and the index must be inside `trips` or ArrayList
        // throws. The new trip appears only when its row is next bound.
        trips.set(index, t);
    }

    /**
     * Builds or reuses a row, then fills it for one of three node kinds. ConfirmNumber ";" gives a
     * blank separator, "-" gives a manifest header, and anything else gives a trip node. Every
     * field is set or hidden on each bind because recycled rows still carry the last trip's state.
     */
    @SuppressLint({"ResourceAsColor", "WrongConstant", "DefaultLocale"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TripViewHolderItem holder;
        String textToDisplay;
        // minDate is a cut-off: times not later than it count as unset and show blank. It starts
        // as the current time and is replaced by a fixed early date parsed with MRMS_DateFormat.
        Date minDate = Calendar.getInstance(Locale.US).getTime();
        // If parsing fails, a long toast shows on every bind and minDate stays at "now". Then
        // every time not later than the present is blanked, for example all past pickups.
        try {
            minDate = MRMS_DateFormat.parse("000000 01011900");
        } catch (ParseException e) {
            Toast.makeText(caller_context, "[Exception in Parsing Date [" + e.getMessage() + "]", Toast.LENGTH_LONG).show();
        }
        // Position comes from the base adapter's count, so `trips` must be at least as long as the
        // base list.
        TaxiPlexer.Trip t = trips.get(position);
        View row = convertView;
        // A new row is inflated, its views are looked up once, and they are cached in a holder
        // stored as the row's tag. Recycled rows reuse that holder.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) caller_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.trip_row, null);
            holder = new TripViewHolderItem();
            holder.tripIcon = (ImageView) row.findViewById(R.id.trip_icon);
            holder.manID = (TextView) row.findViewById(R.id.manifestID);
            holder.customerName = (TextView) row.findViewById(R.id.customerName);
            holder.tripNum = (TextView) row.findViewById(R.id.tripID);
            holder.sharedKey = (TextView) row.findViewById(R.id.sharedKey);
            holder.pickupTime = (TextView) row.findViewById(R.id.pickupTime);
            holder.dropoffTime = (TextView) row.findViewById(R.id.dropoffTime);
            holder.pickzone = (TextView) row.findViewById(R.id.pickzone);
            holder.dropzone = (TextView) row.findViewById(R.id.dropzone);
            holder.ambulatory = (TextView) row.findViewById(R.id.amb);
            holder.wheelchair = (TextView) row.findViewById(R.id.wheel);
            holder.mileage = (TextView) row.findViewById(R.id.mileage);
            holder.collapseIcon = (ImageView) row.findViewById(R.id.collapse_icon);
            holder.btnTripAction = (Button) row.findViewById(R.id.btn_trip_action);
            // The listener is attached once per inflated row; it acts on the trip the row shows
            // now, which each bind puts in the button's tag.
            holder.btnTripAction.setOnClickListener(new View.OnClickListener() {
                // One timestamp per row view, so the one-second guard covers whatever trip the
                // recycled row is showing. The first click always passes because the timestamp
                // starts at 0.
                private long firstClickTime = 0;
                @Override
                public void onClick(View v) {
                    // ignore repeated clicks within one second
                    if (System.currentTimeMillis() - firstClickTime > 1000) {
                        // The tapped trip comes from the button's tag, not from the position the
                        // row was built for.
                        TaxiPlexer.currentTrip = (TaxiPlexer.Trip) v.getTag();
                        // If the button text equals the ProceedToStop string, IRTPU is sent,
                        // otherwise ATLOCATION. For example, an ACCEPTED shared node shows
                        // ProceedToStop and moves to IRTPU. IRTPU and ATLOCATION nodes show
                        // AtLocation and send ATLOCATION.
                        if (caller_context instanceof TaxiPlexer) {
                            ((TaxiPlexer) caller_context).sendTripResponse(TaxiPlexer.currentTrip, ((Button) v).getText().toString().equals(caller_context.getResources().getString(R.string.ProceedToStop)) ? "IRTPU" : "ATLOCATION");
                            ((TaxiPlexer) caller_context).showShuttlePassengerDialog();
                       }
                        // Set after every click that passes the guard, even when the context is
                        // not a TaxiPlexer.
                        firstClickTime = System.currentTimeMillis();
                    }
                }
            });
            row.setTag(holder);
        } else {
            holder = (TripViewHolderItem) row.getTag();
        }
        // Tagging on every bind lets the listener act on the current trip, even while the button
        // is hidden.
        holder.btnTripAction.setTag(t);
        if (t != null) {
            // Defaults before branching: the collapse icon and mileage stay hidden unless a branch
            // shows them again.
            holder.collapseIcon.setVisibility(View.GONE);
            holder.mileage.setVisibility(View.GONE);

            // Separator row: all text is cleared and every view hidden. The background gets a
            // color from TaxiPlexer only when the context is one.
            if (t.ConfirmNumber.equalsIgnoreCase(";")) {
                // tripNumber must parse as a decimal int, or Integer.valueOf throws
                // NumberFormatException. The same holds in all three branches.
                row.setId(Integer.valueOf(t.tripNumber));
                holder.tripNum.setText("");
                holder.pickupTime.setText("");
                holder.pickzone.setText("");
                holder.sharedKey.setText("");
                holder.dropoffTime.setText("");
                holder.dropzone.setText("");
                holder.mileage.setText("");
                holder.ambulatory.setText("");
                holder.wheelchair.setText("");
                holder.customerName.setText("");
                holder.tripIcon.setVisibility(View.GONE);
                holder.manID.setVisibility(View.GONE);
                holder.customerName.setVisibility(View.GONE);
                holder.tripNum.setVisibility(View.GONE);
                holder.sharedKey.setVisibility(View.GONE);
                holder.pickupTime.setVisibility(View.GONE);
                holder.dropoffTime.setVisibility(View.GONE);
                holder.pickzone.setVisibility(View.GONE);
                holder.dropzone.setVisibility(View.GONE);
                holder.ambulatory.setVisibility(View.GONE);
                holder.wheelchair.setVisibility(View.GONE);
                holder.mileage.setVisibility(View.GONE);
                holder.collapseIcon.setVisibility(View.GONE);
                holder.btnTripAction.setVisibility(View.GONE);
                if(caller_context instanceof TaxiPlexer) row.setBackgroundColor(((TaxiPlexer) caller_context).getRandomColor());

            } else if (t.ConfirmNumber.equalsIgnoreCase("-")) {
                // manifest header row
                row.setId(Integer.valueOf(t.tripNumber));
                // Header row: the customer name is hidden, while zones, times and distance show
                // manifest totals.
                holder.tripNum.setText("");
                holder.pickupTime.setText("");
                holder.pickzone.setText("");
                holder.sharedKey.setText("");
                holder.dropoffTime.setText("");
                holder.dropzone.setText("");
                holder.ambulatory.setText("");
                holder.wheelchair.setText("");
                holder.customerName.setText("");
                holder.tripIcon.setVisibility(View.VISIBLE);
                holder.manID.setVisibility(View.VISIBLE);
                holder.customerName.setVisibility(View.GONE);
                holder.tripNum.setVisibility(View.VISIBLE);
                holder.sharedKey.setVisibility(View.VISIBLE);
                holder.pickupTime.setVisibility(View.VISIBLE);
                holder.dropoffTime.setVisibility(View.VISIBLE);
                holder.pickzone.setVisibility(View.VISIBLE);
                holder.dropzone.setVisibility(View.VISIBLE);
                // For SharedKey "B" manifests the passenger-count views are hidden, though they
                // are still filled below.
                if (t.SharedKey.equals("B")) {
                    holder.ambulatory.setVisibility(View.GONE);
                    holder.wheelchair.setVisibility(View.GONE);
                } else {
                    holder.ambulatory.setVisibility(View.VISIBLE);
                    holder.wheelchair.setVisibility(View.VISIBLE);
                }
                holder.mileage.setVisibility(View.GONE);
                holder.collapseIcon.setVisibility(View.VISIBLE);

                holder.btnTripAction.setVisibility(View.GONE);

                holder.manID.setText(t.manifestNum);
                holder.manID.setTextSize(miscFont);
                // In a header, TripPayStatus is displayed as the manifest's trip count, for
                // example "5 trip(s)".
                holder.tripNum.setText(t.TripPayStatus + " trip(s)");
                holder.tripNum.setTextSize(miscFont);
                String manTotalDistance;
                double ans_KM = 0;
                // estimated_Distance is in miles. For kilometres it is scaled by 1.60934 and
                // rounded to hundredths: 10 mi gives round(1609.34) = 1609, then /100 = 16.09.
                // With AppLanguage "ur" the unit string is used as is; otherwise it passes through
                // Farsi.Convert first.
                if (SDUnitOfDistance.equalsIgnoreCase("Mile")) {
                    if (pref.getString("AppLanguage", "").equalsIgnoreCase("ur"))
                        manTotalDistance = String.format(Locale.US, "%.2f", t.estimated_Distance) + caller_context.getResources().getString(R.string.nMiles1);
                    else
                        manTotalDistance = String.format(Locale.US, "%.2f", t.estimated_Distance) + Farsi.Convert(caller_context.getResources().getString(R.string.nMiles1));
                    } else {
                    try {
                        ans_KM = (double) Math.round(t.estimated_Distance * 1.60934 * 100) / 100;
                    } catch (NumberFormatException e) { ans_KM = 0; }
                    if (pref.getString("AppLanguage", "").equalsIgnoreCase("ur"))
                        manTotalDistance = String.format(Locale.US, "%.2f", ans_KM) + caller_context.getResources().getString(R.string.nMiles);
                    else
                        manTotalDistance = String.format(Locale.US, "%.2f", ans_KM) + Farsi.Convert(caller_context.getResources().getString(R.string.nMiles));
               }
                holder.sharedKey.setText(manTotalDistance);
                holder.sharedKey.setTextSize(miscFont);
                // Shows the total distance in the sharedKey field, in magenta.
                holder.sharedKey.setTextColor(0xFFff00ff);
                // Format is the HH_mm_Formatter time, a bar, then the day of the month from
                // Date.getDate (1 to 31).
                holder.pickupTime.setText(HH_mm_Formatter.format(t.PUTime) + "|" + t.PUTime.getDate());
                holder.pickupTime.setTextSize(miscFont);
                holder.dropoffTime.setText(HH_mm_Formatter.format(t.DOTime) + "|" + t.DOTime.getDate());
                holder.dropoffTime.setTextSize(miscFont);

                holder.pickzone.setTextSize(miscFont + 1);
                holder.pickzone.setText(t.PUzone);
                holder.pickzone.setTextColor(Color.rgb(255, 249, 191));
                holder.dropzone.setTextSize(miscFont + 1);
                holder.dropzone.setTextColor(Color.rgb(255, 249, 191));
                holder.dropzone.setText(t.DOzone);

                // For "B" manifests the labels read PU:/DO: instead of A:/W:, before the max
                // counts.
                holder.ambulatory.setText((t.SharedKey.equals("B") ? "PU: " : "A: ") + t.maxAmbulatory);
                holder.ambulatory.setTextSize(miscFont);
                holder.ambulatory.setTextColor(0xFF00FF00);
                holder.wheelchair.setText((t.SharedKey.equals("B") ? "DO: " : "W: ") + t.maxWheelchair);
                holder.wheelchair.setTextSize(miscFont);
                holder.wheelchair.setTextColor(0xFF00FF00);

                // Only five states set an icon here. Other states keep the image left by the
                // recycled row.
                if (t.state.equalsIgnoreCase("ACCEPTED"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.waiting));
                else if (t.state.equalsIgnoreCase("IRTPU"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.irtpu));
                else if (t.state.equalsIgnoreCase("ATLOCATION"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.atlocation));
                else if (t.state.equalsIgnoreCase("PICKEDUP"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.roadtrip));
                else if (t.state.equalsIgnoreCase("DROPPED")) {
                    // A pay status of 2 shows the done icon. Any other value shows the payment
                    // icon.
                    if (t.TripPayStatus == 2)
                        holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.icondone));
                    else
                        holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.ic_payment));
                }
                if (MFView.get(t.manifestNum))
                    holder.collapseIcon.setImageResource(R.drawable.expand_icon);
                else
                    holder.collapseIcon.setImageResource(R.drawable.collapse_icon);

                // Headers and trip rows set black explicitly, which overrides a separator's random
                // color on recycled rows.
                row.setBackgroundColor(Color.BLACK);

            } else {
                // Trip node row: the confirmation number goes in the trip-number field.
                row.setId(Integer.valueOf(t.tripNumber));
                holder.tripNum.setText(t.ConfirmNumber);
                holder.tripNum.setTextSize(miscFont);
                // A manifestNum longer than one character gives magenta. An empty or one-character
                // value gives cyan.
                if (t.manifestNum.length() > 1)
                    holder.tripNum.setTextColor(0xFFFF00FF);
                else
                    holder.tripNum.setTextColor(0xFF00FFFF);

                holder.tripIcon.setVisibility(View.VISIBLE);
                holder.manID.setVisibility(View.GONE);
                holder.customerName.setVisibility(View.VISIBLE);
                holder.tripNum.setVisibility(View.VISIBLE);
                holder.sharedKey.setVisibility(View.VISIBLE);
                holder.pickupTime.setVisibility(View.VISIBLE);
                holder.dropoffTime.setVisibility(View.VISIBLE);
                holder.pickzone.setVisibility(View.VISIBLE);
                holder.dropzone.setVisibility(View.VISIBLE);
                holder.ambulatory.setVisibility(View.VISIBLE);
                holder.wheelchair.setVisibility(View.VISIBLE);
                holder.mileage.setVisibility(View.VISIBLE);
                holder.collapseIcon.setVisibility(View.GONE);

                // The action button starts hidden on every trip row. Only the ACCEPTED, IRTPU and
                // ATLOCATION branches below show it for SharedKey "B".
                holder.btnTripAction.setVisibility(View.GONE);

                row.setBackgroundColor(Color.BLACK);

                // Mode 2 shows the name ("flagger" becomes "Flag") plus the part of the address
                // before its first comma. Example: "Smith" and "12 Main St, Town" give "Smith - 12
                // Main St". Node type PU or DO overrides the state rule, so PICKEDUP/DROPPED picks
                // the drop-off address only for combined nodes. Values other than 0, 1 and 2 leave
                // the name as previously bound.
                if (SDTripListFirstLine == 2) {
                    textToDisplay = (t.clientName.equalsIgnoreCase("flagger") ? "Flag" : t.clientName) + " - " + t.PUaddress.split(",")[0];
                    if (t.state.equalsIgnoreCase("PICKEDUP") || t.state.equalsIgnoreCase("DROPPED"))
                        textToDisplay = (t.clientName.equalsIgnoreCase("flagger") ? "Flag" : t.clientName) + " - " + t.DOaddress.split(",")[0];
                    if (t.nodeType.equals("PU"))
                        textToDisplay = (t.clientName.equalsIgnoreCase("flagger") ? "Flag" : t.clientName) + " - " + t.PUaddress.split(",")[0];
                    else if (t.nodeType.equals("DO"))
                        textToDisplay = (t.clientName.equalsIgnoreCase("flagger") ? "Flag" : t.clientName) + " - " + t.DOaddress.split(",")[0];
                    holder.customerName.setText(textToDisplay);
                } else if (SDTripListFirstLine == 1)
                    holder.customerName.setText(t.clientName.equalsIgnoreCase("flagger") ? "Flag" : t.clientName);
                else if (SDTripListFirstLine == 0)
                    holder.customerName.setText("");

                holder.customerName.setTextSize(miscFont);
                holder.pickupTime.setTextSize(miscFont);
                holder.pickupTime.setTextColor(ContextCompat.getColor(caller_context, R.color.cyan));
                holder.dropoffTime.setTextSize(miscFont);
                holder.dropoffTime.setTextColor(ContextCompat.getColor(caller_context, R.color.orange));
                holder.pickzone.setTextSize(miscFont + 1);
                holder.pickzone.setTextColor(Color.rgb(255, 249, 191));
                holder.dropzone.setTextSize(miscFont + 1);
                holder.dropzone.setTextColor(Color.rgb(255, 249, 191));

                // SharedKey "0" reads "Single-" plus the trip type in yellow. Any other key reads
                // "Shared-" in magenta.
                holder.sharedKey.setText((t.SharedKey.equalsIgnoreCase("0") ? "Single" : "Shared") + "-" + t.tripType);
                holder.sharedKey.setTextSize(miscFont);
                if (t.SharedKey.equalsIgnoreCase("0"))
                    holder.sharedKey.setTextColor(0xFFFFFF00);
                else
                    holder.sharedKey.setTextColor(0xFFFF00FF);

                // Placeholder text tinted with the node's color. Each node-type branch below
                // replaces it.
                holder.mileage.setText("\n ");
                holder.mileage.setTextSize(miscFont);
                holder.mileage.setTextColor(t.nodeColor);

                // A DROPPED node uses actual_Distance and other nodes use estimated_Distance, with
                // the same mile-to-km rounding as headers. The result shows only for DO nodes and
                // for dropped non-PU nodes.
                double ans_KM = 0;
                String output= "";
                if (SDUnitOfDistance.equalsIgnoreCase("Mile"))
                    output = String.format(Locale.US, "%.2f", (t.state.equalsIgnoreCase("DROPPED")) ? t.actual_Distance : t.estimated_Distance) + "mi";
                else {
                    try {
                        ans_KM = (double) Math.round(((t.state.equalsIgnoreCase("DROPPED")) ? t.actual_Distance : t.estimated_Distance) * 1.60934 * 100) / 100;
                    } catch (NumberFormatException e) {}
                    output = String.format(Locale.US, "%.2f", ans_KM) + "km";
                }
                // PU node: the first time field shows the scheduled PUTime (or Will Call) and the
                // second shows RequestedPickTime. Each time appears only if later than minDate and
                // either SDHidePUDateTime is off or the trip is a time call.
                if (t.nodeType.equalsIgnoreCase("PU")) {
                    if (t.bWillCallRequest) {
                        holder.pickupTime.setText(Farsi.Convert(caller_context.getResources().getString(R.string.Will_Call)));
                    } else {
                        if (t.PUTime.compareTo(minDate) > 0 && (!SDHidePUDateTime || t.isTimeCall))
                            holder.pickupTime.setText(HH_mm_Formatter.format(t.PUTime) + "|" + t.PUTime.getDate());
                        else
                            holder.pickupTime.setText("");
                    }
                    if (t.RequestedPickTime.compareTo(minDate) > 0 && (!SDHidePUDateTime || t.isTimeCall))
                        holder.dropoffTime.setText(HH_mm_Formatter.format(t.RequestedPickTime) + "|" + t.RequestedPickTime.getDate());
                    else
                        holder.dropoffTime.setText("");

                    holder.pickzone.setText(t.PUzone);
                    // The arrow stands in for the zone this node does not visit.
                    holder.dropzone.setText("↓");
                    holder.mileage.setText(t.nodeType);
                } else if (t.nodeType.equalsIgnoreCase("DO")) {
                    // DO node: the first time field shows DOTime (or Will Call), the second
                    // AppointmentTime, and the mileage field shows "DO", a newline and the
                    // distance.
                    if (t.bWillCallRequest) {
                        holder.pickupTime.setText(Farsi.Convert(caller_context.getResources().getString(R.string.Will_Call)));
                    } else {
                        if (t.DOTime.compareTo(minDate) > 0 && (!SDHidePUDateTime || t.isTimeCall))
                            holder.pickupTime.setText(HH_mm_Formatter.format(t.DOTime) + "|" + t.DOTime.getDate());
                        else
                            holder.pickupTime.setText("");
                    }
                    if (t.AppointmentTime.compareTo(minDate) > 0 && (!SDHidePUDateTime || t.isTimeCall))
                        holder.dropoffTime.setText(HH_mm_Formatter.format(t.AppointmentTime) + "|" + t.AppointmentTime.getDate());
                    else
                        holder.dropoffTime.setText("");

                    holder.dropzone.setText(t.DOzone);
                    holder.pickzone.setText("↑");
                    holder.mileage.setText(t.nodeType + '\n' + output);
                } else if (t.nodeType.equalsIgnoreCase("PU\nDO")) {
                    // Combined node: when DROPPED, the actual PU and DO times show whatever
                    // SDHidePUDateTime says. Otherwise RequestedPickTime is preferred over PUTime,
                    // and AppointmentTime over DOTime, under the same time-call rule.
                    if (t.state.equalsIgnoreCase("DROPPED"))
                        if (t.PUTime.compareTo(minDate) > 0)
                            holder.pickupTime.setText(HH_mm_Formatter.format(t.PUTime) + "|" + t.PUTime.getDate());
                        else
                            holder.pickupTime.setText("");
                    else {
                        if (t.bWillCallRequest) {
                            holder.pickupTime.setText(Farsi.Convert(caller_context.getResources().getString(R.string.Will_Call)));
                        } else {
                            if (t.RequestedPickTime.compareTo(minDate) > 0 && (!SDHidePUDateTime || t.isTimeCall)) {
                                if (SDHidePUDateTime && !t.isTimeCall)
                                    holder.pickupTime.setText("");
                                else
                                    holder.pickupTime.setText(HH_mm_Formatter.format(t.RequestedPickTime) + "|" + t.RequestedPickTime.getDate());
                            } else if ((!SDHidePUDateTime || t.isTimeCall) && t.PUTime.compareTo(minDate) > 0) {
                                if (SDHidePUDateTime && !t.isTimeCall)
                                    holder.pickupTime.setText("");
                                else
                                    holder.pickupTime.setText(HH_mm_Formatter.format(t.PUTime) + "|" + t.PUTime.getDate());
                            } else
                                holder.pickupTime.setText("");
                        }
                    }
                    if (t.state.equalsIgnoreCase("DROPPED")) {
                        if (t.DOTime.compareTo(minDate) > 0)
                            holder.dropoffTime.setText(HH_mm_Formatter.format(t.DOTime) + "|" + t.DOTime.getDate());
                        else
                            holder.dropoffTime.setText("");
                    } else if (t.AppointmentTime.compareTo(minDate) > 0 && (!SDHidePUDateTime || t.isTimeCall)) {
                        holder.dropoffTime.setText(HH_mm_Formatter.format(t.AppointmentTime) + "|" + t.AppointmentTime.getDate());
                    } else if (t.DOTime.compareTo(minDate) > 0 && (!SDHidePUDateTime || t.isTimeCall)) {
                        holder.dropoffTime.setText(HH_mm_Formatter.format(t.DOTime) + "|" + t.DOTime.getDate());
                    }else
                        holder.dropoffTime.setText("");

                    holder.pickzone.setText(t.PUzone);
                    holder.dropzone.setText(t.DOzone);
                    holder.mileage.setText(t.nodeType);

                }
                // Per-trip passenger counts, labelled PU:/DO: for SharedKey "B" and A:/W:
                // otherwise.
                holder.ambulatory.setText((t.SharedKey.equals("B") ? "PU: " : "A: ") + t.ambulatoryPassengerCount);
                holder.ambulatory.setTextSize(miscFont);
                holder.ambulatory.setTextColor(0xFF00FF00);
                holder.wheelchair.setText((t.SharedKey.equals("B") ? "DO: " : "W: ") + t.wheelchairPassengerCount);
                holder.wheelchair.setTextSize(miscFont);
                holder.wheelchair.setTextColor(0xFF00FF00);

                // For SharedKey "B", the active states swap the mileage field for the action
                // button. ACCEPTED shows silver ProceedToStop, and IRTPU and ATLOCATION show green
                // AtLocation. The click listener reads this text to pick the response.
                if (t.state.equalsIgnoreCase("ACCEPTED")) {
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.waiting));
                    if (t.SharedKey.equals("B")) {
                        holder.mileage.setVisibility(View.GONE);
                        holder.btnTripAction.setVisibility(View.VISIBLE);
                        holder.btnTripAction.setBackgroundResource(R.drawable.button_silver);
                        holder.btnTripAction.setText(R.string.ProceedToStop);
                    }

                } else if (t.state.equalsIgnoreCase("IRTPU")) {
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.irtpu));
                    if (t.SharedKey.equals("B")) {
                        holder.mileage.setVisibility(View.GONE);
                        holder.btnTripAction.setVisibility(View.VISIBLE);
                        holder.btnTripAction.setBackgroundResource(R.drawable.button_green);
                        holder.btnTripAction.setText(R.string.AtLocation);
                    }
                } else if (t.state.equalsIgnoreCase("ATLOCATION")) {
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.atlocation));
                    if (t.SharedKey.equals("B")) {
                        holder.mileage.setVisibility(View.GONE);
                        holder.btnTripAction.setVisibility(View.VISIBLE);
                        holder.btnTripAction.setBackgroundResource(R.drawable.button_green);
                        holder.btnTripAction.setText(R.string.AtLocation);
                    }
                } else if (t.state.equalsIgnoreCase("PICKEDUP")) {
                    // Once picked up, the PU node shows the done icon and the other node types
                    // show the on-the-road icon.
                    if (t.nodeType.equalsIgnoreCase("PU"))
                        holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.icondone));
                    else
                        holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.roadtrip));
                } else if (t.state.equalsIgnoreCase("NOSHOW"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.noshow));
                else if (t.state.equalsIgnoreCase("NOSHOWREQ"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.noshowreq));
                else if (t.state.equalsIgnoreCase("CANCELLED"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.iconcancel));
                else if (t.state.equalsIgnoreCase("CALLOUT"))
                    holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.iconcallout));
                else if (t.state.equalsIgnoreCase("DROPPED")) {
                    // Dropped nodes get a done or payment icon by pay status and have their text
                    // dimmed to dark grey.
                    if (t.TripPayStatus == 2) {
                        holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.icondone));
                    } else
                        holder.tripIcon.setImageDrawable(caller_context.getResources().getDrawable(R.drawable.ic_payment));

                    holder.tripNum.setTextColor(0xFF444444);
                    holder.sharedKey.setTextColor(0xFF444444);
                    holder.pickupTime.setTextColor(0xFF444444);
                    holder.dropoffTime.setTextColor(0xFF444444);
                    holder.pickzone.setTextColor(0xFF444444);
                    holder.dropzone.setTextColor(0xFF444444);
                    holder.ambulatory.setTextColor(0xFF444444);
                    holder.wheelchair.setTextColor(0xFF444444);

                    // A PU node shows "PU". Other nodes show the actual distance, or nothing for
                    // SharedKey "B".
                    if (t.nodeType.equalsIgnoreCase("PU"))
                        holder.mileage.setText(t.nodeType);
                    else
                        holder.mileage.setText((t.SharedKey.equals("B")) ? "" : output);
                }

            }
        }
        return row;
    }

}
