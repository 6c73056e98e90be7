package com.alnolix.mpos.sdk.data;

/**
 * Java Bean naming the currency of an account.
 */
public class Currency {
}
