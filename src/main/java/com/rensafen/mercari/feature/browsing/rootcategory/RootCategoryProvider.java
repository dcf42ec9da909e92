/*
 * Thin accessor returning whatever the injected RootCategoryRepository loads; repository stays
 * null until injected.
 */
package com.rensafen.mercari.feature.browsing.rootcategory;

import java.util.List;

import javax.inject.Inject;

public class RootCategoryProvider {

    @Inject
    RootCategoryRepository repository;

    public List<RootCategory> getCategories() {
        return repository.loadCategories();
    }
}
