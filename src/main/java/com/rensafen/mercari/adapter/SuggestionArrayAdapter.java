/*
 * Array adapter of suggestion strings shown with row_suggestion, whose filter never narrows the
 * list.
 */
package com.rensafen.mercari.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

import uk.mercariapp.mercari.R;

public class SuggestionArrayAdapter extends ArrayAdapter<String> {

    List<String> suggestions;

    public SuggestionArrayAdapter(Context context, List<String> objects) {
        super(context, R.layout.row_suggestion, objects);
        this.suggestions = objects;
    }

    @Override
    public Filter getFilter() {
        // performFiltering returns the whole suggestions list whatever is typed, and
        // publishResults does nothing, so the shown items stay exactly as given.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();

                results.values = suggestions;
                // getCount is the adapter's own count, read on the filter's worker thread.
                results.count = getCount();

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }
}
