package com.belberen.sdk.peripherals;

/**
 * Thrown when a peripheral device call needs a device that is not connected, or one is already
 * connected.
 */
public class DeviceException extends Exception {

	public DeviceException(String message) {
		super(message);
	}
}
