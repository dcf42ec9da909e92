/*
 * Shows a popup of category suggestions for the name of the item being listed. load records the
 * name, shows the view with its progress bar and passes the name to SuggestCategoryViewModel,
 * which getViewModel exposes to the base view. showEmpty reveals the dialog and hides the progress
 * bar. The tracking methods build "sell" events from exhibitProperty, the ids of the rows in
 * categoryAdapter and itemName. saveState and restoreState carry itemName across recreation.
 */
package com.rensafen.mercari.category;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.rensafen.mercari.adapter.InflatingArrayAdapter;
import com.rensafen.mercari.binding.SuggestDialogBaseBinding;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.BaseSuggestListingView;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Popup that suggests categories for an item name. The view model loads the results, and the
 * tracking events read the shown rows from categoryAdapter.
 */
public class SuggestCategoryView extends BaseSuggestListingView<SuggestCategory, String> {

	private SuggestDialogBaseBinding categoryBinding;
	private SuggestCategoryViewModel viewModel = new SuggestCategoryViewModel();
	private InflatingArrayAdapter<SuggestCategory> categoryAdapter;
	private String itemName; // item name the suggestions were requested for
		
	/**
	 * This also goes through newAdapter, so each call swaps categoryAdapter for a fresh empty
	 * adapter, and the tracking methods then read ids from that new adapter.
	 */
	@Override
	protected ArrayAdapter createAdapter() {
		return newAdapter();
	}
	
	public SuggestCategoryView(Context context) {
		super(context);
	}

	public SuggestCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getTitleStringId() {
		return R.string.SuggestCategoryView_title;
	}

	@Override
	public void init(Context context) {
		categoryBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.view_suggest_category, this, true);

		// newAdapter also stores the same instance in categoryAdapter. The tracking methods read the ids
		// from categoryAdapter, so the two must stay one object.
		adapter = newAdapter();

		categoryBinding.suggestListView.setAdapter(adapter);
		categoryBinding.suggestListView.setOnItemClickListener(this);

		categoryBinding.suggestTitle.setText(context.getText(getTitleStringId()));
		
		// The close button and the all-categories button are wired to separate handlers, but both
		// only dismiss the popup.
		categoryBinding.closeButton.setOnClickListener(this::onDismissClick);
		categoryBinding.buttonAllCategories.setOnClickListener(this::onCloseClick);
	}

    private void onDismissClick(View view) {
    	dismiss();
    }

    private void onCloseClick(View view) {
		dismiss();
	}
	
	@Override
	public void showEmpty() {
		setVisibility(VISIBLE);
        categoryBinding.suggestDialog.setVisibility(VISIBLE);
        categoryBinding.progressBar.setVisibility(GONE);
	}

	@Override
	public void load(String name) {
		this.itemName = name;
		
		setVisibility(VISIBLE);

        categoryBinding.progressBar.setVisibility(VISIBLE);
        
		// The progress bar stays visible after this call; in this class, showEmpty is what hides
		// it again.
		viewModel.handleSelection(name);
	}

	protected InflatingArrayAdapter<SuggestCategory> newAdapter() {
		categoryAdapter = new SuggestCategoryAdapter(getContext(), new ArrayList<SuggestCategory>());
		return categoryAdapter;
	}

	@Override
	protected SuggestionLoader<SuggestCategory, String> getViewModel() {
		return viewModel;
	}
	
	@Override
	protected LogEvent getPascalEventAtDisplayed() {
		// The display event carries only the exhibit parameters, with neither the suggested ids
		// nor the item name.
		LogEvent.Builder builder = LogEvent.newBuilder("sell", "sell_input_category_suggest_display");
		builder.setProp(TrackingUtil.buildExhibitParams(exhibitProperty).toString());
		return builder.buildAndTrack();
	}
	
	@Override
	protected LogEvent createDismissEvent(List<SuggestCategory> data) {
		List<Integer> candidateIds = getSuggestCategoryIds();
		// With no data this returns null, so no close event is built and the ids gathered above go
		// unused.
		if (data.isEmpty()) {
			return null;
		}
		String suggestedStr = joinIds(candidateIds);
		JSONObject prop = TrackingUtil.buildExhibitParams(exhibitProperty);
		JsonUtils.putOpt(prop, "suggested", suggestedStr);
		JsonUtils.putOpt(prop, "item_name", itemName);
		return LogEvent.newBuilder("sell", "sell_input_category_suggest_close").setProp(prop.toString()).buildAndTrack();
	}
	
	@Override
	protected LogEvent createSelectionEvent(SuggestCategory selectedItem, List<SuggestCategory> vo) {
		List<Integer> candidateIds = getSuggestCategoryIds();
		// The check is on the adapter's rows, not on vo; if no rows are shown, this returns null
		// instead of a selection event.
		if (candidateIds.isEmpty()) {
			return null;
		}
		String suggestedStr = joinIds(candidateIds);
		JSONObject prop = TrackingUtil.buildExhibitParams(exhibitProperty);
		// The selected id goes in as a number, while the suggested ids go in as the single string
		// that joinIds builds.
		JsonUtils.putOpt(prop, "selected", Integer.valueOf(selectedItem.id));
		JsonUtils.putOpt(prop, "suggested", suggestedStr);
		JsonUtils.putOpt(prop, "item_name", itemName);
		return LogEvent.newBuilder("sell", "sell_input_category_suggest_select").setProp(prop.toString()).buildAndTrack();
	}
	
	private List<Integer> getSuggestCategoryIds() {
		List<Integer> result = new ArrayList<>();
		// An empty adapter yields an empty list without subscribing. Otherwise each row is mapped
		// to its id in adapter order and collected synchronously, so rows with ids 12 and 34 give
		// [12, 34].
		if (categoryAdapter.getCount() > 0) {
			result = categoryAdapter.asObservable()
					.map(SuggestCategoryView::categoryIdOf)
					.toList().toBlocking()
					.single();
		}
		return result;
	}
	private static Integer categoryIdOf(SuggestCategory category) {
        return category.id;
    }

	@Override
	public void saveState(Bundle bundle) {
		super.saveState(bundle);
		// The name is written after the base state under its own key; restoreState reads it back,
		// and a missing key gives null.
		bundle.putString("key_item_name", itemName);
	}

	@Override
	public void restoreState(Bundle bundle) {
		super.restoreState(bundle);
		itemName = bundle.getString("key_item_name");
	}
}
