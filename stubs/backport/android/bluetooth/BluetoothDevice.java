package backport.android.bluetooth;

import android.bluetooth.BluetoothClass;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the backport library's BluetoothDevice (not served by a public registry). Called
 * members only, handing on to Android's own android.bluetooth.BluetoothDevice.
 */
public class BluetoothDevice {

	private final android.bluetooth.BluetoothDevice device;

	BluetoothDevice(android.bluetooth.BluetoothDevice device) {
		this.device = device;
	}

	public String getName() {
		return device.getName();
	}

	public BluetoothClass getBluetoothClass() {
		return device.getBluetoothClass();
	}

	public String getAddress() {
		return device.getAddress();
	}

	public BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return new BluetoothSocket(device.createRfcommSocketToServiceRecord(uuid));
	}
}
