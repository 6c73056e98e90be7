package com.belberen.sdk;

/**
 * Receives the result of a submitted transaction, on the request's worker thread.
 */
public interface TransactionListener {

	/**
	 * @param response - the host's reply, null when none could be had
	 * @param error - code 0 on success, else what went wrong
	 */
	void transactionCompleted(HostResponse response, TransactionError error);
}
