/*
 * Renders coupons as data-bound rows, shrinks each discount text to fit its measured width, and
 * highlights the one selected coupon. newView stores the binding as the view tag, and bindView
 * reads it back. setSelectedCoupon and setSelectable only store state, which takes effect on the
 * next bindView. Callers therefore need notifyDataSetChanged before visible rows update.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.rensafen.mercari.binding.AbstractCouponBinding;
import com.rensafen.mercari.models.Coupon;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.ViewUtils;

import java.util.List;

import uk.mercariapp.mercari.R;

public class CouponAdapter extends InflatingArrayAdapter<Coupon> {

    private Coupon selectedCoupon;
    private boolean selectable;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed in.
     */
    private Resources resources = getContext().getResources();

    public CouponAdapter(Context context, List<Coupon> coupons) {
        super(context, coupons);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        AbstractCouponBinding binding = DataBindingUtil.inflate(inflater, R.layout.row_coupon, null, false);

        final View view = binding.getRoot();
        // bindView casts this tag back to the binding, so every reused row depends on it.
        view.setTag(binding);

        return view;
    }

    public void setSelectedCoupon(Coupon selectedCoupon) {
        this.selectedCoupon = selectedCoupon;
    }

    /**
     * 選択可能にするか
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isEnabled(int position) {
        // Applies to every position alike: when not selectable, no row can be clicked.
        return selectable;
    }

    @Override
    public void bindView(Coupon coupon, int position, View view) {
        final AbstractCouponBinding binding = (AbstractCouponBinding) view.getTag();

        binding.setCoupon(coupon);

        String expireText = resources.getString(R.string.CouponsListActivity_expire, coupon.expire_text);
        binding.expire.setText(expireText);

        // The width is not known until layout, so the fit is done in a layout listener that
        // removes itself after one call. A new listener is added on each bind.
        binding.discount.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver observer = binding.discount.getViewTreeObserver();
                    // removeOnGlobalLayoutListener exists only from Jelly Bean; older releases use
                    // the removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }

                    int width = binding.discount.getMeasuredWidth();
                    float size = binding.discount.getTextSize();
                    Typeface typeface = binding.discount.getTypeface();
                    // 11dp converted to pixels and passed to fitTextSize as its default size.
                    int defaultSize = DisplayUtils.dpToPx(11.0F);
                    float adjustedSize = ViewUtils.fitTextSize(width, size, coupon.discount, defaultSize, typeface);
                    binding.discount.setTypeface(typeface);
                    // fitTextSize works in pixels, so the unit must be COMPLEX_UNIT_PX. The
                    // one-argument setTextSize would read the value as sp and scale it again.
                    binding.discount.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedSize);

                }

            });

        // The selected coupon is filled with its own color. Every other row gets the bg_coupon
        // drawable, so a recycled row drops a highlight it showed before.
        if (coupon.equals(selectedCoupon)) {
            binding.couponBackground.setBackgroundColor(coupon.color);
        } else {
            final Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.bg_coupon);
            ViewUtils.setBackgroundCompat(binding.couponBackground, background);
        }
    }

}
