/*
 * Binds a timeline banner layout that declares no variables. The root and nine id views are pulled
 * from the inflated tree and handed to the base class, and each rebind only clears the single
 * dirty bit that invalidateAll sets. setVariable and onFieldChange return false for every call, so
 * nothing here writes to a view.
 */
package com.rensafen.mercari.binding;

import uk.mercariapp.mercari.R;

public class TimelineBannerBinding extends TimelineBannerBindingBase {

    private static final android.util.SparseIntArray viewsWithIds = new android.util.SparseIntArray();

    static {
        // Slots 1–9 follow the root at 0, which is why mapBindings is asked for 10 entries; each
        // number must match its cast in the private constructor.
        viewsWithIds.put(R.id.banner_layout,      1);
        viewsWithIds.put(R.id.banner_image,      2);
        viewsWithIds.put(R.id.ripple_view,      3);
        viewsWithIds.put(R.id.close,      4);
        viewsWithIds.put(R.id.other_area,      5);
        viewsWithIds.put(R.id.item_tab_view,      6);
        viewsWithIds.put(R.id.following_items,      7);
        viewsWithIds.put(R.id.curated_items_view,      8);
        viewsWithIds.put(R.id.recommended_items,      9);
    }

    // for dirtyFlag
    private              long                                  dirtyFlags   = -1;

    private static final android.databinding.ViewDataBinding.IncludedLayouts        includes     = null;

    // rootView
    private final        android.widget.LinearLayout           rootLayout;

    public TimelineBannerBinding(android.databinding.DataBindingComponent component, android.view.View view) {
        this(component, view, mapBindings(component, view, 10, includes, viewsWithIds));
    }

    /**
     * Slot 2 becomes bannerImage, 1 bannerLayout, 4 closeButton, 8 curatedItemsView, 7
     * followingItems, 6 itemTabView, 5 otherArea, 9 recommendedItems and 3 rippleView; the 0 means
     * no observable fields are tracked.
     */
    private TimelineBannerBinding(android.databinding.DataBindingComponent component, android.view.View view, Object[] bindings) {
        super(component, view, 0, (com.rensafen.mercari.ui.BannerImageView) bindings[2],(android.widget.RelativeLayout) bindings[1],(android.widget.ImageView) bindings[4],(com.rensafen.mercari.mvvm.timeline.views.CuratedItemView) bindings[8],(com.rensafen.mercari.mvvm.timeline.views.FollowingItemView) bindings[7],(com.rensafen.mercari.mvvm.timeline.views.SavedAndViewedTabView) bindings[6],(android.widget.LinearLayout) bindings[5],(com.rensafen.mercari.mvvm.timeline.views.RecommendedItemView) bindings[9],(android.widget.ImageView) bindings[3]);
        this.rootLayout =  (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        // invalidate all
        invalidateAll();
    }

    // すべてのdirtyフラグを立て、requestRebind()でViewの再バインドを要求する。
    @Override
    public void invalidateAll() {
        // Bit 0x1 is the only flag; the next executeBindings clears it.
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returns true only between invalidateAll and the next executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }


    /**
     * No variable id matches, so every call returns false.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    // バインドする変数がないため、dirtyフラグをクリアするだけ。
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }
}
