/*
 * Renders one category suggestion per list row. newView inflates the row and stores a ViewHolder
 * with its two text views as the view tag, and bindView reuses that holder to fill a trail of
 * ancestor names and the category's own name.
 */
package com.rensafen.mercari.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensafen.mercari.adapter.InflatingArrayAdapter;
import com.rensafen.mercari.util.Strings;

import java.util.List;

import uk.mercariapp.mercari.R;

class SuggestCategoryAdapter extends InflatingArrayAdapter<SuggestCategory> {

	public SuggestCategoryAdapter(Context context, List<SuggestCategory> items) {
		super(context, items);
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		View view = inflater.inflate(R.layout.row_suggest_category, null);
		ViewHolder holder = new ViewHolder(view);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(SuggestCategory t, int position, View view) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// The trail always ends with a separator: root "Women" with parent "Shoes" gives "Women >
		// Shoes > ", and a blank parent gives "Women > ".
		StringBuilder categoryTreeBuilder;
		
		// root
		categoryTreeBuilder = new StringBuilder(t.root_category_name);
		categoryTreeBuilder.append(" > ");
		
		// parent
		if (!Strings.isBlank(t.parent_category_name)) {
			categoryTreeBuilder.append(t.parent_category_name);
			categoryTreeBuilder.append(" > ");
		}
		holder.categoryTreeText.setText(categoryTreeBuilder.toString());
		
		holder.categoryText.setText(t.name);

		// A keyed tag lets the item travel with the row without replacing the ViewHolder stored as
		// the plain tag.
		view.setTag(R.id.list_data, t);
	}

	static class ViewHolder {
		public TextView categoryTreeText;
		public TextView categoryText;

		ViewHolder(View view) {
			categoryTreeText = (TextView) view.findViewById(R.id.categoryTree);
			categoryText = (TextView) view.findViewById(R.id.category);
		}
	}

}
