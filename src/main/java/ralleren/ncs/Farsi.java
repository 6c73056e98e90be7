package ralleren.ncs;

import java.util.HashMap;

/**
 * Display forms for Arabic-script (Farsi, Urdu) text: each letter becomes its isolated, final,
 * initial or medial presentation form as its neighbours join it, and lam-alef becomes one
 * ligature. Other characters come back unchanged.
 */
public class Farsi {

   /** letter → first (isolated) presentation form; the count of forms is in FORM_COUNT */
   private static final HashMap<Character, Character> FIRST_FORM = new HashMap<>();
   /** 4 = joins both sides (isolated, final, initial, medial); 2 = joins the letter before only; 1 = none */
   private static final HashMap<Character, Integer> FORM_COUNT = new HashMap<>();
   private static final char TATWEEL = '\u0640', LAM = '\u0644';

   static {
      // U+0621..U+063A and U+0641..U+064A lie in order from U+FE80, with these counts of forms
      addRun('\u0621', "12222424244444222244444444", '\uFE80');
      addRun('\u0641', "4444444224", '\uFED1');
      // Farsi and Urdu letters (Arabic Presentation Forms-A)
      String extra = "\u067E\uFB56\u0679\uFB66\u0686\uFB7A\u0688\uFB88\u0698\uFB8A\u0691\uFB8C\u06A9\uFB8E"
            + "\u06AF\uFB92\u06BA\uFB9E\u06C1\uFBA6\u06BE\uFBAA\u06CC\uFBFC\u06D2\uFBAE";
      String counts = "4442224424442";
      for (int i = 0; i < counts.length(); i++)
         add(extra.charAt(2 * i), extra.charAt(2 * i + 1), counts.charAt(i) - '0');
   }

   private static void addRun(char letter, String counts, char form) {
      for (int i = 0; i < counts.length(); i++) {
         add((char) (letter + i), form, counts.charAt(i) - '0');
         form += counts.charAt(i) - '0';
      }
   }

   private static void add(char letter, char form, int count) {
      FIRST_FORM.put(letter, form);
      FORM_COUNT.put(letter, count);
   }

   private static int joining(char c) {
      return c == TATWEEL ? 4 : FORM_COUNT.getOrDefault(c, 0);
   }

   /** vowel marks and the like, which joining looks through */
   private static boolean transparent(char c) {
      return (c >= '\u064B' && c <= '\u0652') || c == '\u0670';
   }

   private static char neighbour(String text, int i, int step) {
      for (i += step; i >= 0 && i < text.length(); i += step)
         if (!transparent(text.charAt(i)))
            return text.charAt(i);
      return ' ';
   }

   public static String Convert(String text) {
      StringBuilder shaped = new StringBuilder(text.length());
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         Character first = FIRST_FORM.get(c);
         if (first == null) {
            shaped.append(c);
            continue;
         }
         boolean joinsBefore = joining(neighbour(text, i, -1)) == 4;
         char next = neighbour(text, i, 1);
         int alef = "\u0622\u0623\u0625\u0627".indexOf(next);
         if (c == LAM && alef >= 0) {
            // lam-alef ligatures U+FEF5..U+FEFC: isolated, final for each alef
            shaped.append((char) ('\uFEF5' + 2 * alef + (joinsBefore ? 1 : 0)));
            i = text.indexOf(next, i);
            continue;
         }
         boolean joinsAfter = joining(c) == 4 && joining(next) >= 2;
         int form = joining(c) == 1 ? 0 : joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0);
         shaped.append((char) (first + form));
      }
      return shaped.toString();
   }
}
