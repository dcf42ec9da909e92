/*
 * Shows a mixed list of header and notification rows in a RecyclerView, choosing each layout from
 * the row's view type. Item rows are bound through data binding and post a NotificationClickEvent
 * on the event bus when tapped; header rows show a plural string. setItems swaps the list without
 * notifying, so the caller must trigger the refresh, as the fragment's binding adapter does.
 */
package com.rensafen.mercari.mvvm.notifications;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.binding.NotificationBaseBinding;

import org.greenrobot.eventbus.EventBus;

import uk.mercariapp.mercari.R;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ObservableArrayList<NotificationRow> items;

    public NotificationsAdapter(Context context, ObservableArrayList<NotificationRow> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged afterwards.
     */
    public void setItems(ObservableArrayList<NotificationRow> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cases match NotificationRow.getViewType, 0 for a header and 1 for an item; any other
        // value returns null.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.row_notification_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case 1: {
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.row_notification_item, parent, false);
                return new ItemViewHolder(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // The cast relies on view type 1 rows being NotificationItem, since the holder class
            // was chosen from this same row's view type.
            NotificationItem item = (NotificationItem) items.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.binding.setNotificationItem(item);
            // A new listener is set on every bind, so a recycled view reports the item now bound
            // to it.
            itemViewHolder.binding.getRoot().setOnClickListener((view) -> onItemClick(item, view));
        } else if (holder instanceof HeaderViewHolder){
            NotificationHeader header = (NotificationHeader) items.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            String headerText = context.getResources()
                    .getQuantityString(header.pluralRes, header.quantity, header.quantity);
            headerViewHolder.textView.setText(headerText);
        }
    }

    private static void onItemClick(NotificationItem item, View view) {
        EventBus.getDefault().post(new NotificationClickEvent(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Data binding is attached once, when the holder is created, and reused on every rebind.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        NotificationBaseBinding binding;

        private ItemViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root must itself be a TextView, or this cast throws.
            textView = (TextView) itemView;
        }
    }
}
