package com.alnolix.mpos.sdk.constants;

/**
 * Result of the address verification of a transaction.
 */
public enum AVSResponse {
    Unknown,
}
