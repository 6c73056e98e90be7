package com.alnolix.mpos.sdk.utils;

import java.util.Collection;

/**
 * Argument checks of the SDK's public calls. Each failure is an IllegalArgumentException.
 */
public final class InputParameterValidation {

    private InputParameterValidation() {
    }

    /**
     * @param value   the argument to check
     * @param message the exception's message when value is null
     */
    public static void requiresNonNull(Object value, String message) throws IllegalArgumentException {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @param values a collection that was already checked for null
     */
    public static void requiresNonEmpty(Collection<?> values) throws IllegalArgumentException {
        if (values.isEmpty()) {
            throw new IllegalArgumentException("Collection cannot be empty");
        }
    }
}
