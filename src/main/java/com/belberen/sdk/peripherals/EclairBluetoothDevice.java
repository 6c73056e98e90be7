/*
 * Resolves a Bluetooth address to a platform device through the shared DeviceUtils adapter and
 * exposes its name, its class and an RFCOMM socket.
 */
package com.belberen.sdk.peripherals;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.lang.reflect.Method;

class EclairBluetoothDevice extends VersionedBluetoothDevice {
	BluetoothDevice bluetoothDevice;
	
	public EclairBluetoothDevice(String btAddress) {
		// If initBluetooth has not run, the device stays null and getName and getBluetoothClass
		// return empty strings.
		if (DeviceUtils.btAdapter != null) {
			bluetoothDevice = ((EclairBluetoothAdapter)DeviceUtils.btAdapter).getRemoteDevice(btAddress);
		}		
	}		
	
	@Override
	public String getName() {
		if (bluetoothDevice != null) {
			return bluetoothDevice.getName();
		}
		return "";
	}
	
	@Override
	public String getBluetoothClass() {
		if (bluetoothDevice != null) {
			return bluetoothDevice.getBluetoothClass() + "";
		}
		return "";
	}
	
	public BluetoothSocket getBluetoothSocket(Context context) {
		try {
			// Gets the socket by reflection on RFCOMM channel 1; any failure returns null.
			Method m = bluetoothDevice.getClass().getMethod("createRfcommSocket", int.class);
			return (BluetoothSocket) m.invoke(bluetoothDevice, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
