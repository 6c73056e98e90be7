package com.alnolix.mpos.sdk.constants;

/**
 * Format of the unique card identifier. Requests and responses carry it by name().
 */
public enum UCIFormat {
    Unknown,
}
