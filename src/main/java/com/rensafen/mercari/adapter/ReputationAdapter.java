/*
 * Shows reputation messages from a cursor: the poster's photo, name, message, formatted time, an
 * evaluation icon, and which side the rating was for. newView builds a view holder once for each
 * row view. bindView decodes the cursor row into a ReputationMessage and keeps it under
 * R.id.list_data.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.models.ReputationMessage;
import com.rensafen.mercari.ui.RoundedImageView;

import uk.mercariapp.mercari.R;

public class ReputationAdapter extends BaseCursorAdapter {

    static class ReputationViewHolder {
        RoundedImageView photo;
        TextView name;
        TextView message;
        TextView time;
        TextView scoreText;
        ImageView icon;
    }

    /**
     * One DateFormatter instance formats the time for every row.
     */
    private DateFormatter formatter = DateFormatter.getInstance();

    public ReputationAdapter(Context context) {
        // Starts with no cursor and no auto-requery, so rows appear only once a cursor is
        // supplied.
        super(context, null, R.layout.row_reputation, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);

        ReputationViewHolder holder = new ReputationViewHolder();
        holder.photo = (RoundedImageView) view.findViewById(R.id.image_photo);
        holder.name = (TextView) view.findViewById(R.id.text_name);
        holder.message = (TextView) view.findViewById(R.id.text_message);
        holder.time = (TextView) view.findViewById(R.id.text_time);
        holder.scoreText = (TextView) view.findViewById(R.id.index_reputation);
        holder.icon = (ImageView) view.findViewById(R.id.reputation);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The plain tag set in newView. Later code depends on it being the holder, which is why
        // the message goes under the keyed list_data tag instead.
        ReputationViewHolder holder = (ReputationViewHolder) view.getTag();

        ReputationMessage message = ReputationMessage.fromCursor(cursor);
        holder.photo.setImageUrl(message.userThumbnailUrl, false);

        // ユーザ名
        holder.name.setText(message.userName);
        // メッセージ
        holder.message.setText(message.message);
        // 投稿時間
        holder.time.setText(formatter.formatDateTime(message.createdAt));
        // 評価
        if ("good".equals(message.fame)) {
            // Only the values good, normal and bad set an icon background.
            holder.icon.setBackgroundResource(R.drawable.icon_eval_good);
        } else if ("normal".equals(message.fame)) {
            holder.icon.setBackgroundResource(R.drawable.icon_eval_normal);
        } else if ("bad".equals(message.fame)) {
            holder.icon.setBackgroundResource(R.drawable.icon_eval_bad);
        }
        // A seller subject shows the buyer label and any other subject the seller label, so the
        // text names the side opposite to subject.
        if ("seller".equals(message.subject)) {
            holder.scoreText.setText(R.string.buyer);
        }
        else {
            holder.scoreText.setText(R.string.seller);
        }

        // 必要なデータはタグに保持
        view.setTag(R.id.list_data, message);
    }

}
