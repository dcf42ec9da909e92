/*
 * Feed tile that shows a discovery-moment text message over a gradient background, sized the same
 * way as the image tile. bind sets the text and its colour and computes the row height from the
 * column width and aspectRatio. It then paints the gradient on message_background, wires the click
 * to a DiscoveryMomentClickEvent and logs home_load_discovery_moment through Puree on every bind.
 */
package com.rensafen.mercari.feature.homescreen.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.feature.homescreen.events.DiscoveryMomentClickEvent;
import com.rensafen.mercari.feature.homescreen.model.TextMessage;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.JsonUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class DiscoveryMessageViewHolder extends RecyclerView.ViewHolder {
    private TextView messageView;
    private View backgroundView;
    private int spacing;

    public static DiscoveryMessageViewHolder create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.row_discovery_message, parent, false);
        return new DiscoveryMessageViewHolder(itemView);
    }

    private DiscoveryMessageViewHolder(View itemView) {
        super(itemView);

        messageView = (TextView)itemView.findViewById(com.facebook.R.id.message);
        backgroundView = itemView.findViewById(R.id.message_background);
        // Twice the image spacing, the same value DiscoveryImageViewHolder uses, so text and image
        // tiles get the same sizes.
        spacing = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.home_image_space) * 2;
    }

    public void bind(final TextMessage item, final int index) {
        messageView.setText(item.message);
        // textColour must parse as a colour, or Color.parseColor throws.
        messageView.setTextColor(Color.parseColor(item.textColour));

        int columnNum = itemView.getContext().getResources().getInteger(R.integer.column_num);
        int containerWidth = itemView.getWidth();
        // if the width is 0 as it's not layed-out yet
        if (containerWidth <= 0) {
            int width = DisplayUtils.getScreenWidth(itemView.getContext());
            // Fallback width before layout: a 1080 px screen, a spacing of 16 and 3 columns give
            // (1080 - 64) / 3 = 338.
            containerWidth = (width - spacing * (columnNum + 1)) / columnNum;
        }
        // The height is the width times aspectRatio, plus one spacing per extra row reached. That
        // gives 338 at ratio 1 and 338 * 2 + 16 = 692 at ratio 2. Because of ceil, a ratio of 1.2
        // still adds one spacing: 405.6 + 16, truncated to 421.
        int containerHeight = (int) (containerWidth * item.aspectRatio + spacing * (Math.ceil(item.aspectRatio) - 1));
        itemView.getLayoutParams().height = containerHeight;

        GradientDrawable gradientDrawable = new GradientDrawable();
        // A linear gradient along the item's orientation, from topColour to bottomColour.
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(item.getGradientOrientation());
        gradientDrawable.setColors(new int[]{
                Color.parseColor(item.topColour), Color.parseColor(item.bottomColour)});
        backgroundView.setBackground(gradientDrawable);

        // The index goes with the click event and into the log as position.
        itemView.setOnClickListener(v -> onItemClick(item, index, v));
        JSONObject prop = new JSONObject();
        JsonUtils.putOpt(prop, "position", index);
        JsonUtils.putOpt(prop, "discovery_moment_id", item.id);
        JsonUtils.putOpt(prop, "discovery_moment_message", item.message);
        JsonUtils.putOpt(prop, "discovery_moment_type", item.getType());
        JsonUtils.putOpt(prop, "discovery_moment_colour", item.topColour);
        Puree.send(LogEvent.newBuilder("home", "home_load_discovery_moment")
                .setProp(prop.toString())
                .send());
    }

    private static void onItemClick(TextMessage item, int index, View v) {
        EventBus.getDefault().post(new DiscoveryMomentClickEvent(item, index));
    }
}
