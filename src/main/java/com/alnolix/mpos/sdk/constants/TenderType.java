package com.alnolix.mpos.sdk.constants;

/**
 * A tender the account accepts, listed in its Configuration.
 */
public enum TenderType {
}
