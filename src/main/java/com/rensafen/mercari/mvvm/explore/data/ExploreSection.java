/*
 * Holds one explore section that Moshi parses from the JSON keys title, subtitle and items, and
 * exposes them through getters only.
 */
package com.rensafen.mercari.mvvm.explore.data;

import com.rensafen.mercari.models.Item;
import com.squareup.moshi.Json;

import java.util.List;

public class ExploreSection {

    @Json(name = "title")
    private String title;

    @Json(name = "subtitle")
    private String subtitle;

    @Json(name = "items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
