/*
 * Binds news rows from a cursor whose rows hold JSON, mapping each row into an ItemSummary whose
 * fields are reused for news: name holds the title, status the header and count the update time.
 * bindView caches the two text views in a holder stored as the plain view tag. It also stores the
 * parsed summary under R.id.list_data for click handlers. The constructor passes a null cursor to
 * the base class.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.models.ItemSummary;
import com.rensafen.mercari.util.CursorUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class NewsCursorAdapter extends BaseCursorAdapter {

    DateFormatter dateFormatter = DateFormatter.getInstance();

    public NewsCursorAdapter(Context context) {
        super(context, null, R.layout.row_news, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NewsViewHolder holder = (NewsViewHolder) view.getTag();
        // The holder is built on the first bind of a view because newView is not overridden here.
        if (holder == null) {
            holder = new NewsViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.text_title);
            holder.dateView = (TextView) view.findViewById(R.id.text_date);
            view.setTag(holder);
        }

        ItemSummary news = parseNews(cursor);

        holder.titleView.setText(news.name);
        // count carries the "updated" value, which is formatted as a date and time.
        holder.dateView.setText(dateFormatter.formatDateTime(news.count));

        view.setTag(R.id.list_data, news);
    }

    private ItemSummary parseNews(Cursor cursor) {
        JSONObject object = CursorUtils.parseJsonColumn(cursor);
        ItemSummary news = new ItemSummary();
        news.id = object.optInt("id");
        news.name = object.optString("title");
        news.status = object.optString("header");
        // optInt returns 0 when "updated" is missing or not numeric.
        news.count = object.optInt("updated");
        return news;
    }

    private static class NewsViewHolder {
        TextView titleView;
        TextView dateView;
    }
}
