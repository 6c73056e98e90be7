package backport.android.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the backport library's BluetoothSocket (not served by a public registry). Called
 * members only, handing on to Android's own android.bluetooth.BluetoothSocket.
 */
public class BluetoothSocket {

	private final android.bluetooth.BluetoothSocket socket;

	BluetoothSocket(android.bluetooth.BluetoothSocket socket) {
		this.socket = socket;
	}

	public void connect() throws IOException {
		socket.connect();
	}

	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void close() throws IOException {
		socket.close();
	}
}
