/*
 * Wraps the default adapter of the backport Bluetooth library behind VersionedBluetoothAdapter and
 * passes each call straight through to it.
 */
package com.belberen.sdk.peripherals;

import backport.android.bluetooth.BluetoothAdapter;
import backport.android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Set;

class CupcakeBluetoothAdapter extends VersionedBluetoothAdapter {
	
	BluetoothAdapter bluetoothAdapter;
	
	public CupcakeBluetoothAdapter() {
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public int getState() {
		return bluetoothAdapter.getState();
	}

	@Override
	public String getRemoteDeviceName(String macAddress) {
		BluetoothDevice bluetoothDevice = this.getRemoteDevice(macAddress);
		return bluetoothDevice.getName();
	}
	
	/**
	 * This is not an override; CupcakeBluetoothDevice reaches it through a cast of
	 * DeviceUtils.btAdapter to resolve a MAC address.
	 */
	public BluetoothDevice getRemoteDevice(String macAddress) {
		return bluetoothAdapter.getRemoteDevice(macAddress);
	}
	
	@Override
	public void cancelDiscovery() {
		bluetoothAdapter.cancelDiscovery();
	}
	
	@Override
	public boolean isEnabled(){
		return bluetoothAdapter.isEnabled();
	}
	
	@Override
	public void enable(){
		bluetoothAdapter.enable();
	}

	@Override
	public ArrayList<String> getBondedDeviceNames() {
		// The list holds each bonded device's address rather than its name, and an adapter with no
		// bonded devices gives an empty list.
		ArrayList<String> bondedDeviceNames = new ArrayList<String>();
		
		Set<BluetoothDevice> versionedDevices = 
			bluetoothAdapter.getBondedDevices();

		for (BluetoothDevice versionedDevice : versionedDevices){
			bondedDeviceNames.add(versionedDevice.getAddress());
		}
		
		return bondedDeviceNames;
		
	}

}
