package com.belberen.sdk;

/**
 * Thrown when registration data is invalid, missing or does not match the data on file.
 */
public class RegistrationException extends Exception {

	public RegistrationException(String message) {
		super(message);
	}
}
