/*
 * Shows three kinds of Brand rows from one reusable layout: section headers, a not-brand row and
 * ordinary brands. It also indexes the sections for the ListView fast scroller. updateSections
 * must be called after the backing list changes, because the section array is only rebuilt there.
 * getSectionForPosition reads the section field stored on each Brand rather than the array.
 */
package com.rensafen.mercari.brand;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.R;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

class BrandListAdapter extends ArrayAdapter<Brand> implements SectionIndexer {

	/**
	 * This is null until updateSections runs. Until then, getSections returns null and
	 * getPositionForSection cannot index into it.
	 */
	private SectionItem[] sections;
	private int smallItemHeight = 0;
	private int largeItemHeight = 0;

	public BrandListAdapter(Context context, List<Brand> objects) {
		super(context, 0, objects);

		// Reads two preferred row heights from the theme. Index 0 is the small height and index 1
		// the large height, and each falls back to 0 px when the attribute cannot be resolved.
		TypedArray ta = context.obtainStyledAttributes(new TypedValue().data,
				new int[] { R.attr.listPreferredItemHeightSmall,
						android.R.attr.listPreferredItemHeightLarge });

		smallItemHeight = (int) ta.getDimension(0, 0);
		largeItemHeight = (int) ta.getDimension(1, 0);
		ta.recycle();
	}

	@Override
	public int getItemViewType(int position) {
		Brand item = getItem(position);
		// The view types are 0 for a section, 1 for a brand and 2 for a not-brand row. isSection
		// is checked last, so a row with both flags set is type 0. The values must stay below
		// getViewTypeCount's 3.
		int type = 1;
		if (item.isNotBrand)
			type = 2;
		if (item.isSection)
			type = 0;

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Brand item = getItem(position);

		// A new row is inflated only when there is no view to recycle. The holder caches the child
		// lookups, and every branch below resets all four visibilities because a recycled row may
		// have shown any kind of item.
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					uk.mercariapp.mercari.R.layout.exhibit_brand_item_row, null);

			holder = new ViewHolder();
			holder.sectionName = (TextView) convertView
					.findViewById(uk.mercariapp.mercari.R.id.section_name);
			holder.brandName = (TextView) convertView
					.findViewById(uk.mercariapp.mercari.R.id.brand_name);
			holder.brandSubName = (TextView) convertView
					.findViewById(uk.mercariapp.mercari.R.id.brand_sub_name);
			holder.sectionView = convertView.findViewById(uk.mercariapp.mercari.R.id.brand_section);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item.isNotBrand) {
			// A row with both flags set is the blank header added by the activity. It collapses to
			// zero minimum height with every child hidden.
			if (item.isSection) {
				// Hide top zero height space
				convertView.setMinimumHeight(0);
				holder.sectionName.setVisibility(View.GONE);
				holder.sectionView.setVisibility(View.GONE);
				holder.brandName.setVisibility(View.GONE);
				holder.brandSubName.setVisibility(View.GONE);
			} else {
				convertView.setMinimumHeight(smallItemHeight);
				holder.sectionName.setVisibility(View.GONE);
				holder.sectionView.setVisibility(View.GONE);
				holder.brandName.setVisibility(View.VISIBLE);
				holder.brandSubName.setVisibility(View.GONE);
				holder.brandName.setText(item.name);
			}
		} else if (item.isSection) {
			convertView.setMinimumHeight(smallItemHeight);
			holder.sectionName.setVisibility(View.VISIBLE);
			holder.sectionView.setVisibility(View.VISIBLE);
			holder.brandName.setVisibility(View.GONE);
			holder.brandSubName.setVisibility(View.GONE);
			holder.sectionName.setText(item.name);
		} else {
			// A brand with a sub name uses the large height and shows both lines. Without a sub
			// name it uses the small height and a single line.
			if (Strings.isBlank(item.sub_name)) {
				convertView.setMinimumHeight(smallItemHeight);
				holder.brandSubName.setVisibility(View.GONE);
			} else {
				convertView.setMinimumHeight(largeItemHeight);
				holder.brandSubName.setVisibility(View.VISIBLE);
				holder.brandSubName.setText(item.sub_name);
			}
			holder.sectionName.setVisibility(View.GONE);
			holder.sectionView.setVisibility(View.GONE);
			holder.brandName.setVisibility(View.VISIBLE);
			holder.brandName.setText(item.name);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		Brand item = getItem(position);
		// Section rows cannot be clicked. The not-brand row has isSection false, so it stays
		// enabled.
		return !item.isSection;
	}

	/**
	 * Records the adapter position of each section row. For example, [blank header, not-brand,
	 * header A, brand] gives sections at positions 0 and 2.
	 */
	public void updateSections(List<Brand> result) {
		int i = 0;

		List<SectionItem> sectionItem = new ArrayList<SectionItem>();

		for (Brand x : result) {
			if (x.isSection) {
				sectionItem.add(new SectionItem(x.name, i));
			}
			i++;
		}

		sections = sectionItem.toArray(new SectionItem[0]);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getPositionForSection(int index) {
		return sections[index].position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A position past the end is clamped to the last item, and an empty adapter maps to
		// section 0. When the activity's blank header is at index 0, a data-source brand row's
		// section value equals the sections index of the header above it.
		Brand placed = null;
		if (getCount() == 0) {
			return 0;
		} else if (position >= getCount()) {
			placed = getItem(getCount() - 1);
		} else {
			placed = getItem(position);
		}

		if (placed != null)
			return placed.section;
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * toString returns the title, which is the text a SectionIndexer's section objects expose to
	 * the fast scroller.
	 */
	public class SectionItem {
		public String title;
		public int position;

		public SectionItem(String title, int position) {
			this.title = title;
			this.position = position;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	static class ViewHolder {
		View sectionView;
		TextView sectionName;
		TextView brandName;
		TextView brandSubName;
	}

}
