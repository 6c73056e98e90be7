package com.alnolix.mpos.sdk.data;

/**
 * Java Bean with the cardholder's details attached to a transaction.
 */
public class CardholderInfo {
}
