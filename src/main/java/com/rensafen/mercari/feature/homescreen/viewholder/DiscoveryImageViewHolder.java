/*
 * Feed tile that shows a discovery-moment image over a gradient, with a height derived from the
 * column width and the item's aspectRatio. bind sizes the row, draws the gradient and the image,
 * wires the click to a DiscoveryMomentClickEvent and sends a home_load_discovery_moment log
 * through Puree. The log is sent on every bind, so a tile rebound after scrolling is logged again.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.feature.homescreen.events.DiscoveryMomentClickEvent;
import com.rensafen.mercari.feature.homescreen.model.ImageMessage;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.GlideRequestManager;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class DiscoveryImageViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private int imagePadding;

    public static DiscoveryImageViewHolder create(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_discovery_image, parent, false);
        return new DiscoveryImageViewHolder(itemView);
    }

    private DiscoveryImageViewHolder(final View itemView) {
        super(itemView);

        // Twice the grid's image spacing; it is used both as the per-edge gap in the width
        // estimate and as the gap added per extra row in the height.
        imagePadding = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.home_image_space) * 2;
        imageView = (ImageView) itemView.findViewById(R.id.discovery_image);
    }

    public void bind(final ImageMessage item, final int index, GlideRequestManager requestManager) {
        Context context = itemView.getContext();
        int columnNum = context.getResources().getInteger(R.integer.column_num);
        int containerWidth = itemView.getWidth();
        // if the width is 0 as it's not layed-out yet
        if (containerWidth <= 0) {
            int width = DisplayUtils.getScreenWidth(context);
            // Estimates one column's width from the screen: with a 1080 px screen, an imagePadding
            // of 16 and 2 columns, (1080 - 16 * 3) / 2 = 516.
            containerWidth = (width - imagePadding * (columnNum + 1)) / columnNum;
        }
        // Adds one gap for each extra row the ratio reaches. Ratio 1 gives 516; ratio 2 gives 516
        // * 2 + 16 = 1048, which equals two 516 tiles plus one gap; ratio 1.5 gives 774 + 16 =
        // 790.
        int containerHeight = (int)(containerWidth * item.aspectRatio + imagePadding * (Math.ceil(item.aspectRatio) - 1));
        itemView.getLayoutParams().height = containerHeight;

        // The gradient from topColour to bottomColour is both the background and the loading
        // placeholder; an unparseable colour string makes Color.parseColor throw.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(item.getGradientOrientation());
        gradientDrawable.setColors(new int[]{
                Color.parseColor(item.topColour), Color.parseColor(item.bottomColour)});

        imageView.setBackground(gradientDrawable);
        if (!Strings.isBlank(item.imageUrl)) {
            requestManager.asDrawable().load(item.imageUrl)
                .placeholder(gradientDrawable).into(imageView);
        } else {
            // Clearing stops any load still bound for this reused view.
            requestManager.clear(imageView);
        }
        itemView.setOnClickListener(v -> onItemClick(item, index, v));
        JSONObject prop = new JSONObject();
        // position is the adapter index as passed in, which is 0-based, unlike the 1-based
        // display_order of the collection log.
        JsonUtils.putOpt(prop, "position", index);
        JsonUtils.putOpt(prop, "discovery_moment_id", item.id);
        JsonUtils.putOpt(prop, "discovery_moment_message", item.message);
        JsonUtils.putOpt(prop, "discovery_moment_type", item.getType());
        JsonUtils.putOpt(prop, "discovery_moment_colour", item.topColour);
        Puree.send(LogEvent.newBuilder("home", "home_load_discovery_moment")
                .setProp(prop.toString())
                .send());
    }

    private static void onItemClick(ImageMessage item, int index, View v) {
        EventBus.getDefault().post(new DiscoveryMomentClickEvent(item, index));
    }
}
