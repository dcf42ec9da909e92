/*
 * Sets the package-private loader field of a CategoryViewModel from outside that class.
 */
package com.rensafen.mercari.feature.browsing.category;

public final class CategoryViewModelInjector {
    public static void setLoader(CategoryViewModel instance, CategoryTreeLoader loader) {
        instance.loader = loader;
    }
}
