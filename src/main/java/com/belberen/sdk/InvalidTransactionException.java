package com.belberen.sdk;

/**
 * Thrown when a transaction cannot be sent: the device is not registered or a value is missing
 * or out of its limits.
 */
public class InvalidTransactionException extends Exception {

	public InvalidTransactionException(String message) {
		super(message);
	}
}
