package com.alnolix.mpos.sdk.constants;

/**
 * How the card data was entered. Card parcels it by ordinal(), so new constants go at the end.
 */
public enum POSEntryMode {
    Keyed,
    Swipe,
    Chip,
    Contactless,
    Cash,
}
