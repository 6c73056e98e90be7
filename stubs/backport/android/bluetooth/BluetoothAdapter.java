package backport.android.bluetooth;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the backport library's BluetoothAdapter (Bluetooth for Android before 2.0; not
 * served by a public registry). Called members only, handing on to Android's own
 * android.bluetooth.BluetoothAdapter.
 */
public class BluetoothAdapter {

	private final android.bluetooth.BluetoothAdapter adapter;

	private BluetoothAdapter(android.bluetooth.BluetoothAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * @return the default adapter, or null on hardware without Bluetooth
	 */
	public static BluetoothAdapter getDefaultAdapter() {
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		return adapter == null ? null : new BluetoothAdapter(adapter);
	}

	public int getState() {
		return adapter.getState();
	}

	public BluetoothDevice getRemoteDevice(String address) {
		return new BluetoothDevice(adapter.getRemoteDevice(address));
	}

	public boolean cancelDiscovery() {
		return adapter.cancelDiscovery();
	}

	public boolean enable() {
		return adapter.enable();
	}

	public boolean isEnabled() {
		return adapter.isEnabled();
	}

	public Set<BluetoothDevice> getBondedDevices() {
		Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		for (android.bluetooth.BluetoothDevice device : adapter.getBondedDevices()) {
			devices.add(new BluetoothDevice(device));
		}
		return devices;
	}
}
