package com.rensafen.mercari.util;

/**
 * Checks that the specified object reference is not null.
 */
public final class NonNullCheck {
    /**
     * Equivalent of <code>Objects.requireNonNull</code>.
     *
     * @param value reference to check.
     * @return reference itself.
     * @throws NullPointerException if <code>value</code> is null.
     */
    public static <T> T requireNonNull(T value) {
        // The exception carries no message, so only the stack trace identifies the caller.
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
