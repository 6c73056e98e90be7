package com.belberen.sdk.peripherals;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the adapter's state: when the radio goes off, the connected device is disconnected,
 * since its socket is gone.
 */
class BluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
				&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
			DeviceUtils.disconnectPeripheralDevice();
		}
	}

	/**
	 * The receiver keeps no references of its own, so there is nothing to release.
	 */
	void clearAll() {
	}
}
