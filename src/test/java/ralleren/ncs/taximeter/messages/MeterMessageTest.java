/*
 * Checks that MeterRate and PrinterStatus read their fields from fixed-position byte frames that
 * open with '|' and close with '\r'. It also checks that frames outside that shape throw
 * InvalidMeterMessageException.
 */
package ralleren.ncs.taximeter.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MeterMessageTest {

    @Test
    public void readsRateAndSwitchState() throws Exception {
        // The rate frame is five bytes: start, 'R', the rate character, the switch state, then the
        // end.
        MeterRate rate = new MeterRate(new byte[] {'|', 'R', '2', MeterRate.RATE_ON, '\r'});
        assertEquals('2', rate.getRate());
        assertEquals(MeterRate.RATE_ON, rate.getRateSwitch_state());
    }

    @Test
    public void readsPrinterState() throws Exception {
        // The state byte '1' reads as IN_USE and '2' as NOT_IN_USE.
        assertEquals(PrinterStatus.IN_USE, new PrinterStatus(new byte[] {'|', 'S', '1', '\r'}).getState());
        assertEquals(PrinterStatus.NOT_IN_USE, new PrinterStatus(new byte[] {'|', 'S', '2', '\r'}).getState());
    }

    @Test
    public void refusesShortOrMalformedFrames() {
        // Each of these frames is refused. The first is a rate frame one byte shorter than the one
        // above, the second is a status frame opening with '#', and the third ends in '0' instead
        // of '\r'.
        assertThrows(InvalidMeterMessageException.class, () -> new MeterRate(new byte[] {'|', 'R', '1', '\r'}));
        assertThrows(InvalidMeterMessageException.class, () -> new PrinterStatus(new byte[] {'#', 'S', '0', '\r'}));
        assertThrows(InvalidMeterMessageException.class, () -> new PrinterStatus(new byte[] {'|', 'S', '0', '0'}));
    }
}
