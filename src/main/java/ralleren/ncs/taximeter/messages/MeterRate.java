/*
 * Decodes a meter message whose body holds two one-byte fields, a rate and a rate on/off switch,
 * placed after the part parsed by MeterMessage. parseMessage lets the parent parse first, then
 * reads both bytes starting at the parent's body offset; getLength adds their two bytes to the
 * parent's length.
 */
package ralleren.ncs.taximeter.messages;

public class MeterRate extends MeterMessage {

    private static final int RATE_SIZE = 1;
    private static final int ONOFF_STATE_SIZE = 1;
    private char rate;
    private char onoff_state;

    public static final char RATE_ON = '1';
    public static final byte RATE_OFF = '0';

    public MeterRate(byte[] byteArray) throws InvalidMeterMessageException {
        super(byteArray);
    }

    @Override
    public int getLength() {
        return super.getLength() + RATE_SIZE + ONOFF_STATE_SIZE;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[" + this.getClass().getName() + "] (");
        sb.append("Rate: ");
        sb.append(rate);
        sb.append(" RateSwitch: ");
        sb.append(onoff_state);
        sb.append(")");
        return sb.toString();
    }

    public char getRateSwitch_state() {
        return this.onoff_state;
    }

    public char getRate() {
        return this.rate;
    }

    @Override
    protected void parseMessage(byte[] byteArray) throws InvalidMeterMessageException {
        super.parseMessage(byteArray);
        int index = super.getMessageBodyStart();
        // The first body byte is the rate and the next is the switch state; index moves past each
        // in turn.
        this.rate = (char) byteArray[index++];
        this.onoff_state = (char) byteArray[index++];
    }
}
