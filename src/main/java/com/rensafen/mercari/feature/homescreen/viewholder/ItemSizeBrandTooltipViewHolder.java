/*
 * Item card that adds a highlighted-price tooltip to the normal item row. It inflates
 * row_item_size_brand_with_tooltip, which must hold every view the parent constructor looks up
 * plus the tooltip. bind fills the card through the parent, then labels the tooltip, styles it
 * after layout and shows or hides it.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.feature.homescreen.events.PriceToolTipClickEvent;
import com.rensafen.mercari.feature.homescreen.model.FeaturedItem;
import com.rensafen.mercari.ui.GlideRequestManager;
import com.rensafen.mercari.ui.TooltipDrawable;
import com.rensafen.mercari.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class ItemSizeBrandTooltipViewHolder extends ItemSizeBrandViewHolder {
    private TextView tooltipView;

    public static ItemSizeBrandTooltipViewHolder create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_item_size_brand_with_tooltip, parent, false);
        return new ItemSizeBrandTooltipViewHolder(itemView);
    }

    private ItemSizeBrandTooltipViewHolder(final View itemView) {
        super(itemView);

        tooltipView = (TextView) itemView.findViewById(R.id.tooltip);
    }

    public void bind(FeaturedItem item, int index, GlideRequestManager requestManager) {
        // The parent bind runs first, so priceView already holds the new price before its width is
        // read.
        super.bind(item, index, requestManager);

        Resources res = itemView.getContext().getResources();
        final int padding = res.getDimensionPixelSize(R.dimen.material_padding_space);
        final int pointerSize = res.getDimensionPixelSize(R.dimen.tooltip_pointer);
        final int offset = res.getDimensionPixelSize(R.dimen.tooltip_sideways);

        // The pointer position depends on the laid-out width of the price view
        priceView.post(() -> applyTooltipBackground(padding, pointerSize, offset));
        String text = res.getString(R.string.home_feed_price_tool_tip) + " 🎉";
        tooltipView.setText(text);
        tooltipView.setOnClickListener(v -> onTooltipClick(v));

        // Shown only for highlighted items, and set on every bind so a recycled holder does not
        // keep a tooltip.
        ViewUtils.setVisible(tooltipView, item.highlighted);
    }

    private void applyTooltipBackground(int padding, int pointerSize, int offset) {
        TooltipDrawable drawable = new TooltipDrawable(0);

        drawable.setContentPadding(padding, padding, padding, padding);
        // The pointer is twice as wide as it is tall.
        drawable.setPointerWidth(pointerSize * 2);
        drawable.setPointerHeight(pointerSize);
        // Places the pointer at the price view's middle plus offset: a 200 px price view with a 12
        // px offset gives 112.
        drawable.setPointerOffset(priceView.getWidth() / 2 + offset);

        tooltipView.setBackground(drawable);
    }

    private static void onTooltipClick(View v) {
        // The event carries no item, so the receiver cannot tell from it which card's tooltip was
        // tapped.
        EventBus.getDefault().post(new PriceToolTipClickEvent());
    }
}
