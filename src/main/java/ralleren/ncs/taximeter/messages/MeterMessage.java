package ralleren.ncs.taximeter.messages;

/**
 * A message from the taximeter, framed as the Verifone messages are: the start byte '|' (0x7C),
 * one type byte, the body, then the end byte '\r' (0x0D). The header is the start and type bytes,
 * so the body starts at index 2; getLength() is the header length, to which each subclass adds
 * its body, and a frame is getLength() bytes plus the end byte.
 */
public abstract class MeterMessage {

    public static final byte START_OF_METER_MSG = 0x7C;
    public static final byte END_OF_METER_MSG = 0x0D;
    private static final int HEADER_SIZE = 2;

    public MeterMessage(byte[] byteArray) throws InvalidMeterMessageException {
        parseMessage(byteArray);
    }

    protected void parseMessage(byte[] byteArray) throws InvalidMeterMessageException {
        if (byteArray == null || byteArray.length != getLength() + 1)
            throw new InvalidMeterMessageException("Expected " + (getLength() + 1) + " bytes for " + getClass().getSimpleName());
        if (byteArray[0] != START_OF_METER_MSG || byteArray[byteArray.length - 1] != END_OF_METER_MSG)
            throw new InvalidMeterMessageException("Bad frame for " + getClass().getSimpleName());
    }

    protected int getMessageBodyStart() {
        return HEADER_SIZE;
    }

    public int getLength() {
        return HEADER_SIZE;
    }
}
