/*
 * Explore row that holds a title and subtitle, with view type 0.
 */
package com.rensafen.mercari.mvvm.explore.row;

import com.rensafen.mercari.util.Strings;

public class StringPairRow extends ExploreRow {

    private String title, subtitle;

    public StringPairRow(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * True only when Strings.isBlank holds for both the title and the subtitle. One non-blank
     * string makes it false.
     */
    public boolean isBothBlank() {
        return Strings.isBlank(title) && Strings.isBlank(subtitle);
    }

    @Override
    public int getType() {
        return 0;
    }
}
