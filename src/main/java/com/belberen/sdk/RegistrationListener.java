package com.belberen.sdk;

/**
 * Receives the result of a registration or unregistration request, on the request's worker
 * thread.
 */
public interface RegistrationListener {

	/**
	 * @param responseText - the server's text, "" when no reply arrived
	 * @param success - true only when the server accepted the request
	 */
	void registrationCompleted(String responseText, boolean success);
}
