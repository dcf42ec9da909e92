package com.rensafen.mercari.feature.homescreen.model;

import com.rensafen.mercari.util.GsonUtils;

import org.json.JSONObject;

/**
 * Sub-class of {@link Item} that uses the highlighted item view type
 */
public class FeaturedItem extends Item {

    public boolean highlighted = true;

    /**
     * Parses the same item JSON as Item.fromJson. The subclass reports view type 7 and has
     * highlighted set to true.
     */
    public static FeaturedItem parseHighlighted(JSONObject json) {
        return GsonUtils.fromJson(json.toString(), FeaturedItem.class);
    }

    @Override
    public int getViewType() {
        return 7;
    }
}
