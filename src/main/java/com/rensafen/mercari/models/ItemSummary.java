package com.rensafen.mercari.models;

/**
 * Represents product summary.
 */
public class ItemSummary {

    /**
     * Item ID.
     */
    public int id;

    /**
     * Item status.
     */
    public String status;

    /**
     * Image URL.
     */
    public String imageUrl;

    /**
     * Count.
     */
    public int count;

    /**
     * Product name.
     */
    public String name;

}
