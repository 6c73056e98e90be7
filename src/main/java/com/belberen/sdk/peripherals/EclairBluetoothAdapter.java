/*
 * Wraps the platform's default BluetoothAdapter so DeviceUtils can check and change the radio
 * state, resolve paired devices and list bonded devices through VersionedBluetoothAdapter; each
 * method forwards to the wrapped adapter.
 */
package com.belberen.sdk.peripherals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

class EclairBluetoothAdapter extends VersionedBluetoothAdapter {

	// Get the default adapter
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	public EclairBluetoothAdapter() {
	}

	@Override
	public int getState() { 
		return bluetoothAdapter.getState();
	}
	
	@Override
	public String getRemoteDeviceName(String btAddress) {
		return getRemoteDevice(btAddress).getName();
	}

	/**
	 * Not an override: EclairBluetoothDevice casts the shared DeviceUtils adapter to this class to
	 * reach it.
	 */
	public BluetoothDevice getRemoteDevice(String btAddress) {
		return bluetoothAdapter.getRemoteDevice(btAddress);
	}

	@Override
	public void cancelDiscovery() {
		bluetoothAdapter.cancelDiscovery();
	}

	@Override
	public boolean isEnabled() {
		return bluetoothAdapter.isEnabled();
	}

	@Override
	public void enable() {
		bluetoothAdapter.enable();
	}
	
	/**
	 * Despite the name, the list holds hardware addresses; DeviceUtils.getBondedDeviceNames turns
	 * each one into a masked name, while getBondedDeviceAddresses returns the list unchanged.
	 */
	@Override
	public ArrayList<String> getBondedDeviceNames() {
		ArrayList<String> deviceNames = new ArrayList<String>();
		Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
		Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
		while (iterator.hasNext()) {
			BluetoothDevice d = iterator.next();
			deviceNames.add(d.getAddress());
		}
		return deviceNames;
	}

}
