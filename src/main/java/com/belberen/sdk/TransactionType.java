package com.belberen.sdk;

/**
 * The kinds of card transaction. toString() is the value sent in the C and AL tags.
 */
public enum TransactionType {
	SALE, FORCE, RETURN, AUTH_ONLY, VOID
}
