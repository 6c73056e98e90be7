package ralleren.ncs.classes;

/**
 * One rate tier of the soft meter, kept in a TreeMap under the distance up to which it applies.
 * The defaults are the meter's own starting rates.
 */
public class ClassOfService {
   /** pickup allowance in distance units and in minutes */
   public double _PUM = 0, _PUT = 0;
   /** additional distance unit, additional time unit (minutes) */
   public double _ADU = 0.2, _ATU = 1.07;
   /** cost of a distance unit, cost of a time unit, pickup fee */
   public float _ADC = 0.4F, _ATC = 0.5F, _APF = 0;
   /** a hot meter charges time on while distance is charged */
   public boolean _isHotMeter = false;
}
