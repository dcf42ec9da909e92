/*
 * Base type for the coupon row binding: it holds the row's six views as public final fields, along
 * with the current Coupon. The concrete subclass decides how the row is rebuilt. setCoupon is the
 * entry point for new data: the subclass stores the coupon and queues a pass that copies its
 * fields into these views.
 */
package com.rensafen.mercari.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rensafen.mercari.models.Coupon;

public abstract class AbstractCouponBinding extends ViewDataBinding {

	public final FrameLayout couponBackground;
	public final TextView title;
	public final TextView discount;
	public final TextView expire;
	public final View tint;
	public final TextView name;
	/**
	 * Written by setCoupon and read by the subclass's executeBindings() pass; it may be null.
	 */
	protected Coupon coupon;

	protected AbstractCouponBinding(android.databinding.DataBindingComponent bindingComponent, View root,
	                                int localFieldCount, FrameLayout couponBackground,
	                                TextView title, TextView discount,
	                                TextView expire, View tint, TextView name) {
		super(bindingComponent, root, localFieldCount);

		this.couponBackground = couponBackground;
		this.title = title;
		this.discount = discount;
		this.expire = expire;
		this.tint = tint;
		this.name = name;
	}

	public abstract void setCoupon(Coupon coupon);
}
