package com.belberen.sdk.peripherals;

/**
 * Hex forms of byte buffers, for logs and for the hex fields of encrypted card reads.
 */
class ByteConvert {

	/**
	 * The title followed by the buffer in hex, e.g. "ksn 0A1B".
	 */
	static String buf2String(String title, byte[] buf) {
		return buf2String(title, buf, 0, buf.length, false);
	}

	/**
	 * The title followed by length bytes of the buffer from offset, in hex. The flag is not used.
	 */
	static String buf2String(String title, byte[] buf, int offset, int length, boolean flag) {
		byte[] slice = new byte[length];
		System.arraycopy(buf, offset, slice, 0, length);
		return title + " " + DeviceUtils.byteArrayToHexString(slice);
	}

	/**
	 * The first length bytes of data as uppercase hex without separators, e.g. "0A1B".
	 */
	static String hexBytes2HexString(int length, byte[] data) {
		byte[] slice = new byte[length];
		System.arraycopy(data, 0, slice, 0, length);
		return DeviceUtils.byteArrayToString(slice);
	}
}
