package com.belberen.sdk;

/**
 * Values of the tags 0, 1 and 2 that carry E2E data embedded inside a private card. No private
 * card data is known to this SDK, so each value is empty.
 */
class CreditCardCommon {

	static String getServerFromTag(int type) {
		return "";
	}

	static String getServerToTag(int type) {
		return "";
	}

	static String getServerMsgTag(int type) {
		return "";
	}
}
