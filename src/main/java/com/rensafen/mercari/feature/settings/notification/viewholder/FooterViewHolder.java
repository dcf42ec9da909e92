/*
 * Footer row of the notification list. It inflates its layout and, when the notification_guide
 * view is tapped, posts a sticky GuideClickEvent on the default EventBus for the screen to handle.
 */
package com.rensafen.mercari.feature.settings.notification.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.settings.notification.event.GuideClickEvent;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    public static FooterViewHolder create(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_setting_notification_footer, parent, false);
        return new FooterViewHolder(view);
    }

    public FooterViewHolder(final View itemView) {
        super(itemView);

        itemView.findViewById(R.id.notification_guide)
                .setOnClickListener(v -> onGuideClicked(v));
    }

    private static void onGuideClicked(View v) {
        // Sticky, so the event stays on the bus for a subscriber that registers later, until
        // someone removes it.
        EventBus.getDefault().postSticky(new GuideClickEvent());
    }

}
