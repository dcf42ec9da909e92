/*
 * Lists top-level search-filter entries, given as JSON objects, as text rows. A row is drawn in
 * the highlight color when the IdMatcher matches its "id" value. The overall entry always uses the
 * primary text color, even if its id would match.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.sizefilter.IdMatcher;

import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SearchFilterParentAdapter extends InflatingArrayAdapter<JSONObject> {

    private IdMatcher highlighter;

    public SearchFilterParentAdapter(Context context, List<JSONObject> objects, IdMatcher highlighter) {
        super(context, objects);
        // Must not be null, because bindView calls it for every row except the overall entry.
        this.highlighter = highlighter;
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.search_filter_parent_item_row, null);
        view.setTag(new SearchFilterParentViewHolder(view));
        return view;
    }

    @Override
    public void bindView(JSONObject item, int position, View view) {
        SearchFilterParentViewHolder holder = (SearchFilterParentViewHolder) view.getTag();

        String name = item.optString("name");
        // optInt returns 0 when the key is missing or not a number, and that 0 is then passed to
        // the matcher.
        int id = item.optInt("id");

        if (SearchKeys.OVERALL_NAME.equals(name)) {
            // Checked before the matcher, so the overall row is never highlighted. Every branch
            // sets a color, so a recycled row loses an old highlight.
            holder.text.setTextColor(
                view.getContext().getResources().getColor(R.color.theme_text_color_primary)
            );
        } else if (highlighter.matches(id)) {
            holder.text.setTextColor(
                view.getContext().getResources().getColor(R.color.search_filter_item_highlight_text_color)
            );
        } else {
            holder.text.setTextColor(
                view.getContext().getResources().getColor(R.color.theme_text_color_primary)
            );
        }

        holder.text.setText(name);
    }

    static class SearchFilterParentViewHolder {
        public TextView text;

        SearchFilterParentViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.search_filter_row_text);
        }
    }

}
