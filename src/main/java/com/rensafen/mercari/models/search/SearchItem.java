/*
 * An id and display name pair that Gson fills from JSON.
 */
package com.rensafen.mercari.models.search;

@SuppressWarnings("unused")
public class SearchItem {
    public String id;
    public String name;
}
