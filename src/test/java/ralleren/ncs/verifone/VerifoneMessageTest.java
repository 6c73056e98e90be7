/*
 * Checks that buildMessage writes one XML tag per map entry, in insertion order. The tags sit
 * between the start character and message type character at the front and the end character at the
 * back.
 */
package ralleren.ncs.verifone;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;

import org.junit.Test;

public class VerifoneMessageTest {

    @Test
    public void framesAPaymentMessageWithOneTagPerEntry() {
        LinkedHashMap<String, String> tags = new LinkedHashMap<>();
        tags.put("Amount", "12.50");
        tags.put("Trip", "4711");
        // The payment type constant is cast to char and shows up as the 'P' right after '|'.
        String frame = VerifoneMessage.buildMessage(tags, (char) VerifoneMessage.VERIFONE_Payment);
        assertEquals("|P<Amount>12.50</Amount><Trip>4711</Trip>\r", frame);
        assertEquals(VerifoneMessage.START_OF_VERIFONE_MSG, frame.charAt(0));
        assertEquals(VerifoneMessage.END_OF_VERIFONE_MSG, frame.charAt(frame.length() - 1));
    }
}
