/*
 * Adapts the backport BluetoothSocket to VersionedBluetoothSocket: it gets the socket from a
 * CupcakeBluetoothDevice at construction and forwards connect, stream access and close to it.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;

import backport.android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * When the device yields no socket, connect throws, close does nothing and both stream getters
 * return null.
 */
class CupcakeBluetoothSocket extends VersionedBluetoothSocket {
	
	BluetoothSocket bluetoothSocket;
	
	public CupcakeBluetoothSocket(Context context, VersionedBluetoothDevice bluetoothDevice){
		// The cast means only a CupcakeBluetoothDevice may be passed; any other
		// VersionedBluetoothDevice subtype throws ClassCastException.
		this.bluetoothSocket = 
			((CupcakeBluetoothDevice)bluetoothDevice).getBluetoothSocket(context);
	}

	@Override
	public void connect() throws IOException {
		if (this.bluetoothSocket == null){
			// Throwing here sends a missing socket through the same IOException path as a failed
			// connect.
			throw new IOException("No socket to connect");
		}
		this.bluetoothSocket.connect();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		if (this.bluetoothSocket != null){
			return this.bluetoothSocket.getInputStream();
		}
		
		return null;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		if (this.bluetoothSocket != null){
			return this.bluetoothSocket.getOutputStream();
		}
		
		return null;
	}

	@Override
	public void close() throws IOException {
		if (this.bluetoothSocket != null){
			this.bluetoothSocket.close();
		}		
	}

}
