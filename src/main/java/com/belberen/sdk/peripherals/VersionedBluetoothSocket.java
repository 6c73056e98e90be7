/*
 * Wraps an RFCOMM socket. The concrete class is picked by Android version, as for the adapter and
 * device wrappers.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An RFCOMM socket to a remote device, chosen as VersionedBluetoothAdapter chooses the adapter.
 */
abstract class VersionedBluetoothSocket {

	/**
	 * API 5 (Eclair) and later get the platform socket. Earlier versions get the backport socket.
	 */
	static VersionedBluetoothSocket newInstance(Context context, VersionedBluetoothDevice device) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			return new EclairBluetoothSocket(context, device);
		}
		return new CupcakeBluetoothSocket(context, device);
	}

	/**
	 * The stream getters are meant for use after connect() succeeds.
	 */
	public abstract void connect() throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void close() throws IOException;
}
