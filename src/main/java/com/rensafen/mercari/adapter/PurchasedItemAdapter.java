/*
 * Shows purchased items from a cursor whose rows hold JSON, parsed into Item objects. newView
 * builds each row through the base class and attaches a holder with the image, title and status
 * views. bindView fills those views and stores the Item under R.id.list_data for click handlers. A
 * status label appears only when the status is not "done" and a buyer-side label resource exists
 * for it.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.Item;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Adapter for rendering list of purchased items
 */
public class PurchasedItemAdapter extends BaseCursorAdapter {

    public PurchasedItemAdapter(Context context) {
        super(context, null, R.layout.row_purchased_item, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = super.newView(context, cursor, viewGroup);

        PurchasedViewHolder holder = new PurchasedViewHolder();
        holder.imageView = (CachedImageView) view.findViewById(R.id.image_photo);
        holder.titleView = (TextView) view.findViewById(R.id.text_title);
        holder.statusView = (TextView) view.findViewById(R.id.text_status);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PurchasedViewHolder holder = (PurchasedViewHolder) view.getTag();
        Item item = parseItem(cursor);

        holder.imageView.setUrlForced(item.thumbnailUrl, false);
        holder.titleView.setText(item.name);

        int statusRes = 0;
        // "done" items never show a label, because statusRes stays 0.
        if (!"done".equals(item.status)) {
            statusRes = Strings.statusLabelRes("buyer", item.status);
        }

        // A result of 0 or below hides the label, so a recycled row that showed one is hidden
        // again.
        if (statusRes > 0) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setText(statusRes);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        view.setTag(R.id.list_data, item);
    }

    private Item parseItem(Cursor cursor) {
        Item item = new Item();
        JSONObject object = CursorUtils.parseJsonColumn(cursor);

        // optString gives an empty string for missing keys, so absent fields become empty strings
        // rather than null.
        item.itemId = object.optString("item_id");
        item.name = object.optString("name");
        item.status = object.optString("status");
        JSONArray photoUrls = object.optJSONArray("photo_thumbnail_url");
        // Only the first thumbnail URL is kept; a missing array leaves it null, and an empty array
        // yields an empty string.
        item.thumbnailUrl = photoUrls != null ? photoUrls.optString(0) : null;

        return item;
    }

    static class PurchasedViewHolder {
        CachedImageView imageView;
        TextView titleView;
        TextView statusView;
    }
}
