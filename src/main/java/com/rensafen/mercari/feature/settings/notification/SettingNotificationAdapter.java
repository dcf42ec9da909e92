/*
 * Adapts the shared settings list to a RecyclerView, showing header, footer, review-required and
 * toggle rows. getItemViewType picks a code from each item's class or flag, and onCreateViewHolder
 * turns that code into the matching holder. onBindViewHolder then binds by holder type.
 */
package com.rensafen.mercari.feature.settings.notification;

import android.databinding.ObservableArrayList;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rensafen.mercari.feature.settings.notification.model.EmptyHeaderItem;
import com.rensafen.mercari.feature.settings.notification.model.HeaderItem;
import com.rensafen.mercari.feature.settings.notification.model.SettingItem;
import com.rensafen.mercari.feature.settings.notification.viewholder.FooterViewHolder;
import com.rensafen.mercari.feature.settings.notification.viewholder.HeaderViewHolder;
import com.rensafen.mercari.feature.settings.notification.viewholder.RequireViewHolder;
import com.rensafen.mercari.feature.settings.notification.viewholder.ToggleViewHolder;

public class SettingNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // data
    private ObservableArrayList<SettingItem> items;

    public SettingNotificationAdapter(ObservableArrayList<SettingItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These codes must match getItemViewType. Code 0 and any unknown code produce a toggle
        // row.
        switch (viewType) {
            case 1:
                return HeaderViewHolder.create(parent);
            case 2:
                return FooterViewHolder.create(parent);
            case 3:
                return RequireViewHolder.create(parent);
            default:
                return ToggleViewHolder.create(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is bound according to the holder's class, and the footer holder receives
        // nothing.
        SettingItem item = items.get(position);
        if (holder instanceof ToggleViewHolder) {
            ((ToggleViewHolder) holder).bind(item);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind(item);
        } else if (holder instanceof RequireViewHolder) {
            ((RequireViewHolder) holder).bind(item);
        }
        // footer is not bound
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The class checks run before the reviewRequired flag. An EmptyHeaderItem gets code 2, the
        // footer, even if its flag is set. An ordinary item with the flag gets code 3.
        SettingItem settingItem = items.get(position);

        // 1: header, 2: footer, 3: review required, 0: toggle
        if (settingItem instanceof HeaderItem) {
            return 1;
        } else if (settingItem instanceof EmptyHeaderItem) {
            return 2;
        } else if (settingItem.reviewRequired) {
            return 3;
        } else {
            return 0;
        }
    }
}
