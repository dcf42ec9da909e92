package com.rensafen.mercari.mvvm.explore.row;

/**
 * Base type of the rows shown in the explore list.
 */
public abstract class ExploreRow {

    /**
     * Each row subclass returns its own constant, and the values 0 to 7 are all taken.
     */
    public abstract int getType();
}
