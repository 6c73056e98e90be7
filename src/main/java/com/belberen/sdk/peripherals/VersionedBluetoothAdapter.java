package com.belberen.sdk.peripherals;

import android.os.Build;

import java.util.ArrayList;

/**
 * The local Bluetooth adapter, through Android's own classes from Eclair (API 5) on and through
 * the backport library before.
 */
abstract class VersionedBluetoothAdapter {

	static VersionedBluetoothAdapter newInstance() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			return new EclairBluetoothAdapter();
		}
		return new CupcakeBluetoothAdapter();
	}

	public abstract int getState();

	public abstract String getRemoteDeviceName(String btAddress);

	public abstract void cancelDiscovery();

	public abstract boolean isEnabled();

	public abstract void enable();

	/**
	 * @return the addresses of the bonded devices
	 */
	public abstract ArrayList<String> getBondedDeviceNames();
}
