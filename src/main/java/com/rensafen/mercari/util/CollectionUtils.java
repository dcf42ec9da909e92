/*
 * Collection checks that accept null: null counts as empty and contains nothing.
 */
package com.rensafen.mercari.util;

import java.util.Collection;

public final class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean contains(Collection<?> collection, Object target) {
        return collection != null && collection.contains(target);
    }
}
