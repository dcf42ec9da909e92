/*
 * A brand version of the suggestion panel: it supplies a BrandListAdapter, the
 * SuggestBrandViewModel loader, a title and the tracking events. It keeps the last load parameters
 * so that the dismiss and selection events can report the item name. Those parameters are saved to
 * and restored from the state bundle across recreation. The editing flag chooses between the edit
 * and input event names.
 */
package com.rensafen.mercari.brand;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.ui.BaseSuggestListingView;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.TrackingUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class SuggestBrandView extends BaseSuggestListingView<Brand, SuggestBrandViewModel.Params> {

	private SuggestBrandViewModel viewModel = new SuggestBrandViewModel();
	/**
	 * This is set by load or restoreState. The dismiss and selection events read params.name, so
	 * one of those must have run first.
	 */
	private SuggestBrandViewModel.Params params;
	private boolean editing;

	public SuggestBrandView(Context context) {
		super(context);
	}

	public SuggestBrandView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	@Override
	public void load(SuggestBrandViewModel.Params params) {
		// The params are stored before super.load, so they are in place for any event raised while
		// loading.
		this.params = params;
		super.load(params);
	}

	@Override
	protected ArrayAdapter<Brand> createAdapter() {
		// The adapter starts with an empty list.
		return new BrandListAdapter(getContext(), new ArrayList<Brand>());
	}

	@Override
	protected BaseSuggestListingView.SuggestionLoader<Brand, SuggestBrandViewModel.Params> getViewModel() {
		return viewModel;
	}

	@Override
	protected int getTitleStringId() {
		return R.string.SuggestBrandOptionView_title;
	}

	@Override
	protected LogEvent getPascalEventAtDisplayed() {
		// The event name depends on whether an existing listing is being edited or a new one is
		// being entered.
		LogEvent.Builder builder = LogEvent.newBuilder(
				"sell", editing ? "sell_edit_brand_suggest_display" : "sell_input_brand_suggest_display");
		builder.setProp(TrackingUtil.buildExhibitParams(exhibitProperty).toString());
		return builder.buildAndTrack();
	}

	@Override
	protected LogEvent createDismissEvent(List<Brand> suggestions) {
		// When no suggestions were shown, no close event is logged and null is returned.
		if (suggestions.isEmpty()) return null;
		JSONObject optedParams = TrackingUtil.buildExhibitParams(exhibitProperty);
		// The suggested brand ids are recorded in the order of the suggestion list.
		JsonUtils.putOpt(optedParams, "suggested", joinIds(toBrandIds(suggestions)));
		JsonUtils.putOpt(optedParams, "item_name", params.name);
		return LogEvent.newBuilder(
				"sell", editing ? "sell_edit_brand_suggest_close" : "sell_input_brand_suggest_close")
				.setProp(optedParams.toString()).buildAndTrack();
	}

	@Override
	protected LogEvent createSelectionEvent(Brand selected, List<Brand> suggestions) {
		if (suggestions.isEmpty()) return null;
		JSONObject optedParams = TrackingUtil.buildExhibitParams(exhibitProperty);
		JsonUtils.putOpt(optedParams, "suggested", joinIds(toBrandIds(suggestions)));
		JsonUtils.putOpt(optedParams, "item_name", params.name);
		// The selected brand's id is logged next to the full suggestion list, so each pick can be
		// matched against what was offered.
		JsonUtils.putOpt(optedParams, "selected", Integer.valueOf(selected.id));
		return LogEvent.newBuilder(
				"sell", editing ? "sell_edit_brand_suggest_select" : "sell_input_brand_suggest_select")
				.setProp(optedParams.toString()).buildAndTrack();
	}

	private List<Integer> toBrandIds(List<Brand> brands) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Brand b : brands) {
			ids.add(b.id);
		}
		return ids;
	}

	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		// The params are written only when a load happened. On restore, a missing key leaves
		// params null.
		if (params != null) outState.putParcelable("key_params_to_update", params);
	}

	@Override
	public void restoreState(Bundle inState) {
		super.restoreState(inState);
		params = inState.getParcelable("key_params_to_update");
	}

}
