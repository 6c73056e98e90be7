/*
 * Wraps the RFCOMM socket that EclairBluetoothDevice creates and forwards connect, the stream
 * getters and close to it. When that socket is null, connect throws, the stream getters return
 * null and close does nothing.
 */
package com.belberen.sdk.peripherals;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class EclairBluetoothSocket extends VersionedBluetoothSocket {
	BluetoothSocket bluetoothSocket;
	
	/**
	 * The cast means the device passed in must be an EclairBluetoothDevice.
	 */
	public EclairBluetoothSocket(Context context, VersionedBluetoothDevice bluetoothDevice) {
		bluetoothSocket = ((EclairBluetoothDevice)bluetoothDevice).getBluetoothSocket(context);
	}
	
	@Override
	public void connect() throws IOException {
		// With no socket, connect fails, as the device could not create one.
		if (bluetoothSocket == null) {
			throw new IOException("No socket to connect");
		}
		bluetoothSocket.connect();
	}
	
	@Override
	public InputStream getInputStream() throws IOException {
		// Callers get null rather than an exception when there is no socket, so they must check
		// the result.
		if (bluetoothSocket != null) {
		    return bluetoothSocket.getInputStream();
		}
		return null;
	}
	
	@Override
	public OutputStream getOutputStream() throws IOException {
		if (bluetoothSocket != null) {
		    return bluetoothSocket.getOutputStream();
		}
		return null;
	}
	
	@Override
	public void close() throws IOException {
		if (bluetoothSocket != null) {
		    bluetoothSocket.close();
		}
	}
}
