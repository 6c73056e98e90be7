package com.alnolix.mpos.sdk.constants;

/**
 * Setting of an account option in its Configuration.
 */
public enum ConfigOptions {
}
