package com.belberen.sdk.peripherals;

import java.util.Arrays;

/**
 * This class handle data transmit between desk and peripheral device.
 * 
 */
class Transfer {

	public final static char MIN_DOUBLE_CHARACTER = 0x2000;

	/** Buffer to storage the whole package of MSR */
	static private byte[] receiveBuffer = new byte[1024];
	private static int offset = 0;
	private static int len = 0;

	/**
	 * Check if there are SOF and EOF flags and copy the framed part of the
	 * data into the receive buffer.
	 * 
	 * @param d1
	 *            : Data received from device.
	 * @return whether the end-of-frame flag was found in the passed in data.
	 */
	static public boolean checkSOFEOF(byte[] d1) {
		int i, j, k;
		boolean isend = false;
		j = 0;
		k = d1.length - 1;
		for (i = 0; i < d1.length; i++) {
			if (d1[i] == (byte) 0xC0) {
				j = i;
			}

			if (d1[i] == (byte) 0xC1) {
				k = i;
				isend = true;
				break;
			}
		}
		int count = Math.min(k - j + 1, receiveBuffer.length - offset);
		if (count < 0) {
			count = 0;
		}
		System.arraycopy(d1, j, receiveBuffer, offset, count);

		offset += count;
		len += count;
		return isend;
	}

	public static String parseData(byte[] data) {

		int processedoffset = 0;
		int datalen = 0;
		int trackid = 0;
		String ret = null;
		boolean isend = checkSOFEOF(data);

		if (isend) {

			byte[] msrdata = Transfer.getResponseData(Arrays.copyOf(receiveBuffer, len));
			if (null != msrdata) {

				datalen = msrdata.length;
				StringBuffer buf = new StringBuffer();

				while (processedoffset < datalen) {
					// get trackid
					trackid = msrdata[processedoffset];
					processedoffset++;

					// get track info length information
					// get track info
					if (processedoffset + 4 > datalen) {
						break;
					}
					byte[] blen = new byte[4];
					System.arraycopy(msrdata, processedoffset, blen, 0, 4);
					int ilen;
					try {
						ilen = Integer.parseInt(new String(blen));
					} catch (NumberFormatException e) {
						break;
					}

					processedoffset += 4;
					if (ilen < 0 || ilen > datalen - processedoffset) {
						break;
					}
					byte[] trackinfo = new byte[ilen];
					System.arraycopy(msrdata, processedoffset, trackinfo, 0,
							ilen);
					processedoffset += ilen;

					// print card info
					buf.append("Track Number:" + (trackid - 0x30) + "\nTrack Info:"
							+ new String(trackinfo) + "\n");

				}

				ret = buf.toString();
			}
			receiveBuffer = new byte[1024];
			offset = 0;
			len = 0;
		}
		return ret;
	}

	public static String parsePrinterInfo(byte[] data) {

		byte[] printerInfo = getResponseData(data);
		if (null != printerInfo) {
			return new String(printerInfo, 0, printerInfo.length);
		}

		return null;

	}

	/**
	 * Get send data to a byte array.
	 * 
	 * @param esc
	 *            the escape sequence to use, or null to generate one from type.
	 * @param sMessageID
	 *            the message ID.
	 * @param len
	 *            the length of data to send.
	 * @param sData
	 *            the data to send.
	 * @param type
	 *            the print type used to generate the escape sequence when esc
	 *            is null.
	 * @return the encoded frame, or null if no frame could be generated.
	 */

	public static byte[] createSendData(byte[] esc, String sMessageID, int len,
			String sData, int type) {
		Frame frame = null;
		if (esc == null) {
			esc = generateEsc(type);
		}

		frame = Frame.generateEscFrame(esc, sMessageID, len, sData);

		if (null == frame) {
			return null;
		}

		return Frame.encode(frame.toByteArray(), 0, frame.toByteArray().length);
	}

	public static byte[] generateEsc(int printtype) {
		return null;
	}

	/**
	 * Validate data received from MSR, and return contents in Data Segment.
	 * 
	 * @param d1
	 *            Data received from MSR.
	 * @return the body of MSR received data or Null if error occurred.
	 */
	public static byte[] getResponseData(byte[] d1) {
		Frame frame = new Frame();
		boolean ret = false;
		byte[] data = Frame.decode(d1, 0, d1.length);
		if (data == null || data.length == 0) {
			return null;
		}
		int offset = 0;
		int len = data.length;
		if (data[0] == (byte) 0xC0) {

			len--;
			offset = 1;
		}

		if (data[data.length - 1] == (byte) 0xC1) {
			len--;
		}

		byte[] temp = new byte[len];
		System.arraycopy(data, offset, temp, 0, temp.length);

		ret = frame.validData(temp, 0, temp.length);
		if (ret) {

			return frame.getData();
		} else {
			return null;
		}
	}

	/**
	 * Get available length, used for display
	 */
	public static int stringDisplayLength(String str) {
		int len = str.length();
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) > MIN_DOUBLE_CHARACTER) {
				// Wide characters take up two display positions
				len++;	
			}
		}
		return len;
	}
}
