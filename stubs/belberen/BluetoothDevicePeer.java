package belberen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the card SDK's Bluetooth peripherals (printers, card readers and taxi meters;
 * devices): the far end of the RFCOMM socket whose near end the SDK holds. It keeps every byte
 * the SDK writes and sends the bytes it is given, such as a card swipe or a meter frame.
 * As a P25 it speaks that printer's frames, C0 ... C1 with C0, C1 and 7D inside sent as 7D and
 * the byte XOR 20: it answers ENQ (05) with ACK (06), a data frame with 04 when its checksums
 * hold (NAK, 15, when not) and EOT (04) with 03, and sends given data as a card-data frame.
 */
public class BluetoothDevicePeer {

	private final InputStream fromHost;

	private final OutputStream toHost;

	private final boolean p25;

	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private volatile boolean closed = false;

	/**
	 * @param fromHost - what the SDK writes to the socket
	 * @param toHost - what the SDK reads from the socket
	 * @param p25 - true to speak the P25's frames
	 */
	public BluetoothDevicePeer(InputStream fromHost, OutputStream toHost, boolean p25) {
		this.fromHost = fromHost;
		this.toHost = toHost;
		this.p25 = p25;
		Thread reader = new Thread(this::readHost, "BluetoothDevicePeer");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Sends bytes to the SDK as the device would, e.g. the bytes of a swiped card.
	 */
	public synchronized void send(byte[] bytes) throws IOException {
		toHost.write(bytes);
		toHost.flush();
	}

	/**
	 * Sends a P25 card-data frame ('H') carrying the given data, e.g. a track id, its length in
	 * four digits and the track.
	 */
	public void sendCardFrame(String data) throws IOException {
		byte[] bytes = data.getBytes("ISO-8859-1");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write('H');
		body.write('0');
		body.write(String.format("%04d", bytes.length).getBytes("ISO-8859-1"));
		body.write(bytes);
		byte[] checksum = checksum(bytes, 0, bytes.length);
		body.write(checksum[0]);
		body.write(checksum[1]);
		send(frame(body.toByteArray()));
	}

	/**
	 * Waits until the SDK has written at least count bytes, or the timeout has passed.
	 * @return every byte the SDK has written so far
	 */
	public byte[] awaitReceived(int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (received.size() < count && System.currentTimeMillis() < end) {
				received.wait(Math.max(1, end - System.currentTimeMillis()));
			}
			return received.toByteArray();
		}
	}

	public void close() throws IOException {
		closed = true;
		fromHost.close();
	}

	private void readHost() {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		while (!closed) {
			int b;
			try {
				b = fromHost.read();
			} catch (IOException ex) {
				// a pipe reports a finished writer thread as an error; the next writer resumes it
				pause();
				continue;
			}
			if (b == -1) {
				return;
			}
			synchronized (received) {
				received.write(b);
				received.notifyAll();
			}
			if (p25) {
				if (b == 0xC0) {
					frame.reset();
				}
				frame.write(b);
				if (b == 0xC1) {
					answerFrame(unescape(frame.toByteArray()));
				}
			}
		}
	}

	private void answerFrame(byte[] body) {
		if (body.length == 0) {
			return;
		}
		try {
			switch (body[0]) {
			case 0x05:
				send(frame(new byte[] { 0x06 }));
				break;
			case 0x04:
				send(frame(new byte[] { 0x03 }));
				break;
			case 'D':
				send(frame(new byte[] { checksumHolds(body) ? (byte) 0x04 : (byte) 0x15 }));
				break;
			default:
				break;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A data frame's body: type, InC, four length digits, the data, then two checksum bytes.
	 */
	private static boolean checksumHolds(byte[] body) {
		try {
			int length = Integer.parseInt(new String(body, 2, 4, "ISO-8859-1"));
			if (body.length != length + 8) {
				return false;
			}
			byte[] checksum = checksum(body, 6, length);
			return checksum[0] == body[6 + length] && checksum[1] == body[7 + length];
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * The first byte XORs the data bytes at even positions, the second those at odd positions.
	 */
	private static byte[] checksum(byte[] data, int offset, int length) {
		byte[] checksum = new byte[2];
		for (int i = 0; i < length; i++) {
			checksum[i % 2] ^= data[offset + i];
		}
		return checksum;
	}

	private static byte[] frame(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0xC0);
		for (byte b : body) {
			if (b == (byte) 0xC0 || b == (byte) 0xC1 || b == 0x7D) {
				out.write(0x7D);
				out.write(b ^ 0x20);
			} else {
				out.write(b);
			}
		}
		out.write(0xC1);
		return out.toByteArray();
	}

	/**
	 * The body of a received frame, without C0 and C1 and with escaped bytes restored.
	 */
	private static byte[] unescape(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 1; i < frame.length - 1; i++) {
			if (frame[i] == 0x7D && i + 1 < frame.length - 1) {
				out.write(frame[++i] ^ 0x20);
			} else {
				out.write(frame[i]);
			}
		}
		return out.toByteArray();
	}

	private static void pause() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}
}
