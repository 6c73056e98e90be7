package com.belberen.sdk;

/**
 * The CVV indicator sent in the AT tag: whether a CVV code was entered or bypassed.
 * toString() is the value sent.
 */
public enum CVVI {
	WANT_TO_BYPASS("0"),
	VALUE_ENTERED("9");

	private final String code;

	CVVI(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
