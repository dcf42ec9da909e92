/*
 * Section header row that inflates the header layout and shows an item's title as a string
 * resource.
 */
package com.rensafen.mercari.feature.settings.notification.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.feature.settings.notification.model.SettingItem;

import uk.mercariapp.mercari.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public static HeaderViewHolder create(final ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_setting_notification_header, parent, false);
        return new HeaderViewHolder(view);
    }

    public HeaderViewHolder(final View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.header_title);
    }

    public void bind(final SettingItem item) {
        // title is used as a resource id, so setText(int) looks up the string; a null title throws
        // on unboxing and an unknown id throws a resource-not-found exception.
        titleView.setText(item.title.intValue());
    }
}
