/*
 * Maps an inflated buyer guarantee view tree onto the text and layout views passed to the
 * superclass constructor, and tracks one dirty flag that says whether a rebind is pending. No
 * variable or observed field is bound, so a rebind only clears that flag.
 */
package com.rensafen.mercari.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.mercariapp.mercari.R;

/**
 * Binds inc_buyer_guarantee_variant_b: a LinearLayout holding the primary text (1), the content layout (2), the secondary (3) and tertiary (4) texts and the link (5).
 */
public class IncBuyerGuaranteeVariantBBinding extends ContentRowBaseBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Maps each child view id to its slot in the bindings array, leaving slot 0 for the root.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();

	static {
		sViewsWithIds.put(R.id.primary_text, 1);
		sViewsWithIds.put(R.id.content_layout, 2);
		sViewsWithIds.put(R.id.secondary_text, 3);
		sViewsWithIds.put(R.id.tertiary_text, 4);
		sViewsWithIds.put(R.id.link_button, 5);
	}
	// views
	private final LinearLayout rootLayout;

	private long mDirtyFlags = -1L;

	public IncBuyerGuaranteeVariantBBinding(DataBindingComponent bindingComponent, View root) {
		// The array size 6 is the root at slot 0 plus the five ids mapped above in slots 1 to 5.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
	}

	private IncBuyerGuaranteeVariantBBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Zero local fields are declared, matching onFieldChange, which observes nothing.
		super(bindingComponent, root, 0, (TextView) bindings[1], (LinearLayout) bindings[2], (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[5]);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		// The root's own tag is cleared first, then setRootTag stores this binding on the root
		// view.
		setRootTag(root);
		// Moves the flag from its starting -1 to 1 and schedules the first rebind.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// Any nonzero flag counts as pending, so this is true from construction until
			// executeBindings runs.
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Returns false for every id because this binding takes no variables.
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// With nothing to bind, executing only resets the flag, which makes hasPendingBindings
			// return false.
			mDirtyFlags = 0;
		}
	}
}
