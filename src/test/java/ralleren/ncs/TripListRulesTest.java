/*
 * Pins down how TripAdapter and TripArrayList find, keep and drop the pickup and drop-off rows of
 * trips, and how the adapter fills a row view. Each test builds a fresh list from trips made by
 * shared. A lookup through getPosition or indexOf can itself remove rows when a trip's shared key
 * no longer matches the stored one. So the positions and counts asserted later in a test depend on
 * the lookups made before them.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralleren.ncs.TaxiPlexerTest.trip;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Date;
import java.util.HashMap;

import ralleren.ncs.adapters.TripAdapter;
import ralleren.regencycab.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripListRulesTest {

    /**
     * Builds a trip through TaxiPlexerTest.trip, passing "C" plus the number as its second
     * argument along with the given node and state. It then sets SharedKey, the value whose change
     * makes the lookups below drop stored rows.
     */
    private static TaxiPlexer.Trip shared(String number, String node, String key, String state) {
        TaxiPlexer.Trip trip = trip(number, "C" + number, node, state, "");
        trip.SharedKey = key;
        return trip;
    }

    @Test
    public void adapterMatchesByNumberAndNodeDropsANodeWhoseKeyChangedAndDisablesDroppedPickups() {
        TripAdapter adapter = new TripAdapter(RuntimeEnvironment.getApplication(), R.layout.trip_row, new HashMap<>());
        adapter.add(shared("1", "PU", "0", "DROPPED"));
        adapter.add(shared("1", "DO", "0", "DROPPED"));
        adapter.add(shared("2", "PU", "0", "ACCEPTED"));
        adapter.add(shared("2", "DO", "0", "ACCEPTED"));

        // Trip 1's dropped pickup is disabled, but its dropped drop-off stays enabled. Trip 2's
        // pickup, at position 2, is the first unfinished row.
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
        assertEquals(2, adapter.getFirstUnfinishedPosition());
        // Matching ignores state: a PICKEDUP lookup still finds the ACCEPTED drop-off at 3. A
        // combined "PU\nDO" node matches neither single node, so the result is -1.
        assertEquals(3, adapter.getPosition(shared("2", "DO", "0", "PICKEDUP")));
        assertEquals(-1, adapter.getPosition(shared("2", "PU\nDO", "0", "ACCEPTED")));

        // trip 1 becomes shared: its stored PU node is stale and goes
        assertEquals(-1, adapter.getPosition(shared("1", "PU\nDO", "S", "DROPPED")));
        // Removing trip 1's stale pickup shifts the rows after it up by one, so trip 2's pickup
        // moves from 2 to 1.
        assertEquals(1, adapter.getPosition(shared("2", "PU", "0", "ACCEPTED")));

        // The padded " 2 " still matches trip 2, and an empty node takes both of its rows. Only
        // trip 1's dropped drop-off is left, so there is no unfinished row and the result is -1.
        adapter.remove(shared(" 2 ", "", "0", ""));
        assertEquals(-1, adapter.getFirstUnfinishedPosition());
    }

    @Test
    public void removedNodesLeaveTheListShownAndAStaleLastNodeGoesWithoutACrash() {
        TripAdapter adapter = new TripAdapter(RuntimeEnvironment.getApplication(), R.layout.trip_row, new HashMap<>());
        adapter.add(shared("1", "PU", "0", "ACCEPTED"));
        adapter.add(shared("2", "PU", "0", "ACCEPTED"));
        adapter.add(shared("2", "DO", "0", "ACCEPTED"));
        adapter.remove(shared("2", "", "0", ""));
        // An empty node removes both of trip 2's rows, so 3 − 2 = 1 row remains.
        assertEquals(1, adapter.getCount());

        // trip 1 becomes shared: its stored node, the list's last, is stale and goes
        assertEquals(-1, adapter.getPosition(shared("1", "PU\nDO", "S", "ACCEPTED")));
        // The stale row was the list's only and last row; dropping it during the lookup leaves 0
        // rows, and the lookup returns -1.
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void aWillCallDropOffShowsWillCallInTheRowAPickupShowedBefore() {
        TripAdapter adapter = new TripAdapter(RuntimeEnvironment.getApplication(), R.layout.trip_row, new HashMap<>());
        TaxiPlexer.Trip pickup = shared("1", "PU", "0", "ACCEPTED"), dropOff = shared("1", "DO", "0", "ACCEPTED");
        // Only the pickup gets a time, and only the drop-off is a will-call request.
        pickup.PUTime = new Date();
        dropOff.bWillCallRequest = true;
        adapter.add(pickup);
        adapter.add(dropOff);
        // The view made for row 0 is handed back as row 1's recycled view. The drop-off row must
        // therefore write "Will call" over the pickup time and leave the drop-off time field
        // empty.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("Will call", ((TextView) row.findViewById(R.id.pickupTime)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.dropoffTime)).getText().toString());
    }

    @Test
    public void arrayListMatchesByTripOrConfirmNumberAndDropsAWholeTripLeavingKeyOne() {
        TripArrayList trips = new TripArrayList();
        trips.add(shared("1", "PU", "1", "ACCEPTED"));
        trips.add(shared("1", "DO", "1", "ACCEPTED"));
        TaxiPlexer.Trip other = shared("2", "PU", "0", "ACCEPTED");
        trips.add(other);

        // indexOf finds trip 1's drop-off at 1 although the states differ.
        assertEquals(1, trips.indexOf(shared("1", "DO", "1", "IRTPU")));
        // No trip is numbered 99, so the ConfirmNumber "C2" set below is what finds trip 2 at 2.
        TaxiPlexer.Trip byConfirm = shared("99", "PU", "0", "");
        byConfirm.ConfirmNumber = "C2";
        assertEquals(2, trips.indexOf(byConfirm));
        assertEquals(2, trips.indexOf("C2"));
        // A plain string matches a trip number as well, giving trip 1's first row at 0, while "3"
        // matches nothing.
        assertEquals(0, trips.indexOf("1"));
        assertEquals(-1, trips.indexOf("3"));

        // key "1" → "0": every node of trip 1 goes
        assertEquals(-1, trips.indexOf(shared("1", "PU\nDO", "0", "ACCEPTED")));
        // Both of trip 1's rows are gone, so `other` is the only trip left and sits at 0.
        assertEquals(1, trips.size());
        assertEquals(other, trips.get(0));
    }
}
