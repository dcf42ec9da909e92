package com.rensafen.mercari.util;

/**
 * Null-safe object equality tester.
 */
public class ObjectEquality {
    /**
     * Compares 2 objects, treating two nulls as equal.
     *
     * @param a any object.
     * @param b any object.
     * @return <code>true</code> iff the arguments are equal to each other, <code>false</code> otherwise.
     */
    public static boolean areEqual(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else if (b == null) {
            return false;
        }

        // Only reached when both are non-null. The result then follows a's equals, so argument
        // order matters for asymmetric equals.
        return a.equals(b);
    }
}
