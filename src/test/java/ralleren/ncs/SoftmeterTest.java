/*
 * Runs Softmeter's tick directly, without its timer, so each run of softMeterTick is one step
 * whose fare or distance the callback records. Rates sit in a TreeMap keyed by each tier's upper
 * distance bound, with Float.MAX_VALUE as the last tier. Each test sets isSoftMeterMON before
 * ticking.
 */
package ralleren.ncs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ralleren.ncs.classes.ClassOfService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoftmeterTest {

    /**
     * Builds a tier with a quarter-mile distance unit. A time unit of 0 with cost 0 means no time
     * charge.
     */
    private static ClassOfService rate(float pickupFee, float distanceUnitCost, double timeUnit, float timeUnitCost) {
        ClassOfService rate = new ClassOfService();
        rate._APF = pickupFee;
        rate._ADU = 0.25;
        rate._ADC = distanceUnitCost;
        rate._ATU = timeUnit;
        rate._ATC = timeUnitCost;
        return rate;
    }

    @Test
    public void firstTickChargesThePickupFeeThenEachTickTheLargerOfTimeOrDistanceAtTheTierForTheDistance() {
        // Keys are upper distance bounds in miles: 1.0 covers trips up to a mile, and
        // Float.MAX_VALUE takes the rest.
        TreeMap<Float, ClassOfService> tiers = new TreeMap<>();
        tiers.put(1.0F, rate(3, 1, 0.015625, 5));      // up to 1 mile: a time unit each tick, at 5
        tiers.put(Float.MAX_VALUE, rate(9, 2, 0, 0));  // beyond: distance only, at 2 a quarter mile
        Softmeter meter = new Softmeter("7", tiers);
        List<Double> fares = new ArrayList<>();
        // Records the fare of every tick, in order.
        meter.setFareUpdateCallback((trip, fare, distance, time) -> fares.add(fare));
        meter.isSoftMeterMON = true;

        meter.softMeterTick.run();          // pickup fee of the first tier; distance before it is dropped
        meter.setDeltaDistance(0.5F);
        meter.softMeterTick.run();          // time 5 beats distance 2 quarter miles × 1
        meter.setDeltaDistance(0.75F);
        meter.softMeterTick.run();          // time 5 beats distance 3 × 1; 1.25 miles now
        meter.setDeltaDistance(0.5F);
        meter.softMeterTick.run();          // second tier: 2 × 2, no time charge
        // 3 = pickup fee, 8 = 3 + 5, 13 = 8 + 5, 17 = 13 + 2 × 2.
        assertEquals(List.of(3.0, 8.0, 13.0, 17.0), fares);

        // Time off stops charging, but ticks still report the fare.
        meter.isSoftMeterTimedOFF = true;
        meter.setDeltaDistance(0.5F);
        meter.softMeterTick.run();          // timed off: nothing accrues
        // The fifth report keeps 17 although 0.5 mile was added.
        assertEquals(17.0, fares.get(4), 0);
    }

    @Test
    public void aDistanceReportedInsideThePickupAllowanceCountsOnce() {
        ClassOfService rate = rate(3, 1, 0, 0);
        // A one-mile pickup allowance. The 0.5 mile below stays inside it.
        rate._PUM = 1;                                  // the first mile is in the pickup fee
        TreeMap<Float, ClassOfService> tiers = new TreeMap<>();
        tiers.put(Float.MAX_VALUE, rate);
        Softmeter meter = new Softmeter("8", tiers);
        List<Double> distances = new ArrayList<>();
        meter.setFareUpdateCallback((trip, fare, distance, time) -> distances.add(distance));
        meter.isSoftMeterMON = true;

        meter.softMeterTick.run();
        meter.setDeltaDistance(0.5F);
        meter.softMeterTick.run();
        meter.softMeterTick.run();
        meter.softMeterTick.run();
        // The 0.5 set once is added on the next tick only. Later ticks report the same 0.5, not
        // 1.0 or 1.5.
        assertEquals(List.of(0.0, 0.5, 0.5, 0.5), distances);
    }

    @Test
    public void aFinishedMeterRunsAgainWhenStarted() throws Exception {
        TreeMap<Float, ClassOfService> tiers = new TreeMap<>();
        tiers.put(Float.MAX_VALUE, rate(3, 1, 0, 0));
        Softmeter meter = new Softmeter("9", tiers);
        meter.isSoftMeterMON = true;
        // Starts the timer and stops it before any callback is set, leaving a finished meter.
        meter.startFareCalculation();
        meter.finish();

        CountDownLatch ticked = new CountDownLatch(1);
        meter.setFareUpdateCallback((trip, fare, distance, time) -> ticked.countDown());
        meter.startFareCalculation();
        // A tick within five seconds shows that the second start scheduled ticks again after
        // finish().
        assertTrue(ticked.await(5, TimeUnit.SECONDS));
        meter.finish();
    }
}
