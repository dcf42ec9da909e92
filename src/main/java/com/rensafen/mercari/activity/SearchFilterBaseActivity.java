/*
 * Base class for filter screens that drill down through levels. It keeps a depth counter that
 * starts at 1 and survives recreation through the saved state, and it sends both back and home
 * presses to the subclass's onBackNavigation. Subclasses change the depth with pushHierarchy and
 * popHierarchy; each changes the counter first and then calls onHierarchyChanged, so the subclass
 * redraws for the new depth.
 */
package com.rensafen.mercari.activity;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 検索条件絞り込み画面共通部
 */
public abstract class SearchFilterBaseActivity extends BaseActivity {

    /**
     * Depth 1 is the top list. The counter is saved and restored as a Serializable under
     * "hierarchy".
     */
    private AtomicInteger hierarchyLevel = new AtomicInteger(1);

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Replaces the counter before subclass onCreate code runs, so subclasses read the
            // restored depth.
            hierarchyLevel = (AtomicInteger) savedInstanceState.getSerializable("hierarchy");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("hierarchy", hierarchyLevel);
    }

    @Override
    public void onBackPressed() {
        onBackNavigation();
    }

    @Override
    protected void onHomeSelected() {
        onBackNavigation();
    }

    public void resetHierarchy() {
        // Sets the depth back to 1 without calling onHierarchyChanged; the caller has to redraw.
        hierarchyLevel = new AtomicInteger(1);
    }

    public void pushHierarchy() {
        hierarchyLevel.incrementAndGet();
        onHierarchyChanged();
    }

    public void popHierarchy() {
        hierarchyLevel.decrementAndGet();
        onHierarchyChanged();
    }

    public int getHierarchy() {
        return hierarchyLevel.get();
    }

    public abstract void onHierarchyChanged();

    public abstract void onBackNavigation();
}
