/*
 * Builds, parses and escapes the command and response frames exchanged with a peripheral. A Frame
 * holds the raw frame bytes and, for print-style frames, a body made of one ASCII sequence digit,
 * a four-digit ASCII length, the payload and two XOR checksum bytes. Outgoing frames come from
 * generateFrame, generateRequest or generateEscFrame, which look up the type byte by name in the
 * static tables and, for print-style types, build the body through generateFromPrintData. Incoming
 * bytes go through validData, which dispatches on their first byte. encode wraps a byte range
 * between SOF and EOF with escaping and decode undoes that escaping, each as a separate static
 * step; the sequence digit comes from one static counter shared by every frame.
 */
package com.belberen.sdk.peripherals;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

class Frame {
	// External Request
	/** 读取状态 */
	public static final byte FRAME_QUERY_STATUS = (byte) 'Q';
	/** 1D打印：D */
	public static final byte FRAME_PRINT_DATA = (byte) 'D';
	/** 1D打印：U; */
	public static final byte FRAME_PRINT_DATA_IDLETIME = (byte) 'U';
	/** 1D打印：V */
	public static final byte FRAME_PRINT_DATA_POWEROFFTIME = (byte) 'V';
	/** 2D1.磁条卡数据打印：H */
	public static final byte FRAME_PRINT_DATA_MSR = (byte) 'H';
	
	/** 固件升级 D*/
	public static final byte FRAME_DL = (byte) 'L';
	
	/** 输入密码 */
	public static final byte FRAME_PIN = (byte)'M';
	/** 读取IC卡 */
	public static final byte FRAME_SMARTCARD_READ = (byte)'N';
	
	/** 外加密磁条卡打印 */
	public static final byte FRAME_ENCRYPTED_MSR = (byte)0x90;
	
	/** 获取设备信息 D*/
	public static final byte FRAME_GET_PRINTER_INFO = (byte) 0x9D;

	// Response
	/** ACK */
	public static final byte FRAME_ACK = 0x06;
	/** NACK */
	public static final byte FRAME_NACK = 0x15;
	/** ENQ */
	public static final byte FRAME_ENQ = 0x05;
	/** read status response */
	public static final byte FRAME_RESPONSE_STATUS = (byte) 'S';
	/** ETX */
	public static final byte FRAME_ETX = 0x03;
	/** EOT */
	public static final byte FRAME_EOT = 0x04;

	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_IDLE_TIME = 3;
	public static final int TYPE_POWEROFF_TIME = 4;
	public static final int TYPE_ALIGN_LEFT = 5;
	public static final int TYPE_ALIGN_CENTER = 6;
	public static final int TYPE_ALIGN_RIGHT = 7;
	public static final int TYPE_ALIGN_FONTMULTIPLE = 8;

	public static final int TYPE_LANGUAGE_ENGLISH = 0;
	public static final int TYPE_LANGUAGE_CHINESE = 1;
	public static final int TYPE_LANGUAGE_DENMARK2 = 10;
	public static final int TYPE_LANGUAGE_FRANCE = 11;
	public static final int TYPE_LANGUAGE_GERMANY = 12;
	public static final int TYPE_LANGUAGE_UK = 13;
	public static final int TYPE_LANGUAGE_DENMARK1 = 14;
	public static final int TYPE_LANGUAGE_SWEDEN = 15;
	public static final int TYPE_LANGUAGE_ITALY = 16;
	public static final int TYPE_LANGUAGE_SPAIN = 17;
	public static final int TYPE_LANGUAGE_JAPAN = 18;
	public static final int TYPE_LANGUAGE_NORWAY = 19;

	/**
	 * Command byte taken from the first parsed byte or from the name tables; -1 when a name is not
	 * in the table.
	 */
	private byte frameType;

	/**
	 * ASCII digit '0'..'9' that follows the type byte in print-style frames.
	 */
	private byte dataID;

	/**
	 * Payload length only, excluding the type byte, sequence digit, four length digits and two
	 * checksum bytes.
	 */
	private int dataLength;

	private byte[] checkSum;

	/**
	 * Body bytes: the payload alone after a print frame passes validData, the generated sequence
	 * digit through checksum after storePrintData, and every byte after the type for a status
	 * response; the raw-slice storeData sets it to null.
	 */
	private byte[] bufData;

	/**
	 * Frame bytes as stored or built, starting with the type byte and without SOF/EOF wrapping;
	 * equals, toByteArray and toString work on this array.
	 */
	private byte[] bufFrame;

	/** 请求 */
	public final static int FRAME_REQUEST = 1;
	/** 回复 */
	public final static int FRAME_RESPONSE = 2;

	/**
	 * FRAME_REQUEST or FRAME_RESPONSE; stays 0 after the no-argument constructor, which toString
	 * prints as unsupported.
	 */
	private int frameMode;

	/**
	 * Number of ASCII decimal digits in the Num length field.
	 */
	public final static int BYTES_OF_DATA_LENGTH = 4;

	public Frame() {

	}

	public Frame(int frameMode) {
		this.frameMode = frameMode;
	}

	/**
	 * Takes a Frame parameter, so it overloads rather than overrides Object.equals; two frames
	 * match when their raw frame bytes are identical.
	 */
	public boolean equals(Frame fData) {
		if (this.bufFrame.length != fData.bufFrame.length) {
			return false;
		}
		return compareByteArray(this.bufFrame, 0, fData.bufFrame, 0,
				this.bufFrame.length);
	}

	/**
	 * Records the type and its table name from bufData[index], then decides by type: print-style
	 * requests get the full body check, one-byte control and query types become a one-byte frame,
	 * a status response keeps the bytes after its type, and any other first byte is rejected.
	 * length counts from index and includes the type byte.
	 */
	public boolean validData(byte[] bufData, int index, int length) {
		if (bufData == null)
			return false;
		this.frameType = bufData[index];
		this.frameTypeName = htCmdStr.get(new Byte(this.frameType));
		switch (bufData[index]) {
		case FRAME_PRINT_DATA:
		case FRAME_PRINT_DATA_MSR:
		case FRAME_PIN:
		case FRAME_SMARTCARD_READ:
		case FRAME_GET_PRINTER_INFO:
			return checkPrintData(bufData, index, length);
		case FRAME_QUERY_STATUS:
		case FRAME_EOT:
		case FRAME_ETX:
		case FRAME_ENQ:
		case FRAME_ACK:
		case FRAME_NACK:
			bufFrame = new byte[] { this.frameType };
			return true;
		case FRAME_RESPONSE_STATUS:
			return checkResponseStatus(bufData, index, length);
		default:
			return false;
		}
	}

	private boolean checkPrintData(byte[] bufData, int index, int length) {
		try {
			this.dataID = bufData[index + 1];
			if (this.dataID < '0' || this.dataID > '9') {
				return false;
			}
			// Num is four ASCII characters right after the sequence digit; non-digits make
			// parseInt throw, and so does reading past the array end, both caught below and
			// returned as false.
			String strLen = new String(bufData, index + 1 + 1, 4);
			this.dataLength = Integer.parseInt(strLen);
			if (this.dataLength < 0) {
				return false;
			}
			// The given length must cover every byte: type, sequence digit, four digits, payload
			// and two checksum bytes. Example: a 3-byte payload needs length 3+1+1+4+2 = 11.
			if (this.dataLength + 1 + 1 + BYTES_OF_DATA_LENGTH + 2 != length)
				return false;
		} catch (Exception e) {
			System.err.println("Exception in check");
			return false;
		}

		int iTempDataIndex = index + 1 + 1 + BYTES_OF_DATA_LENGTH;
		// The checksum covers only the payload, as in generateFromPrintData, and must equal the
		// last two bytes of the range.
		byte[] checksumNew = calCheckSum(bufData, iTempDataIndex, dataLength);
		byte checksum1 = checksumNew[0];
		byte checksum2 = checksumNew[1];

		if (checksum1 == bufData[index + length - 2]
				&& checksum2 == bufData[index + length - 1]) {
			this.bufData = new byte[dataLength];
			System.arraycopy(bufData, iTempDataIndex, this.bufData, 0,
					this.bufData.length);
			this.checkSum = new byte[2];
			this.checkSum[0] = checksum1;
			this.checkSum[1] = checksum2;
		} else {
			System.err.println("checksum is different");
			return false;
		}
		return true;
	}

	/** 返回状态信息 */
	private boolean checkResponseStatus(byte[] bufData, int index, int length) {
		// A status response has no length field or checksum, so all length-1 bytes after the type
		// are kept as the data.
		this.bufData = new byte[length - 1];
		System.arraycopy(bufData, index + 1, this.bufData, 0,
				this.bufData.length);
		return true;
	}

	/**
	 * Copies the slice as the raw frame and takes the type from the given name, so the bytes are
	 * not checked against that name. Returns false for a null buffer or a slice running past the
	 * array end.
	 */
	public boolean storeData(byte[] bufData, int iOffset, int iLength,
			String strFrameType) {
		if (bufData == null) {
			return false;
		}
		if (bufData.length < iOffset + iLength) {
			return false;
		}

		this.frameType = getFrameTypeByte(strFrameType);
		frameTypeName = strFrameType;
		this.bufFrame = new byte[iLength];
		System.arraycopy(bufData, iOffset, this.bufFrame, 0, iLength);
		return true;
	}

	/**
	 * 从BufferData解析出Frame
	 */
	public boolean storeData(byte[] bufData, int iOffset, int iLength) {
		if (bufData == null) {
			return false;
		}
		if (bufData.length < iOffset + iLength) {
			return false;
		}

		// Type and name are left unchanged; only the raw bytes are replaced and any earlier body
		// is dropped.
		this.bufFrame = new byte[iLength];
		System.arraycopy(bufData, iOffset, this.bufFrame, 0, iLength);
		this.bufData = null;
		return true;
	}

	/**
	 * The raw frame becomes the looked-up type byte followed by the variable bytes; an empty array
	 * gives the one-byte frame used for ACK, Q and the like. An unknown name puts -1 both in the
	 * field and in byte 0.
	 */
	public boolean storeData(String strFrameType, byte[] bufVariableData) {
		this.frameType = getFrameTypeByte(strFrameType);
		frameTypeName = strFrameType;
		this.bufFrame = new byte[bufVariableData.length + 1];
		this.bufFrame[0] = getFrameTypeByte(strFrameType);
		System.arraycopy(bufVariableData, 0, this.bufFrame, 1,
				bufVariableData.length);
		return true;
	}

	/**
	 * bufData keeps the generated body from sequence digit through checksum, so dataID is that
	 * digit and dataLength the raw payload length; the frame is then the type byte plus this body.
	 */
	public boolean storePrintData(String strFrameType, byte[] bufPrintData,
			int offset, int length) {
		this.bufData = generateFromPrintData(bufPrintData, offset, length);
		this.dataID = this.bufData[0];
		this.dataLength = length;
		return storeData(strFrameType, this.bufData);
	}

	private String frameTypeName;

	/** 获取命令名 */
	public String getFrameTypeName() {
		// An explicitly set name wins; otherwise the reverse table is consulted, giving an empty
		// string for a byte it lacks.
		if (frameTypeName != null) {
			return frameTypeName;
		}
		return getFrameTypeString(frameType);
	}

	public byte getFrameType() {
		return frameType;
	}

	/**
	 * 检测this Frame 是否是 Frame request 的回复
	 */
	public boolean matchRequest(Frame request) {
		// Only two pairings count as replies: a status response to a status query, and ETX to a D
		// print request; every other pair, ACK included, gives false.
		if (request.getFrameType() == Frame.FRAME_QUERY_STATUS
				&& this.frameType == Frame.FRAME_RESPONSE_STATUS) {
			return true;
		}
		if (request.getFrameType() == Frame.FRAME_PRINT_DATA
				&& this.frameType == Frame.FRAME_ETX) {
			return true;
		}
		return false;
	}

	/** 在帧类型上比较相似度，比如同为打印请求等 */
	public boolean like(Frame request) {
		if (this.getFrameType() == request.getFrameType()) {
			return true;
		}
		return false;
	}

	/**
	 * Compares iCmpLen bytes from each start. When either side has fewer bytes left, the result is
	 * still computed if both have the same number left, comparing that many instead; unequal
	 * remainders give false.
	 */
	private static boolean compareByteArray(byte[] bufSrc, int iSrcStart,
			byte[] bufDest, int iDestStart, int iCmpLen) {
		int iRealSrcLen = bufSrc.length - iSrcStart;
		int iRealDestLen = bufDest.length - iDestStart;
		if (iRealSrcLen < iCmpLen || iRealDestLen < iCmpLen) {
			if (iRealSrcLen == iRealDestLen) {
				iCmpLen = iRealSrcLen;
			} else {
				return false;
			}
		}
		for (int i = 0; i < iCmpLen; i++) {
			if (bufSrc[i + iSrcStart] != bufDest[i + iDestStart]) {
				return false;
			}
		}
		return true;
	}

	public byte[] getData() {
		return this.bufData;
	}

	/**
	 * Returns a copy, so callers can change it without touching the frame; getFrameBuf hands out
	 * the internal array itself.
	 */
	public byte[] toByteArray() {
		if (bufFrame == null)
			return new byte[0];
		byte[] bufBuffer = new byte[bufFrame.length];
		System.arraycopy(bufFrame, 0, bufBuffer, 0, bufFrame.length);
		return bufBuffer;
	}

	public int getFrameMode() {
		return frameMode;
	}

	public void setFrameMode(int frameMode) {
		this.frameMode = frameMode;
	}

	/**
	 * Prints mode, type in hex, name, raw frame length and bytes. Integer.toHexString sign-extends
	 * a negative type byte, so 0x9D prints as ffffff9d.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		switch (frameMode) {
		case FRAME_REQUEST:
			buf.append("FrameType[REQUEST]");
			break;
		case FRAME_RESPONSE:
			buf.append("FrameType[RESPONSE]");
			break;
		default:
			buf.append("FrameType[Wrong!!! Unsported]");
			break;
		}
		buf.append("\t frameType [")
				.append(Integer.toHexString(this.getFrameType())).append("] ");
		buf.append("[").append(this.getFrameTypeName()).append("]");
		buf.append("\t FrameLength [");
		if (bufFrame == null) {
			buf.append("0");
		} else {
			buf.append(bufFrame.length);
		}
		buf.append("]");

		buf.append("\t BufferData[");
		if (bufFrame == null) {
			buf.append("null");
		} else {
			buf.append(ByteConvert.buf2String("", bufFrame, 0, bufFrame.length,
					false));
		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Request frame with no ESC prefix; generateFrame lists the accepted names.
	 */
	static public Frame generateRequest(String strFrameType,
			int variableDataLength, String strVariableData) {
		return generateFrame(null, FRAME_REQUEST, strFrameType,
				variableDataLength, strVariableData);
	}

	/**
	 * Like generateRequest, but escCommand bytes come before the string's bytes inside the
	 * payload, so they count in Num and in the checksum.
	 */
	public static Frame generateEscFrame(byte[] escCommand,
			String strFrameType, int variableDataLength, String strVariableData) {
		return generateFrame(escCommand, FRAME_REQUEST, strFrameType,
				variableDataLength, strVariableData);
	}

	/**
	 * Shared by every frame; each generated print body takes the next value.
	 */
	private static int printDataID = 0;

	/**
	 * Increments before returning, so the sequence runs 1, 2, ..., 9, 0, 1, ... and always fits in
	 * one ASCII digit.
	 */
	private static int getPrintDataID() {
		printDataID++;
		if (printDataID >= 10) {
			printDataID = 0;
		}
		return printDataID;
	}

	/**
	 * Builds InC, Num, data and the two checksum bytes from raw print data.
	 */
	public static byte[] generateFromPrintData(byte[] bufPrintData,
			int offset, int length) {
		try {
			byte[] bufGen = new byte[1 + BYTES_OF_DATA_LENGTH + length + 2];
			bufGen[0] = (byte) (getPrintDataID() + '0');
			// Adding 10000 and dropping the first character zero-pads to four digits: length 42
			// gives "10042", copied as "0042". This holds for lengths 0 to 9999, the range the
			// format allows.
			byte[] temp = String.valueOf(length + 10000).getBytes(
					"ISO-8859-1");
			System.arraycopy(temp, 1, bufGen, 1, temp.length - 1);
			System.arraycopy(bufPrintData, offset, bufGen, 1
					+ BYTES_OF_DATA_LENGTH, length);
			// Checksum is over the raw payload only, not the sequence or length digits.
			byte[] checksum = calCheckSum(bufPrintData, offset, length);
			bufGen[bufGen.length - 2] = checksum[0];
			bufGen[bufGen.length - 1] = checksum[1];
			return bufGen;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Print-style names (D, U, V, H, P, SR, GetInfo) get a full body; S always returns null; ACK,
	 * NACK, ENQ, Q, EOT and ETX become a one-byte frame; null and other names return null. The
	 * frameType argument ends up as the frame mode, e.g. FRAME_REQUEST.
	 */
	public static Frame generateFrame(byte[] escCommand, int frameType,
			String strFrameType, int variableDataLength, String strVariableData) {
		if (strFrameType == null) {
			return null;
		}
		if (strFrameType.equals("D") || strFrameType.equals("U")
				|| strFrameType.equals("V") || strFrameType.equals("H")
				|| strFrameType.equals("P") || strFrameType.equals("SR")
				|| strFrameType.equals("GetInfo")) {
			Frame fPrint = generatePrintDataFrame(escCommand, strFrameType,
					variableDataLength, strVariableData);
			fPrint.setFrameMode(frameType);
			return fPrint;
		}
		if (strFrameType.equals("S")) {
			return null;
		}
		if (strFrameType.equals("ACK") || strFrameType.equals("NACK")
				|| strFrameType.equals("ENQ") || strFrameType.equals("Q")
				|| strFrameType.equals("EOT") || strFrameType.equals("ETX")) {
			Frame fReturn = new Frame(frameType);
			fReturn.storeData(strFrameType, new byte[0]);
			return fReturn;
		}
		return null;

	}

	private static Frame generatePrintDataFrame(byte[] escCommand,
			String strFrameType, int variableDataLength, String strVariableData) {
		byte[] bufPrintData;
		Frame frame = new Frame();
		if (escCommand != null) {
			// Payload is the ESC command bytes, if any, followed by the string's ISO-8859-1 bytes;
			// a null string contributes none.
			byte[] bufTemp = string2Bytes(strVariableData);
			bufPrintData = new byte[escCommand.length + bufTemp.length];
			System.arraycopy(escCommand, 0, bufPrintData, 0, escCommand.length);
			System.arraycopy(bufTemp, 0, bufPrintData, escCommand.length,
					bufTemp.length);
		} else {
			bufPrintData = string2Bytes(strVariableData);
		}
		if (bufPrintData == null) {
			bufPrintData = new byte[0];
		}
		// The frame returned here still has mode 0; generateFrame sets the mode afterwards.
		Frame fReturn = new Frame();
		fReturn.storePrintData(strFrameType, bufPrintData, 0,
				bufPrintData.length);
		return fReturn;
	}

	/**
	 * ISO-8859-1 gives one byte per character, so the byte count equals the string length;
	 * characters above U+00FF become '?'.
	 */
	private static byte[] string2Bytes(String dataWrite) {
		byte[] bufReturn;
		if (dataWrite == null) {
			bufReturn = new byte[0];
		} else {
			try {
				bufReturn = dataWrite.getBytes("ISO-8859-1");
			} catch (Exception e) {
				bufReturn = new byte[dataWrite.length()];
				e.printStackTrace();
			}
		}
		return bufReturn;
	}

	/**
	 * Returns the internal array, not a copy, and null for an absent or empty frame, whereas
	 * toByteArray returns an empty array.
	 */
	public byte[] getFrameBuf() {
		if (bufFrame != null && bufFrame.length > 0) {
			return bufFrame;
		} else {
			return null;
		}

	}

	/**
	 * Keeps name and type byte in step; an unknown name gives type -1.
	 */
	public void setFrameTypeName(String frameTypeName) {
		this.frameTypeName = frameTypeName;
		this.frameType = getFrameTypeByte(frameTypeName);
	}

	/**
	 * Name-to-byte table for building frames; some names differ from their byte, e.g. P maps to
	 * 'M', SR to 'N' and DL to 'L'.
	 */
	private static Hashtable<String, Byte> htCmd = new Hashtable<String, Byte>();
	/**
	 * Byte-to-name table for parsing and printing; a byte absent from it has no name.
	 */
	private static Hashtable<Byte, String> htCmdStr = new Hashtable<Byte, String>();
	static {
		htCmd.put("ACK", new Byte((byte) 0x06));
		htCmd.put("NACK", new Byte((byte) 0x15));
		htCmd.put("ENQ", new Byte((byte) 0x05));
		htCmd.put("D", new Byte((byte) 'D'));
		htCmd.put("U", new Byte((byte) 'U'));
		htCmd.put("V", new Byte((byte) 'V'));
		htCmd.put("H", new Byte((byte) 'H'));
		htCmd.put("S", new Byte((byte) 'S'));
		htCmd.put("Q", new Byte((byte) 'Q'));
		htCmd.put("EOT", new Byte((byte) 0x04));
		htCmd.put("ETX", new Byte((byte) 0x03));
		htCmd.put("DL", new Byte((byte) 'L'));
		htCmd.put("P", new Byte((byte) 'M'));
		htCmd.put("SR", new Byte((byte) 'N'));
		htCmd.put("GetInfo", new Byte((byte) 0x9D));
		
		htCmdStr.put(new Byte((byte) 0x06), "ACK");
		htCmdStr.put(new Byte((byte) 0x15), "NACK");
		htCmdStr.put(new Byte((byte) 0x05), "ENQ");
		htCmdStr.put(new Byte((byte) 'D'), "D");
		htCmdStr.put(new Byte((byte) 'S'), "S");
		htCmdStr.put(new Byte((byte) 'H'), "H");
		htCmdStr.put(new Byte((byte) 'Q'), "Q");
		htCmdStr.put(new Byte((byte) 0x04), "EOT");
		htCmdStr.put(new Byte((byte) 0x03), "ETX");
		htCmdStr.put(new Byte((byte) 'L'), "DL");
		htCmdStr.put(new Byte((byte) 'M'), "P");
		htCmdStr.put(new Byte((byte) 'N'), "SR");
		htCmdStr.put(new Byte((byte) 0x9D), "GetInfo");
	}

	/**
	 * An unknown name gives -1, the same value as the byte 0xFF.
	 */
	public static byte getFrameTypeByte(String str) {
		Byte obj = htCmd.get(str);
		if (obj == null) {
			return -1;
		}
		return obj.byteValue();
	}

	public static String getFrameTypeString(byte b) {
		String str = htCmdStr.get(new Byte(b));
		if (str == null) {
			return "";
		}
		return str;
	}

	// /////////////////////////////////////////////////////////////////////////
	// functions of calculate checksum and encode
	//
	// Print data format:
	// InC Num Data1 CS1 CS2
	//
	// InC -- '0'<=InC<='9'
	// Num -- 0000<=Num<=9999
	// Data1 -- Binary Data
	// CS1 -- Check Sum Byte1
	// CS2 -- Check Sum Byte2
	// /////////////////////////////////////////////////////////////////////////

	// first byte XORs the bytes at even positions, second byte those at odd positions
	public static byte[] calCheckSum(byte[] data, int offset, int length) {
		byte checksum1 = 0;
		byte checksum2 = 0;
		boolean isOdd = true;
		// Example: bytes 01 02 04 give checksum1 = 01^04 = 05 and checksum2 = 02; an empty range
		// gives 00 00.
		for (int i = 0; i < (length); i++) {
			if (isOdd) {
				checksum1 ^= data[offset + i];
			} else {
				checksum2 ^= data[offset + i];
			}
			isOdd = !isOdd;
		}
		return new byte[] { checksum1, checksum2 };
	}

	/**
	 * Each equals the encode output for one control byte: SOF, the byte, EOF; e.g. encode({5}, 0,
	 * 1) yields {-64, 5, -63}.
	 */
	public static final byte[] FRAME_ENQ_COMMAND = new byte[] { -64, 5, -63 };
	public static final byte[] FRAME_EOT_COMMAND = new byte[] { -64, 4, -63 };
	public static final byte[] FRAME_ETX_COMMAND = new byte[] { -64, 3, -63 };
	public static final byte B_EOT = 4;
	public static final byte B_ENQ = 5;
	public static final byte B_ACK = 6;
	public static final byte B_ETX = 3;
	public static final byte B_NACK = 0x15;

	public static final byte B_SOF = (byte) 0xc0;// -64;
	public static final byte B_EOF = (byte) 0xc1;// -63;

	/**
	 * Mask applied to an escaped byte; applying it twice restores the original value.
	 */
	public static final byte B_XOR = 0x20;

	// 0x7D marks that the next byte has been XOR-ed with B_XOR
	public static final byte B_TRANSFER = 0x7D;

	// data transmission modes
	public static final byte NO_CRYPTO = (byte) 0x00;

	/**
	 * 对数据进行组帧
	 */
	public static byte[] encode(byte[] bufData, int iOffset, int iLength) {
		// A null buffer encodes as an empty frame of SOF and EOF only; negative or out-of-range
		// arguments return null.
		if (bufData == null) {
			return new byte[] { B_SOF, B_EOF };
		}
		if (iOffset < 0 || iLength < 0) {
			return null;
		}
		if (iOffset >= 0 && iLength >= 0) {
			if ((iOffset + iLength) > bufData.length) {
				return null;
			}
		}
		// Each SOF, EOF or 0x7D in the payload takes two output bytes, so the size is the payload
		// plus SOF, EOF and one extra byte per special byte.
		int iSpecialBytesCount = countSpecialBytes(bufData, iOffset, iLength);

		byte[] bufWork = new byte[iLength + 2 + iSpecialBytesCount];
		bufWork[0] = B_SOF;
		int i = 1;
		byte cWork;
		for (int iData = iOffset; iData < iLength + iOffset; iData++) {
			cWork = bufData[iData];
			if ((cWork != B_SOF) && (cWork != B_EOF) && (cWork != B_TRANSFER)) {
				bufWork[i] = cWork;
				i++;
			} else {
				// Escapes by writing 0x7D and then the byte XOR 0x20: C0 becomes 7D E0, C1 becomes
				// 7D E1 and 7D becomes 7D 5D, so SOF and EOF never appear inside the frame.
				bufWork[i] = B_TRANSFER;
				i++;
				cWork = (byte) ((cWork ^ B_XOR) & 0xff);
				bufWork[i] = cWork;
				i++;
			}
		}
		bufWork[i] = B_EOF;
		return bufWork;
	}

	// restore escaped bytes to their original form
	/**
	 * 传改进来的data[offset ~ offsetlength]数据解帧，以0为起点存入bufData,并返回解相错后的字节数组
	 * 作用：在返回时将数据帧整理为有效数据
	 * @param bufData
	 *            从0开始到length -1 为数据， offset 为在bufData中的位置, 以后的数据不能用
	 */
	public static byte[] decode(byte[] bufData, int offset, int length) {
		// decode does not look for SOF or EOF; callers pass only the bytes between them, and a C0
		// or C1 inside the range is copied unchanged.
		if (bufData == null) {
			return null;
		}
		if (offset < 0 || length < 0) {
			return null;
		}
		if (offset >= 0 && length >= 0) {
			if ((offset + length) > bufData.length) {
				return null;
			}
		}
		byte cTemp;
		// Results are written back into bufData from index 0. The write index never passes the
		// read index because each escape pair shrinks to one byte, so unread input is never
		// overwritten, but the caller's buffer is changed.
		int i = 0;
		int iDataEnd = (offset + length);
		for (int iData = offset; iData < iDataEnd; iData++) {
			cTemp = bufData[iData];
			if (cTemp == B_TRANSFER) {
				// Consumes the escaped byte as well, so the pair 7D E0 yields the single byte C0. A
				// marker without its byte in the range cannot be decoded.
				if (iData + 1 >= iDataEnd) {
					return null;
				}
				cTemp = (byte) ((bufData[++iData] ^ B_XOR) & 0xff);
				bufData[i++] = cTemp;
			} else {
				bufData[i++] = cTemp;
			}
		}
		// Only the i decoded bytes are copied out; the tail of bufData still holds old input.
		byte[] bufReturn = new byte[i];
		System.arraycopy(bufData, 0, bufReturn, 0, bufReturn.length);
		return bufReturn;
	}

	// count special bytes that need escaping
	private static int countSpecialBytes(byte[] bufData, int iOffset,
			int iLength) {
		byte cTemp;
		int iTotal = 0;
		for (int iData = iOffset; iData < iLength + iOffset; iData++) {
			cTemp = bufData[iData];
			// Must test the same three bytes as encode, or the buffer encode allocates would not
			// match the bytes it writes.
			if ((cTemp == B_SOF) || (cTemp == B_EOF) || (cTemp == B_TRANSFER)) {
				iTotal++;
			}
		}
		return iTotal;
	}
}
