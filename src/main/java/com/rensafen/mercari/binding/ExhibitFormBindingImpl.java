/*
 * Connects the item listing layout to two Boolean variables, isEdit and isDraft, and to nine
 * nested item bindings. The setters and onFieldChange only record bits in mDirtyFlags and ask for
 * a rebind. executeBindings later takes and clears those bits under the lock, derives button texts
 * and visibilities from the two flags, and writes only the views whose bits are set. It then
 * rebinds all nine nested bindings. invalidateAll and hasPendingBindings reach both this binding
 * and every child, so a full refresh or a pending check covers the whole form.
 */
package com.rensafen.mercari.binding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

/**
 * Binds the listing form. Two boolean properties drive button visibility and two strings, and nine
 * included item layouts are rebound on every pass. Bits 0x1 to 0x100 track the nine includes,
 * 0x200 tracks isEdit, 0x400 tracks isDraft and 0x800 marks a full invalidation.
 * Higher bits exist only inside executeBindings.
 */
public class ExhibitFormBindingImpl extends ExhibitFormBinding {

	/**
	 * Shared by every instance and handed to mapBindings, which uses it to create the nested
	 * bindings in their array slots.
	 */
	private static final IncludedLayouts includedLayouts;
    static {
        // 53 must cover the highest index used, which is 52 for save_draft_link, and must equal the
        // count passed to mapBindings.
        includedLayouts = new IncludedLayouts(53);
        // The first argument is the slot of the parent view. Here slots 17 to 21 sit inside the
        // view at slot 4 and slots 13 to 16 inside the view at slot 3, all inflated from
        // parts_exhibit_item, giving the nine nested bindings.
        includedLayouts.setIncludes(4,
		                  new String[] {"parts_exhibit_item", "parts_exhibit_item", "parts_exhibit_item", "parts_exhibit_item", "parts_exhibit_item"},
		                  new int[] {17, 18, 19, 20, 21},
		                  new int[] {R.layout.parts_exhibit_item, R.layout.parts_exhibit_item, R.layout.parts_exhibit_item,
		                             R.layout.parts_exhibit_item, R.layout.parts_exhibit_item});
        // These nine slots must not collide with any slot in viewIdMap, or two views would claim
        // the same array entry.
        includedLayouts.setIncludes(3,
		                  new String[] {"parts_exhibit_item", "parts_exhibit_item", "parts_exhibit_item", "parts_exhibit_item"},
		                  new int[] {13, 14, 15, 16},
		                  new int[] {R.layout.parts_exhibit_item, R.layout.parts_exhibit_item, R.layout.parts_exhibit_item,
		                             R.layout.parts_exhibit_item});
    }
	/**
	 * Maps view ids to array slots for views located by id; it fills slots 10 to 12 and 22 to 52,
	 * leaving 0 to 9 and the include slots 13 to 21 to be filled otherwise.
	 */
	private static final SparseIntArray viewIdMap;
    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.toolbar_actionbar, 10);
        viewIdMap.put(R.id.ship_listing_layout, 11);
        viewIdMap.put(R.id.priceTooltip, 12);
        // The numbering jumps from 12 to 22 because slots 13 to 21 belong to the included item
        // layouts.
        viewIdMap.put(R.id.scroll_view, 22);
        viewIdMap.put(R.id.shipping_cost_link, 23);
        viewIdMap.put(R.id.exhibit_photo_view, 24);
        viewIdMap.put(R.id.item_name_et_layout, 25);
        viewIdMap.put(R.id.item_name_et, 26);
        viewIdMap.put(R.id.description_et_layout, 27);
        viewIdMap.put(R.id.description_et, 28);
        viewIdMap.put(R.id.shipping_header, 29);
        viewIdMap.put(R.id.shipping_text, 30);
        viewIdMap.put(R.id.delivery_guide, 31);
        viewIdMap.put(R.id.price_header, 32);
        viewIdMap.put(R.id.about_sell, 33);
        viewIdMap.put(R.id.price_text_layout, 34);
        viewIdMap.put(R.id.price_text, 35);
        viewIdMap.put(R.id.suggest_price_view, 36);
        viewIdMap.put(R.id.exhibit_fee_help, 37);
        viewIdMap.put(R.id.exhibit_sales_fee_group, 38);
        viewIdMap.put(R.id.shipping_layout, 39);
        viewIdMap.put(R.id.shipping_content, 40);
        viewIdMap.put(R.id.shipping_value, 41);
        viewIdMap.put(R.id.fee_message_text_root, 42);
        viewIdMap.put(R.id.fee_message_tv, 43);
        viewIdMap.put(R.id.extra_fee_message, 44);
        viewIdMap.put(R.id.current_fee_tv, 45);
        viewIdMap.put(R.id.sales_profits_tv, 46);
        viewIdMap.put(R.id.current_profits_tv, 47);
        viewIdMap.put(R.id.offer_guide, 48);
        viewIdMap.put(R.id.offer_turn_switch, 49);
        viewIdMap.put(R.id.taboo_tv, 50);
        viewIdMap.put(R.id.exhibit_button, 51);
        viewIdMap.put(R.id.save_draft_link, 52);
    }
	// dirty flag
    private long mDirtyFlags = -1L;
	// views
    private final LinearLayout includedLayout0;
    /**
     * Slots 0 to 4 are kept as private fields. Of these, only includedTitle is written in
     * executeBindings; the others only have their tags cleared in the constructor.
     */
    private final LinearLayout includedLayout1;
    private final TextView includedTitle;
    /**
     * includedLayout3 and includedLayout4 are the parent views of the included items at slots 13
     * to 16 and 17 to 21.
     */
    private final LinearLayout includedLayout3;
    private final LinearLayout includedLayout4;
	
	/**
	 * mapBindings walks the view tree and returns a 53-slot array indexed as in includedLayouts
	 * and viewIdMap.
	 */
	public ExhibitFormBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Chains to the private constructor so the mapped array exists before the super call reads
        // its entries.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 53, includedLayouts, viewIdMap));
    }
	
    private ExhibitFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 9 as the local field count, one per nested binding, matching the localFieldId
        // cases 0 to 8 in onFieldChange. Each other argument is a slot cast to the type the base
        // class declares, so a view of another type in a slot throws ClassCastException here.
        super(bindingComponent, root,
        	9,
            (android.widget.ImageView) bindings[33],
            (android.widget.TextView) bindings[45],
            (android.widget.TextView) bindings[47],
            (android.widget.Button) bindings[8],
            (android.widget.ImageView) bindings[31],
            (android.support.design.widget.TextInputEditText) bindings[28],
            (android.support.design.widget.TextInputLayout) bindings[27],
            (android.widget.Button) bindings[51],
            (android.widget.ImageView) bindings[37],
            (com.rensafen.mercari.ui.dynamicgridview.ExhibitPhotoView) bindings[24],
            (android.widget.LinearLayout) bindings[38],
            (android.widget.TextView) bindings[44],
            (android.widget.LinearLayout) bindings[42],
            (android.widget.TextView) bindings[43],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[15],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[13],
            (android.support.design.widget.TextInputEditText) bindings[26],
            (android.support.design.widget.TextInputLayout) bindings[25],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[14],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[16],
            (android.widget.TextView) bindings[48],
            (android.support.v7.widget.SwitchCompat) bindings[49],
            (android.widget.Button) bindings[5],
            (android.widget.TextView) bindings[32],
            (android.support.design.widget.TextInputEditText) bindings[35],
            (android.support.design.widget.TextInputLayout) bindings[34],
            (android.view.View) bindings[12],
            (android.widget.FrameLayout) bindings[9],
            (android.widget.TextView) bindings[46],
            (android.widget.Button) bindings[6],
            (android.widget.TextView) bindings[52],
            (android.support.v4.widget.NestedScrollView) bindings[22],
            (android.view.View) bindings[11],
            (android.widget.TextView) bindings[40],
            (android.widget.TextView) bindings[23],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[21],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[17],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[20],
            (android.widget.RelativeLayout) bindings[29],
            (android.widget.LinearLayout) bindings[39],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[19],
            (com.rensafen.mercari.binding.IncludedLayoutBinding) bindings[18],
            (android.widget.TextView) bindings[30],
            (android.widget.TextView) bindings[41],
            (android.widget.Button) bindings[7],
            (com.rensafen.mercari.ui.SuggestPriceView) bindings[36],
            (android.widget.TextView) bindings[50],
            (android.view.View) bindings[10]
        );
        // Tags on the mapped views in slots 0 to 9 are cleared after mapping, before the root
        // receives its own binding tag.
        this.deleteButton.setTag(null);
        this.includedLayout0 = (android.widget.LinearLayout) bindings[0];
        this.includedLayout0.setTag(null);
        this.includedLayout1 = (android.widget.LinearLayout) bindings[1];
        this.includedLayout1.setTag(null);
        this.includedTitle = (android.widget.TextView) bindings[2];
        this.includedTitle.setTag(null);
        this.includedLayout3 = (android.widget.LinearLayout) bindings[3];
        this.includedLayout3.setTag(null);
        this.includedLayout4 = (android.widget.LinearLayout) bindings[4];
        this.includedLayout4.setTag(null);
        this.postageInfoButton.setTag(null);
        this.progressContainer.setTag(null);
        this.saveDraftButton.setTag(null);
        this.stopButton.setTag(null);
        // invalidateAll comes last so every field is assigned before the first pass is requested.
        setRootTag(root);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x800 instead of ORing it, which drops any pending include bits; the
                // children are invalidated directly below, so they still rebind.
                mDirtyFlags = 0x800L;
        }
        categoryBinding.invalidateAll();
        sizeBinding.invalidateAll();
        brandBinding.invalidateAll();
        conditionBinding.invalidateAll();
        shippingFeeBinding.invalidateAll();
        shippingPayerBinding.invalidateAll();
        shippingMethodBinding.invalidateAll();
        shippingFromAreaBinding.invalidateAll();
        shippingDurationBinding.invalidateAll();
        // One rebind request covers this binding and, through executeBindingsOn, all nine
        // children.
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        // This binding's own bits are checked under the lock first, then each child in turn,
        // returning at the first one with work pending.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (categoryBinding.hasPendingBindings()) {
            return true;
        }
        if (sizeBinding.hasPendingBindings()) {
            return true;
        }
        if (brandBinding.hasPendingBindings()) {
            return true;
        }
        if (conditionBinding.hasPendingBindings()) {
            return true;
        }
        if (shippingFeeBinding.hasPendingBindings()) {
            return true;
        }
        if (shippingPayerBinding.hasPendingBindings()) {
            return true;
        }
        if (shippingMethodBinding.hasPendingBindings()) {
            return true;
        }
        if (shippingFromAreaBinding.hasPendingBindings()) {
            return true;
        }
        if (shippingDurationBinding.hasPendingBindings()) {
            return true;
        }
        // Reached only when no bit is set here and none of the nine children has pending bindings.
        return false;
    }

    @Override
    public void setIsEdit(Boolean IsEdit) {
        // null is accepted and is read as false by executeBindings.
        this.isEdit = IsEdit;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        // Property id 24 is the same id that setVariable routes to this setter.
        notifyPropertyChanged(24);
        // requestRebind schedules executeBindings instead of running it at once, so several setter
        // calls can be handled by one pass.
        super.requestRebind();
    }
    /**
     * Follows the same pattern as setIsEdit, using bit 0x400 and property id 16.
     */
    @Override
    public void setIsDraft(Boolean IsDraft) {
        this.isDraft = IsDraft;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    
	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Routes the generic setter by property id: 24 goes to isEdit and 16 to isDraft. The value
		// is cast to Boolean, so another type throws ClassCastException. Any other id returns
		// false, meaning this binding has no such variable.
		switch (variableId) {
			case 24:
				setIsEdit((Boolean) variable);
				return true;
			case 16:
				setIsDraft((Boolean) variable);
				return true;
		}
		return false;
	}

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId 0 to 8 are the nine local fields counted in the constructor. Each handler
        // turns field 0 of its child into bit 1 shifted left by the id; for example, localFieldId
        // 5 gives 0x20. Returning true makes the base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onPart0Changed((IncludedLayoutBinding) object, fieldId);
            case 1 :
                return onPart1Changed((IncludedLayoutBinding) object, fieldId);
            case 2 :
                return onPart2Changed((IncludedLayoutBinding) object, fieldId);
            case 3 :
                return onPart3Changed((IncludedLayoutBinding) object, fieldId);
            case 4 :
                return onPart4Changed((IncludedLayoutBinding) object, fieldId);
            case 5 :
                return onPart5Changed((IncludedLayoutBinding) object, fieldId);
            case 6 :
                return onPart6Changed((IncludedLayoutBinding) object, fieldId);
            case 7 :
                return onPart7Changed((IncludedLayoutBinding) object, fieldId);
            case 8 :
                return onPart8Changed((IncludedLayoutBinding) object, fieldId);
        }
        // Unknown local field ids are ignored and report no change.
        return false;
    }
    /**
     * Only fieldId 0, which data binding uses for a change to all properties, marks the child
     * dirty; any other field id returns false and requests nothing.
     */
    private boolean onPart0Changed(IncludedLayoutBinding part0, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPart1Changed(IncludedLayoutBinding part1, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPart2Changed(IncludedLayoutBinding part2, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPart3Changed(IncludedLayoutBinding part3, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPart4Changed(IncludedLayoutBinding part4, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPart5Changed(IncludedLayoutBinding part5, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPart6Changed(IncludedLayoutBinding part6, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onPart7Changed(IncludedLayoutBinding part7, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Bits 0x1 to 0x100 set by these handlers are never tested in executeBindings, which runs all
     * nine children on every pass. What they do is keep hasPendingBindings true until that pass
     * clears them.
     */
    private boolean onPart8Changed(IncludedLayoutBinding part8, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x100L;
                }
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void executeBindings() {
        // Worked case, the first pass after construction with both variables null: dirty is 0x800
        // and both flags unbox to false. deleteButton gets the exhibit_draft_delete text and GONE,
        // includedTitle gets the required title, stopButton is GONE, saveDraftButton is VISIBLE
        // and postageInfoButton is GONE.
        long dirtyFlags = 0;
        // Taking and zeroing the bits in one locked step means a setter called during the pass
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both fields are read once, so the whole pass works from one pair of values even if a
        // setter runs meanwhile.
        java.lang.Boolean isEdit = this.isEdit;
        java.lang.Boolean isDraft = this.isDraft;
        java.lang.String draftButtonText = null;
        // visibleValue stays 0, which is View.VISIBLE; it is the value the draft visibility takes
        // when shown.
        int visibleValue = 0;
        boolean showNegotiableUnwrap;
        boolean hideNegotiable;
        java.lang.String includedTitleText;
        int submitButtonVisibility;

        // 0xe00 / 0xa00: the isEdit flag (0x200) changed or everything is invalidated (0x800)
        if ((dirtyFlags & 0xe00L) != 0) {
            // 0xe00 also includes 0x400 because the draft and preview visibility depend on
            // isDraft too. safeUnbox turns a null Boolean into false.
            showNegotiableUnwrap = ViewDataBinding.safeUnbox(isEdit);
            if ((dirtyFlags & 0xa00L) != 0) {
                if (showNegotiableUnwrap) {
                    // Bits from 0x1000 upward record which branch was taken. Only 0x80000 and
                    // 0x400000, both set when isEdit is false, are read again at the
                    // 0x480000 check.
                    dirtyFlags = dirtyFlags | 0x2000L | 0x20000L | 0x8000000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x1000L | 0x10000L | 0x4000000L;
                }
            }
            if ((dirtyFlags & 0xe00L) != 0) {
                if (showNegotiableUnwrap) {
                    dirtyFlags |= 0x800000L;
                } else {
                    dirtyFlags |= 0x400000L;
                }
            }
            // hideNegotiable is the inverse of the unboxed isEdit, so a null isEdit makes it true.
            hideNegotiable = !showNegotiableUnwrap;
            if ((dirtyFlags & 0xe00L) != 0) {
                if (hideNegotiable) {
                    dirtyFlags |= 0x80000L;
                } else {
                    dirtyFlags |= 0x40000L;
                }
            }
            // The texts and the submit visibility are computed only when isEdit changed or
            // a full invalidation is pending. A change to isDraft alone leaves them
            // unset, and they are not applied.
            if ((dirtyFlags & 0xa00L) != 0) {
                Resources draftButtonTextResourcesObject;
                int draftButtonTextId;
                // Both branches read deleteButton's resources and differ only in the string id:
                // exhibit_delete_button when isEdit is true, exhibit_draft_delete otherwise.
                if (showNegotiableUnwrap) {
                    draftButtonTextResourcesObject = deleteButton.getResources();
                    draftButtonTextId = R.string.exhibit_delete_button;
                } else {
                    draftButtonTextResourcesObject = deleteButton.getResources();
                    draftButtonTextId = R.string.exhibit_draft_delete;
                }
                draftButtonText = draftButtonTextResourcesObject.getString(draftButtonTextId);
                Resources includedTitleTextResourcesObject;
                int includedTitleTextId;
                // Likewise the title uses the optional string when isEdit is true and the required
                // string otherwise.
                if (showNegotiableUnwrap) {
                    includedTitleTextResourcesObject = includedTitle.getResources();
                    includedTitleTextId = R.string.ExhibitActivity_item_description_title_optional;
                } else {
                    includedTitleTextResourcesObject = includedTitle.getResources();
                    includedTitleTextId = R.string.ExhibitActivity_item_description_title_required;
                }
                includedTitleText = includedTitleTextResourcesObject.getString(includedTitleTextId);
                // The submit button shows only when isEdit is true; null counts as false.
                if (!showNegotiableUnwrap) {
                    submitButtonVisibility = android.view.View.GONE;
                } else {
                    submitButtonVisibility = android.view.View.VISIBLE;
                }
            } else {
                includedTitleText = null;
                submitButtonVisibility = 0;
            }
        } else {
            // With neither flag dirty, every value here is a placeholder. None of the guarded view
            // writes below runs, and only the nested bindings are executed.
            includedTitleText = null;
            showNegotiableUnwrap = false;
            hideNegotiable = false;
            submitButtonVisibility = 0;
        }

        // 0xc00: the isDraft flag (0x400) changed or everything is invalidated
        long suggestPriceDirtyFlags = dirtyFlags & 0xc00L;
        boolean showSuggestPriceUnwrap;
        int nextButtonVisibility;
        if (suggestPriceDirtyFlags != 0) {
            showSuggestPriceUnwrap = ViewDataBinding.safeUnbox(isDraft);
            // This repeats the enclosing test, so it always passes; it only records branch bit
            // 0x2000000 or 0x1000000.
            if (suggestPriceDirtyFlags != 0) {
                if (showSuggestPriceUnwrap) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            // isDraft alone decides postageInfoButton: true gives VISIBLE, while false or null
            // gives GONE.
            nextButtonVisibility = showSuggestPriceUnwrap ? android.view.View.VISIBLE : android.view.View.GONE;
        } else {
            // 0 is View.VISIBLE, but it is never applied here, because the 0xc00 check below fails
            // too.
            nextButtonVisibility = 0;
            showSuggestPriceUnwrap = false;
        }

        // isDraft is re-read because the 0xc00 block is skipped when only isEdit
        // changed, which leaves showSuggestPriceUnwrap false.
        boolean previewButtonShown;
        // 0x480000 is set only when isEdit is false. So the preview button can show only
        // then, and only when isDraft is also false.
        if ((dirtyFlags & 0x480000L) != 0) {
            showSuggestPriceUnwrap = ViewDataBinding.safeUnbox(isDraft);
            if ((dirtyFlags & 0xc00L) != 0) {
                if (showSuggestPriceUnwrap) {
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x1000000L;
                }
            }
            // 0x80000 is set in the same case as 0x400000, so with isEdit false the preview is
            // shown exactly when isDraft is false or null.
            if ((dirtyFlags & 0x80000L) != 0) {
                previewButtonShown = !showSuggestPriceUnwrap;
            } else {
                previewButtonShown = false;
            }
        } else {
            previewButtonShown = false;
        }

        // Preview shows only if both flags are false; draft shows if either flag is true. For
        // example, both false gives preview VISIBLE and draft GONE. isEdit true gives
        // preview GONE and draft VISIBLE whatever isDraft is.
        long negotiableDirtyFlags = dirtyFlags & 0xe00L;
        int previewButtonVisibility;
        int draftButtonVisibility;
        if (negotiableDirtyFlags != 0) {
            // When isEdit is true, any preview result from above is discarded.
            if (!hideNegotiable) {
                previewButtonShown = false;
            }
            // Forcing this to true makes the draft button visible whenever isEdit is true.
            if (showNegotiableUnwrap) {
                showSuggestPriceUnwrap = true;
            }
            if (negotiableDirtyFlags != 0) {
                if (previewButtonShown) {
                    dirtyFlags |= 0x8000L;
                } else {
                    dirtyFlags |= 0x4000L;
                }
            }
            if ((dirtyFlags & 0xe00L) != 0) {
                if (showSuggestPriceUnwrap) {
                    dirtyFlags |= 0x200000L;
                } else {
                    dirtyFlags |= 0x100000L;
                }
            }
            previewButtonVisibility = previewButtonShown ? android.view.View.VISIBLE : android.view.View.GONE;
            draftButtonVisibility = !showSuggestPriceUnwrap ? android.view.View.GONE : visibleValue;
        } else {
            // Placeholders only; the 0xe00 check that would apply them fails as well.
            draftButtonVisibility = 0;
            previewButtonVisibility = 0;
        }

        // These are written only under 0xa00 because their values are computed only there. Writing
        // them on an isDraft-only pass would set null texts and the placeholder visibility.
        if ((dirtyFlags & 0xa00L) != 0) {
            TextViewBindingAdapter.setText(this.deleteButton, draftButtonText);
            TextViewBindingAdapter.setText(this.includedTitle, includedTitleText);
            this.stopButton.setVisibility(submitButtonVisibility);
        }
        // deleteButton gets the draft visibility and saveDraftButton the preview visibility.
        // Worked case, isDraft changes to true while isEdit stays false: dirty is 0x400, preview
        // is false and draft is true. deleteButton becomes VISIBLE and saveDraftButton GONE, while
        // the texts are left as they were.
        if ((dirtyFlags & 0xe00L) != 0) {
            this.deleteButton.setVisibility(draftButtonVisibility);
            this.saveDraftButton.setVisibility(previewButtonVisibility);
        }
        if ((dirtyFlags & 0xc00L) != 0) {
            this.postageInfoButton.setVisibility(nextButtonVisibility);
        }
        // Each child is executed on every pass, after this binding's own views are set, whatever
        // bits were pending.
        executeBindingsOn(this.categoryBinding);
        executeBindingsOn(this.sizeBinding);
        executeBindingsOn(this.brandBinding);
        executeBindingsOn(this.conditionBinding);
        executeBindingsOn(this.shippingFeeBinding);
        executeBindingsOn(this.shippingPayerBinding);
        executeBindingsOn(this.shippingMethodBinding);
        executeBindingsOn(this.shippingFromAreaBinding);
        executeBindingsOn(this.shippingDurationBinding);
    }
}
