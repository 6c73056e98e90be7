/*
 * Wraps a backport BluetoothDevice, either looked up by MAC address through the adapter held in
 * DeviceUtils or passed in directly, and opens RFCOMM sockets to it.
 */
package com.belberen.sdk.peripherals;

import android.content.Context;

import backport.android.bluetooth.BluetoothDevice;
import backport.android.bluetooth.BluetoothSocket;

import java.util.UUID;

class CupcakeBluetoothDevice extends VersionedBluetoothDevice {
	
	BluetoothDevice bluetoothDevice;
	
	public CupcakeBluetoothDevice(String macAddress){
		// When no adapter is registered the wrapped device stays null, so getName and
		// getBluetoothClass return empty strings.
		if (DeviceUtils.btAdapter != null){
			this.bluetoothDevice = 
				((CupcakeBluetoothAdapter)DeviceUtils.btAdapter).getRemoteDevice(macAddress);
		}
	}
	
	public CupcakeBluetoothDevice(BluetoothDevice bluetoothDevice){
		this.bluetoothDevice = bluetoothDevice; 
	}

	@Override
	public String getName() {
		String name = "";
		
		if (this.bluetoothDevice != null) {
			name = this.bluetoothDevice.getName();
		}
		
		return name;
	}

	@Override
	public String getBluetoothClass() {
		String bluetoothClass = "";
		
		if (this.bluetoothDevice != null){
			// String concatenation turns the class object into its string form.
			bluetoothClass += bluetoothDevice.getBluetoothClass();
		}
		
		return bluetoothClass;
	}
	
	/**
	 * Returns null when socket creation throws; the context argument is not read.
	 */
	public BluetoothSocket getBluetoothSocket(Context context){
		
		BluetoothSocket btSocket = null;
		
		try{
			//Serial Port Profile UUID
			btSocket = 
			bluetoothDevice.createRfcommSocketToServiceRecord(
				UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			
			
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
		return btSocket;
	}


}
