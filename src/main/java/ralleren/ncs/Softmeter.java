/*
 * Meters a trip's fare on a one-second schedule. startFareCalculation starts the tick, and
 * setDeltaDistance hands in the distance covered since the last tick. Each tick picks the rate
 * tier for the distance so far, adds a tick of time and the new distance, and, once a pickup
 * allowance is passed, charges whole time or distance units. Results go to the FareUpdateCallback
 * and a log file. setValues carries state over from another meter, and finish cancels the task and
 * shuts down the scheduler.
 */
package ralleren.ncs;

import android.util.Log;

import ralleren.ncs.classes.ClassOfService;

import java.util.Locale;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Softmeter {
   /**
    * These rates are starting values only, because every tick overwrites them from the current
    * tier.
    */
   private float ambPickupFee = 0, additionalDistanceUnitCost = 0.4F, additionalTimeUnitCost = 0.5F;
   private double puMiles = 0 , puTime = 0, additionalDistanceUnit = 0.2, additionalTimeUnit = 1.07;
   /**
    * These hold the time and distance past the allowance that have not yet made up a whole
    * chargeable unit, so remainders carry from tick to tick.
    */
   private double accumDeltaD = 0, accumDeltaT = 0;
   /**
    * deltaTime is 1/60, about 0.0167, so 60 one-second ticks add 1.0 to tripTotalTime, which the
    * log reports as minutes.
    */
   private float deltaTime = 60.0F / 3600.0F, deltaDistance = 0, fare = 0, distanceFare = 0, timeFare = 0;
   private int ticks = 0;
   /**
    * Each tick reads these flags: MON gates the whole tick, TimedOFF stops accrual, and
    * isTimeTickAllowed gates time charges only.
    */
   boolean isSoftMeterMON = false, isSoftMeterTimedOFF = false, isTimeTickAllowed = true ; 
   private float tripTotalDistance = 0, tripTotalTime = 0; 
   /**
    * Keys are distance thresholds, and a tick uses the tier of the smallest key at or above the
    * distance so far.
    */
   private TreeMap<Float, ClassOfService> TieredRates;
   private String _tripNumber = "";
   /**
    * The future is kept so repeated starts do not schedule a second tick and so finish can cancel
    * it.
    */
   private transient Future<?> future;
   private transient ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
   
   Softmeter(){
   }
   
   Softmeter(String tripNumber, TreeMap<Float, ClassOfService> tiered_rates)
   {
      _tripNumber = tripNumber;
      TieredRates = tiered_rates;
   }
   
   /**
    * A scheduler shut down by finish is replaced, and a new task is scheduled only when none is
    * running. The first tick runs at once, and each later tick starts one second after the
    * previous one ends.
    */
   void startFareCalculation()
   {
      if(scheduler == null || scheduler.isShutdown()) 
         scheduler = Executors.newSingleThreadScheduledExecutor();
     if(future == null || future.isDone())
       future = scheduler.scheduleWithFixedDelay(softMeterTick, 0, 1, TimeUnit.SECONDS);
   }
   
         // Runs once a second while the meter is on, applying the tiered rate for the current distance
         Runnable softMeterTick = new Runnable() 
         {   	 
        	 public void run() 
        	 {
               try {
                  // While the meter is off, ticks is not advanced, so the pickup fee is applied on the
                  // first tick after it is turned on.
                  if(AVL_Service.pref == null || !isSoftMeterMON)
                     return;
             
                  // For example, with keys 2.0 and 10.0 and a distance of 3.5, the tier stored
                  // under 10.0 applies.
                  Entry<Float, ClassOfService> entry = TieredRates.ceilingEntry(tripTotalDistance);
                  ClassOfService tieredRate = entry.getValue();

                  puMiles  = tieredRate._PUM;
                  puTime  = tieredRate._PUT;
                  additionalDistanceUnit = tieredRate._ADU;
                  additionalDistanceUnitCost  = tieredRate._ADC;
                  additionalTimeUnit  = tieredRate._ATU;
                  additionalTimeUnitCost = tieredRate._ATC;
 
                  // The first tick replaces any fare with the tier's pickup fee and drops distance
                  // reported before it.
                  if(ticks == 0) {   
                     fare = ambPickupFee = tieredRate._APF;
                     deltaDistance = 0;
                  } else{
                     // When timed off, no time or distance accrues, but the callback still fires
                     // and ticks still advances.
                     if(!isSoftMeterTimedOFF)
                     {
                        String strToPrint = " ";
                        tripTotalTime  = tripTotalTime + deltaTime;
                        tripTotalDistance  = tripTotalDistance + deltaDistance;
                        
                        // Inside both allowances, time and distance still add up but nothing is
                        // charged and the unit accumulators stay put.
                        if(tripTotalTime > puTime || tripTotalDistance > puMiles)
                        {
                           if(additionalTimeUnit > 0 && isTimeTickAllowed) {
                              accumDeltaT = accumDeltaT + deltaTime;    
                              // Rounding both sides to three decimals keeps float drift from
                              // missing a unit boundary. With a unit of 1.07, 65 ticks give 1.083,
                              // so one unit is charged and 0.013 carries over.
                              if(CabDispatch.round(accumDeltaT,3) >= CabDispatch.round(additionalTimeUnit,3))
                              {
                                 timeFare = ((int) (CabDispatch.round(accumDeltaT,3) / CabDispatch.round(additionalTimeUnit,3))) * additionalTimeUnitCost;
                                 accumDeltaT = CabDispatch.round(accumDeltaT,3) % CabDispatch.round(additionalTimeUnit,3);
                                  strToPrint = "TimeTic";
                              }
                           }
                           if(additionalDistanceUnit > 0) 
                           {
                              accumDeltaD = accumDeltaD + deltaDistance; 

                              if(CabDispatch.round(accumDeltaD,3) >= CabDispatch.round(additionalDistanceUnit,3))
                              {
                                 // For example, with a unit of 0.2 at 0.4 each, an accumulated
                                 // 0.45 charges 2 units for 0.8 and keeps 0.05.
                                 distanceFare = ((int) (CabDispatch.round(accumDeltaD,3) / CabDispatch.round(additionalDistanceUnit,3))) * additionalDistanceUnitCost;
                                 accumDeltaD = CabDispatch.round(accumDeltaD,3) % CabDispatch.round(additionalDistanceUnit,3);
                                 // Unless the tier is a hot meter, a distance charge restarts the
                                 // time accumulator, so time already covered by distance is not
                                 // charged later.
                                 if(!tieredRate._isHotMeter) {
                                    accumDeltaT = 0;
                                 }
                                 strToPrint = "DistanceTic";
                              }
                           }
                           
                           // Only the larger of the two charges is added, never both; with 0.8 for
                           // distance and 0.5 for time, the fare rises by 0.8.
                           fare = fare + (Double.compare(distanceFare, timeFare) > 0 ? distanceFare : timeFare);
                           
                           // A logging failure is caught here so the fare is still reported below.
                           try {
                              TaxiPlexer.WriteinLogFile("SoftMeterLogs", "Trip-" + _tripNumber + "\t" + 
                                    String.format(Locale.US, "%.2f", tripTotalDistance) + AVL_Service.SDUnitOfDistance + "\t" + 
                                    String.format(Locale.US, "%.2f", tripTotalTime) + "min\t" + 
                                    String.format(Locale.US, "%.2f", fare) + "\t" + strToPrint + "\n");
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                           
                           // The per-tick charges are cleared so they are not added again on the
                           // next tick.
                           timeFare = 0;
                           distanceFare = 0;
                        }
                     }
                     // The reported distance counts once: also inside the pickup allowance, and
                     // not at all while timed off.
                     deltaDistance = 0;
                  }
                     
                  // The callback fires on every tick while the meter is on, also on the pickup
                  // tick and while timed off.
                  if(fare_callback != null)
                     fare_callback.onFareChanged(_tripNumber, fare, tripTotalDistance, tripTotalTime);

                  Log.d("Softmeter", "Fare Update: " + _tripNumber + " | " + String.format(Locale.US, "%.2f", fare) + " | " + 
                        String.format(Locale.US, "%.2f", tripTotalDistance) + " | " + String.format(Locale.US, "%.2f", tripTotalTime));
                  // ticks only advances when the tick completes without an exception.
                  ticks++;
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         };    
         
     /**
      * cancel(true) may interrupt a tick in progress. A later startFareCalculation sees the
      * scheduler shut down and the future done, so it builds both again.
      */
     public void finish()
     {
       if(future != null) {
         future.cancel(true);
         // Resetting ticks makes a later run start from the pickup fee again.
         ticks = 0;
       }
       scheduler.shutdownNow();
     }
     
   /**
    * Copies the running trip state. The per-unit rates are not copied because each tick reloads
    * them from TieredRates. Copying ticks keeps the pickup fee from being applied a second time.
    */
   void setValues(Softmeter other)
   {
      this.deltaDistance = other.deltaDistance; 
      this.ticks =other.ticks;   
      this.tripTotalTime = other.tripTotalTime;
      this.tripTotalDistance = other.tripTotalDistance;
      this.fare = other.fare;
      this.distanceFare = other.distanceFare;
      this.timeFare = other.timeFare;
      this.accumDeltaT = other.accumDeltaT; 
      this.accumDeltaD = other.accumDeltaD;
      this.isSoftMeterMON = other.isSoftMeterMON; 
      this.isSoftMeterTimedOFF = other.isSoftMeterTimedOFF;
      this.puTime = other.puTime;
      this.puMiles = other.puMiles;
   }
   
   /** Reports the fare, distance and time so far to the callback, as a tick does. */
   void report()
   {
      if(fare_callback != null)
         fare_callback.onFareChanged(_tripNumber, fare, tripTotalDistance, tripTotalTime);
   }

   /** Whether finish() has stopped the meter. */
   boolean isFinished()
   {
      return scheduler.isShutdown();
   }

   /**
    * Each call replaces the pending distance rather than adding to it, so only the last value set
    * before a tick is counted.
    */
   void setDeltaDistance(float deltaDistance)
   {
      this.deltaDistance = deltaDistance;
   }
    
   void setFareUpdateCallback(FareUpdateCallback callback)
   {
      fare_callback = callback;
   }
   
   private FareUpdateCallback fare_callback;
 
   /**
    * Receives the fare, total distance and total time after each tick and on report().
    */
   interface FareUpdateCallback 
   {
      public void onFareChanged(String tripNumber, double Fare, double TripDistance, double TripTime);
   }
}
