/*
 * Lists related items with name, image and formatted price, and treats the last position as a
 * "View All" cell. getItemCount is the size of items, so the last element of items is rendered by
 * the view-all holder instead of as an item row. Both holder types send clicks with their layout
 * position to this instance's OnPhotoClickListener, so the listener tells the cells apart by
 * position.
 */
package com.rensafen.mercari.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.lang.ErrorReporter;
import com.rensafen.mercari.models.RelatedItem;
import com.rensafen.mercari.ui.CachedImageView;

import java.util.List;

import uk.mercariapp.mercari.R;

@Deprecated
public class RelatedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RelatedItem> items;
    /**
     * Each holder reaches it through the adapter that created it. It is kept per instance until
     * clearListener runs.
     */
    private OnPhotoClickListener listener;
    private PriceFormatter priceFormatter;

    public RelatedItemAdapter(List<RelatedItem> items ) {
        this.items = items;
        // The formatter is created once per adapter and reused for every bound row.
        priceFormatter = PriceFormatter.create();
    }

    public void setListener(OnPhotoClickListener newListener) {
        listener = newListener;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case 0 : {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View view = layoutInflater.inflate(R.layout.row_related_item, parent, false);
                return new RelatedItemViewHolder(view);
            }

            case 1 : {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                View viewAll = layoutInflater.inflate(R.layout.view_all_related_item ,parent, false);
                return new ViewAllViewHolder(viewAll);
            }

            default:
                // Only view types 0 and 1 produce holders.
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // View-all holders have nothing to bind.
        if (holder instanceof RelatedItemViewHolder) {
            RelatedItem item = items.get(position);
            RelatedItemViewHolder vh = (RelatedItemViewHolder) holder;
            // An item without thumbnails is reported, and its row is not filled.
            if (item.getThumbnails().isEmpty()) {
                String errorText = "No thumbnails for item:" + item.getName() + ", price:"
                     + item.getPrice();
                ErrorReporter.reportError(errorText);
                return;
            }

            // The first thumbnail is the image shown.
            vh.thumbnailView.setUrl(item.getThumbnails().get(0));
            vh.nameView.setText(item.getName());
            String priceStr = priceFormatter.formatAmount(item.getPrice());
            vh.priceView.setText(priceStr);
        }
    }

    /**
     * Get a number of item within this adapter
     *
     * @return number of item in adapter
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The last position is the "View All" item
     * @param position to specify the view
     * @return view type of position item
     */
    @Override
    public int getItemViewType(int position) {
        // On an empty list, this reports the queried position and returns -1.
        if (getItemCount() == 0) {
            ErrorReporter.reportError("Number of item is 0 with position " + position);
            return -1;
        }

        // Example: five items make positions 0 to 3 item rows (type 0) and position 4 the view-all
        // cell (type 1).
        if (position == getItemCount() - 1) {
            return 1;
        }

        return 0;

    }

    /**
     * ViewHolder shows related item
     */
    public class RelatedItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;
        CachedImageView thumbnailView;

        public RelatedItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.related_item_name);
            priceView = (TextView) itemView.findViewById(R.id.related_item_price);
            thumbnailView = (CachedImageView) itemView.findViewById(R.id.related_item_thumb);
            // The click reads the outer adapter's listener at click time, so setListener and
            // clearListener also take effect on rows that already exist.
            itemView.setOnClickListener(v -> onItemClicked(v));

        }

        private void onItemClicked(View v) {
            if (listener != null) {
                // Passes the layout position; the view-all cell reports items.size() - 1.
                listener.onPhotoSelected(v, getLayoutPosition());
            }
        }
    }

    /**
     * ViewHolder shows "View All" item
     */
    public class ViewAllViewHolder extends RecyclerView.ViewHolder {
        public ViewAllViewHolder(View itemView) {
            super(itemView);
            // Reads the same outer listener field at click time as item rows do.
            itemView.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View v) {
            if (listener != null) {
                listener.onPhotoSelected(v, getLayoutPosition());
            }
        }
    }


}
