package com.belberen.sdk.peripherals;

import android.os.Build;

/**
 * A remote Bluetooth device, chosen as VersionedBluetoothAdapter chooses the adapter.
 */
abstract class VersionedBluetoothDevice {

	static VersionedBluetoothDevice newInstance(String btAddress) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			return new EclairBluetoothDevice(btAddress);
		}
		return new CupcakeBluetoothDevice(btAddress);
	}

	public abstract String getName();

	public abstract String getBluetoothClass();
}
