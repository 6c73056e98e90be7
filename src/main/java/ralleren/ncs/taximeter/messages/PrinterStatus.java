/*
 * Decodes a meter message that reports printer state as one byte after the MeterMessage part, with
 * constants for in use, failed and not in use. parseMessage reads that byte once the parent has
 * parsed, and getLength counts it as one extra byte.
 */
package ralleren.ncs.taximeter.messages;

public class PrinterStatus extends MeterMessage {

    private static final int STATE_SIZE = 1;
    private char state;

    public static final char IN_USE = '1';
    public static final byte FAILED = '0';
    public static final byte NOT_IN_USE = '2';

    public PrinterStatus(byte[] byteArray) throws InvalidMeterMessageException {
        super(byteArray);
    }

    @Override
    public int getLength() {
        return super.getLength() + STATE_SIZE;
    }

    public char getState() {
        return this.state;
    }

    @Override
    protected void parseMessage(byte[] byteArray) throws InvalidMeterMessageException {
        super.parseMessage(byteArray);
        int index = super.getMessageBodyStart();
        this.state = (char) byteArray[index++];
    }
}
