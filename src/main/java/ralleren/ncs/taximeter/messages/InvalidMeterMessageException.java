/*
 * Checked exception that MeterMessage throws when a taximeter frame has the wrong length or
 * framing.
 */
package ralleren.ncs.taximeter.messages;

public class InvalidMeterMessageException extends Exception {

    public InvalidMeterMessageException(String message) {
        super(message);
    }
}
