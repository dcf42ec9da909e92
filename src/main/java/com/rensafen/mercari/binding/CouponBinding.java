/*
 * Binds one Coupon to a coupon row. setCoupon, or setVariable(20, …), stores the coupon, sets
 * dirty bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2. executeBindings then
 * snapshots and clears the bits under the object's lock. If either bit was set, it copies the
 * coupon's description, discount, name and color into the title, discount, name and tint views,
 * using null text and color 0 when no coupon is set.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.Coupon;

import uk.mercariapp.mercari.R;

public class CouponBinding extends AbstractCouponBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Slots 5 and 6 are found by id. Slots 1 to 4 have no entry here and are the views whose tags
	 * the constructor clears.
	 */
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	static {
		sViewsWithIds.put(R.id.coupon_background, 5);
		sViewsWithIds.put(R.id.coupon_expire, 6);
	}
	// views
	private final LinearLayout rootLayout;

	private long mDirtyFlags = -1L;

	public CouponBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, mapBindings(bindingComponent,
				root, 7, sIncludes, sViewsWithIds));
	}

	private CouponBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                      Object[] bindings) {
		super(bindingComponent, root, 0, (FrameLayout)bindings[5],
				(TextView)bindings[3], (TextView)bindings[1],
				(TextView)bindings[6], (View)bindings[4], (TextView)bindings[2]);
		this.title.setTag(null);
		this.discount.setTag(null);
		this.tint.setTag(null);
		this.name.setTag(null);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assigning rather than OR-ing drops a pending 0x1 bit. However, 0x2 alone still
			// passes the 0x3 mask, so the next pass still rebinds from the current coupon field.
			mDirtyFlags = 0x2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(20);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Taking and zeroing the bits in one locked step means a setCoupon that lands after
			// this snapshot sets fresh bits and triggers another pass, so it is not lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		int colorCoupon = 0;
		Coupon coupon = this.coupon;
		String couponDescription = null;
		String couponName = null;
		String couponDiscount = null;

		// Example: right after construction the bits are 0x2, and 0x2 & 0x3 = 0x2. With coupon
		// still null, the views get null text and color 0, which Android treats as fully
		// transparent.
		if ((dirtyFlags & 0x3L) != 0) {

			if (coupon != null) {
				// read coupon.color
				colorCoupon = coupon.color;
				// read coupon.description
				couponDescription = coupon.description;
				// read coupon.name
				couponName = coupon.name;
				// read coupon.discount
				couponDiscount = coupon.discount;
			}


			} else {
				couponDescription = null;
				colorCoupon = 0;
				couponName = null;
				couponDiscount = null;
			}
		if ((dirtyFlags & 0x3L) != 0) {
			android.databinding.adapters.TextViewBindingAdapter.setText(this.title, couponDescription);
			android.databinding.adapters.TextViewBindingAdapter.setText(this.discount, couponDiscount);
			android.databinding.adapters.ViewBindingAdapter.setBackground(this.tint, android.databinding.adapters.Converters.convertColorToDrawable(colorCoupon));
			android.databinding.adapters.TextViewBindingAdapter.setText(this.name, couponName);
			this.name.setTextColor(colorCoupon);
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		switch (variableId) {
			case 20:
				setCoupon((Coupon) variable);
				return true;
		}
		return false;
	}

	@Override
	protected boolean onFieldChange(int fieldIndex, Object object, int fieldId) {
		return false;
	}
	/* flag mapping
        flag 0 (0x1L): coupon
        flag 1 (0x2L): null
    flag mapping end*/
}
