/*
 * Stand-in for the evdaro framework class com.evdaro.framework.core.exception.asserts.Asserts.
 */
package com.evdaro.framework.core.exception.asserts;

public final class Asserts {

    private Asserts() {
    }

    public static void notEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
