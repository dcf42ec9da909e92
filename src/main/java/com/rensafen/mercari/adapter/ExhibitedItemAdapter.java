/*
 * Binds items from a cursor into rows that show a photo, title, forced-stop label, like count and
 * a seller-side transaction status. newView builds a view holder once for each row view. bindView
 * reads the holder back, decodes the current cursor row into an Item, and stores that Item under
 * R.id.list_data so it can be looked up from the view later.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class ExhibitedItemAdapter extends BaseCursorAdapter {

    static class ExhibitedItemViewHolder {
        CachedImageView photo;
        TextView title;
        TextView activateStatus;
        TextView likedCount;
        TextView transactionStatus;
        CheckBox checkbox;
    }

    public ExhibitedItemAdapter(Context context) {
        // Starts with no cursor and no auto-requery, so the list stays empty until a cursor is
        // supplied.
        super(context, null, R.layout.row_exhibited_item, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);

        ExhibitedItemViewHolder holder = new ExhibitedItemViewHolder();
        holder.photo = (CachedImageView) view.findViewById(R.id.image_photo);
        holder.title = (TextView) view.findViewById(R.id.text_title);
        holder.activateStatus = (TextView) view.findViewById(R.id.activate_status);
        holder.likedCount = (TextView) view.findViewById(R.id.text_liked);
        holder.transactionStatus = (TextView) view.findViewById(R.id.text_transaction_status);
        // This checkbox ID comes from the com.facebook R class, not the app's own.
        holder.checkbox = (CheckBox) view.findViewById(com.facebook.R.id.checkbox);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ExhibitedItemViewHolder holder = (ExhibitedItemViewHolder) view.getTag();
        Item item = Item.fromCursor(cursor);
        holder.photo.setUrl(item.thumbnailUrl);
        holder.title.setText(item.name);

        // Visibility is set in both branches, so a recycled row does not keep the label.
        if ("stop".equalsIgnoreCase(item.status)) {
            // 強制停止
            holder.activateStatus.setVisibility(View.VISIBLE);
        } else {
            holder.activateStatus.setVisibility(View.GONE);
        }

        // いいね
        String status = item.status;
        // Both branches set visibility, so a recycled row never shows another item's count.
        if ("on_sale".equals(status) || "stop".equals(status)) {
            holder.likedCount.setVisibility(View.VISIBLE);
            holder.likedCount.setText(String.valueOf(item.likeCount));
        } else {
            holder.likedCount.setVisibility(View.GONE);
        }

        // 0 means no label; a Strings.statusLabelRes result is used only when it is positive.
        int statusLabelRes = 0;

        if ("trading".equals(status)) {
            statusLabelRes = Strings.statusLabelRes("seller", item.transactionEvidenceStatus);
        }
        // These statuses differ from trading, so at most one of the two branches sets the label.
        if ("return_in_progress".equals(status) || "return_requested".equals(status)) {
            statusLabelRes = Strings.statusLabelRes("seller", status);
        }

        if (statusLabelRes > 0) {
            holder.transactionStatus.setVisibility(View.VISIBLE);
            holder.transactionStatus.setText(statusLabelRes);
        } else {
            holder.transactionStatus.setVisibility(View.GONE);
        }

        // A keyed tag is used so the holder in the plain tag stays in place for the next bind.
        view.setTag(R.id.list_data, item);
    }

}
