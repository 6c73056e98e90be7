package com.belberen.sdk;

/**
 * The outcome of a transaction exchange: 0 success, 1 HTTP or communication error, 2 exception,
 * 3 no response from the server.
 */
public class TransactionError {

	private final int code;

	private final String message;

	public TransactionError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
