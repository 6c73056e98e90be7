package com.belberen.sdk;

/**
 * Called on the worker thread when an HTTP exchange with the server has ended.
 */
interface HttpSessionListener {

	/**
	 * @param httpResponse - the body read, possibly partial or empty
	 * @param state - 0 on success, 1 for an HTTP or connection error, 2 for any other exception
	 */
	void httpSessionCompleted(String httpResponse, int state);
}
