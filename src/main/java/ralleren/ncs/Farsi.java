package ralleren.ncs;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/** Display forms for Arabic-script (Farsi, Urdu) text; other text comes back unchanged. */
public class Farsi {
   public static String Convert(String text) {
      try {
         return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
      } catch (ArabicShapingException e) {
         return text;
      }
   }
}
