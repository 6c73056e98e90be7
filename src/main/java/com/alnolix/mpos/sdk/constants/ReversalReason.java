package com.alnolix.mpos.sdk.constants;

/**
 * Why a pending transaction was reversed.
 */
public enum ReversalReason {
}
