package com.alnolix.mpos.sdk.constants;

/**
 * How the cardholder was verified.
 */
public enum CardVerificationMethod {
    Signature,
    Pin,
    None,
}
