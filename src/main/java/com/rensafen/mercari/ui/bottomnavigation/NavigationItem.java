package com.rensafen.mercari.ui.bottomnavigation;

/**
 * Immutable entry of the bottom navigation. The label is also the lookup key for selectItemByTag
 * and setBadgeVisible, so every item with a matching label is affected.
 */
public class NavigationItem {

    final int iconResId;
    final String label;
    final int id;
    final boolean tinted;


    public NavigationItem(int id, int iconResId, String label, boolean tinted) {
        this.id = id;
        this.iconResId = iconResId;
        this.label = label;
        this.tinted = tinted;
    }

    /**
     * @return icon resource id.
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * @return the label of the navigation item, used to look the item up by tag.
     */
    public String getLabel() {
        return label;
    }

    /**
     * if TRUE, apply tint to this element.
     * @return tinted
     */
    public boolean isTinted() {
        return tinted;
    }
}
