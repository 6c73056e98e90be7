/*
 * Frames messages for a Verifone payment terminal. A message is a start byte 0x7C ('|'), a
 * one-letter type such as 'P', 'O', 'S' or 'H', XML-style tag pairs, and a closing 0x0D (carriage
 * return).
 */
package ralleren.ncs.verifone;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VerifoneMessage
{
	public static final int START_OF_VERIFONE_MSG = 0x7C;
	public static final int END_OF_VERIFONE_MSG = 0x0D;
	public static final byte VERIFONE_Payment = 'P';
	public static final byte VERIFONE_Ack = 'O';
	public static final byte VERIFONE_Status = 'S';
	public static final byte VERIFONE_Heartbeat = 'H';

	/**
	 * This is the whole three-byte acknowledgement frame: '|', 'O', '\r'.
	 */
	public static final byte[] VERIFONE_ACKNOWLEDGEMENT = new byte[] { START_OF_VERIFONE_MSG, VERIFONE_Ack, END_OF_VERIFONE_MSG };

	public static final SimpleDateFormat Verifone_DateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	/**
	 * Each map entry becomes <key>value</key> with no escaping. Tags follow HashMap iteration
	 * order, which is unspecified. For example, type 'P' with {Amount=100} gives
	 * "|P<Amount>100</Amount>\r".
	 */
	public static String buildMessage(HashMap<String,String> tagValues, char msgType)
	{
		StringBuilder xml = new StringBuilder();
		xml.append('|');
		xml.append(msgType);
		for (Map.Entry<String, String> set : tagValues.entrySet())
		{
			xml.append("<");
			xml.append(set.getKey());
			xml.append(">");
			xml.append(set.getValue());
			xml.append("</");
			xml.append(set.getKey());
			xml.append(">");
		}
		xml.append('\r');
		return xml.toString();
	}
}
