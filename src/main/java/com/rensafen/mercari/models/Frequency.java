/*
 * Defines three search frequency levels, each tied to a view id, with lookups by id or by constant
 * name that fall back to medium when nothing matches.
 */
package com.rensafen.mercari.models;

import rx.Observable;

import uk.mercariapp.mercari.R;

public enum Frequency {
    high(R.id.search_frequency_high),
    medium(R.id.search_frequency_medium),
    low(R.id.search_frequency_low);

    public int resId;

    Frequency(int resId) {
        this.resId = resId;
    }

    /**
     * Scans the three constants in a blocking way, so an unknown id gives medium. The name lookup
     * is case-sensitive, so "High" also gives medium.
     */
    public static Frequency findFrequencyByResId(int resId) {
        return Observable
                .from(values())
                .filter(frequency -> frequency.resId == resId)
                .toBlocking()
                .firstOrDefault(medium);
    }

    public static Frequency findFrequencyByName(String name) {
        return Observable
                .from(values())
                .filter(frequency -> frequency.name().equals(name))
                .toBlocking()
                .firstOrDefault(medium);
    }
}
