/*
 * Lets the user pick a brand while listing an item and returns the chosen id and name as the
 * activity result. The list is filled by AsyncTasks that read LegacyBrandStore, driven by a search
 * field in the action bar. When a category and item name are passed in, a SuggestBrandView asks
 * for suggested brands first. In that case the search field appears only after the suggestions are
 * cancelled or come back empty. Each edit cancels the running task and starts a new one, and
 * results replace the shared brands list on the main thread in onPostExecute.
 */
package com.rensafen.mercari.brand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rensafen.mercari.activity.ExhibitSubScreenActivity;
import com.rensafen.mercari.models.ExhibitProperty;
import com.rensafen.mercari.ui.BaseSuggestListingView;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

public class ExhibitBrandSelectActivity extends ExhibitSubScreenActivity
		implements AdapterView.OnItemClickListener, BaseSuggestListingView.ViewListener<Brand> {
	
	private String brandGroupId;
	private BrandListAdapter adapter;
	private ListView listView;
	/**
	 * The adapter is given this same list, so the tasks clear and refill it in place and then
	 * notify the adapter.
	 */
	private List<Brand> brands = new ArrayList<Brand>();
	private EditText searchEditText;

	private String itemName;
	private int categoryId;
	private SuggestBrandView suggestView;

	/**
	 * Holds the one load task allowed to publish results. Starting a new search cancels the
	 * previous one.
	 */
	private AsyncTask<String, Integer, List<Brand>> currentTask;

	public static Intent createIntent(Context context, ExhibitProperty property, String brandGroupId) {
		Intent intent = new Intent();
		putExhibitProperty(intent, property);
		intent.setClass(context, ExhibitBrandSelectActivity.class);
		// Callers read these extras back in onCreate. createIntentWithCategory adds category_id
		// and name on top of them.
		intent.putExtra("brand_group_id", brandGroupId);
		return intent;
	}

	public static Intent createIntentWithCategory(
			Context context, ExhibitProperty property, String brandGroupId, int categoryId, String itemName) {
		Intent intent = createIntent(context, property, brandGroupId);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("name", itemName);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibit_brand_select);
		this.brandGroupId = getIntent().getStringExtra("brand_group_id");

		// A missing category gives -1, which the check below treats the same as no category.
		this.categoryId = getIntent().getIntExtra("category_id", -1);
		this.itemName = getIntent().getStringExtra("name");

		adapter = new BrandListAdapter(this, brands);
		listView = (ListView) findViewById(R.id.select_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The keyboard is hidden in a posted runnable, so it runs after this touch has been
		// dispatched. Returning false on ACTION_DOWN leaves that event to the ListView, so clicks
		// and scrolling still work.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					listView.post(new Runnable() {
						@Override
						public void run() {
							hideKeyboard();
						}
					});
					return false;
				}
				return false;
			}
		});

		// setupSearchBar starts the full load right away, so the list is filled even while the
		// search field is hidden.
		setupSearchBar();
		searchEditText.setVisibility(View.GONE);

		suggestView = (SuggestBrandView) findViewById(R.id.suggest_brand_view);
		suggestView.setEditing(exhibitProperty.isMultiple());
		suggestView.setExhibitProperty(exhibitProperty);
		suggestView.setViewListener(this);

		// Without a positive category id and a non-blank item name, suggestions cannot be
		// requested, so only the search field is shown.
		if (categoryId <= 0 || Strings.isBlank(itemName)) {
			searchEditText.setVisibility(View.VISIBLE);
			suggestView.setVisibility(View.GONE);
		} else {
			// On a fresh start the suggestions are requested. After recreation, the saved
			// suggestion state is restored instead. If the restored view has items, showEmpty is
			// called and the search field stays hidden. Otherwise the search field is shown.
			if (savedInstanceState == null) {
				suggestView.setVisibility(View.VISIBLE);
				suggestView.load(new SuggestBrandViewModel.Params(itemName, Integer.toString(categoryId), brandGroupId));
			} else {
				suggestView.restoreState(savedInstanceState);
				if (suggestView.hasItems()) {
					suggestView.showEmpty();
				} else {
					searchEditText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (suggestView != null) {
			suggestView.saveState(outState);
		}
	}

	@Override
	protected void onHomeSelected() {
		closeScreen();
	}

	/**
	 * Asks for the keyboard to close first. finish is posted so that it runs on a later pass of
	 * the main loop, after that request.
	 */
	private void closeScreen() {
		hideKeyboard();
		searchEditText.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The search field's window token is used because it belongs to the window the keyboard
		// was opened for.
		im.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	public void setupSearchBar() {
		LayoutInflater inflator = getLayoutInflater();
		searchEditText = (EditText) inflator.inflate(R.layout.actionbar_search, null);
		// The search field is placed as the action bar's custom view, filling it apart from the
		// end margin built below.
		getSupportActionBar().setCustomView(searchEditText, new ActionBar.LayoutParams(createSearchBarParams()));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit triggers a search. Clearing the text makes the keyword blank, which
				// reloads the full list.
				startSearch(s.toString());
			}
		});
		searchEditText.getBackground().setColorFilter(
				ContextCompat.getColor(this, R.color.theme_accent), PorterDuff.Mode.SRC_ATOP);

		// null counts as blank, so this starts an InitialTask.
		startSearch(null);
	}

	private ActionBar.LayoutParams createSearchBarParams() {
		ActionBar.LayoutParams ret = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		Rect margin = DisplayUtils.createRect(0, 0, 16, 0);
		ret.setMargins(margin.left, margin.top, margin.right, margin.bottom);
		return ret;
	}

	private void startSearch(String keyword) {
		// A task cancelled this way does not run onPostExecute, so its results cannot overwrite
		// newer ones.
		if (currentTask != null) currentTask.cancel(true);
		if (Strings.isBlank(keyword)) {
			currentTask = new InitialTask();
		} else {
			currentTask = new SearchTask();
		}
		// The keyword becomes params[0]. Only SearchTask reads it.
		currentTask.execute(keyword);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Brand brand = (Brand) parent.getItemAtPosition(position);
		// Section rows are ignored. The not-brand row returns id 0 with its label as the name.
		if (!brand.isSection) {
			returnSelection(brand.name, brand.id);
		}
	}

	@Override
	public void onSelect(Brand brand) {
		returnSelection(brand.name, brand.id);
	}

	@Override
	public void onCancel() {
		// Cancelling the suggestions shows the search field so the user can browse the full list.
		searchEditText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEmpty() {
		suggestView.dismiss();
		searchEditText.setVisibility(View.VISIBLE);
	}

	private void returnSelection(String name, int id) {
		Intent data = new Intent();
		// The caller reads the choice from select_id and select_name.
		data.putExtra("select_id", id);
		data.putExtra("select_name", name);
		setResult(RESULT_OK, data);
		closeScreen();
	}

	private class InitialTask extends AsyncTask<String, Integer, List<Brand>> {

		@Override
		protected List<Brand> doInBackground(String... params) {
			return loadBrands(params);
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(List<Brand> result) {
			showBrands(result);
		}

		/**
		 * The two header rows come first, so positions 0 and 1 are always the blank header and the
		 * not-brand row.
		 */
		protected List<Brand> loadBrands(String... params) {
			List<Brand> result = new ArrayList<Brand>();
			result.addAll(createHeaderBrands());
			result.addAll(LegacyBrandStore.loadBrandsByGroup(brandGroupId));
			return result;
		}

		@SuppressLint("NewApi")
		protected void showBrands(List<Brand> result) {
			brands.clear();
			brands.addAll(result);
			// Only the full load rebuilds the sections and turns fast scroll on. SearchTask leaves
			// the last sections in place and turns fast scroll off.
			adapter.updateSections(brands);
			adapter.notifyDataSetChanged();
			listView.setFastScrollEnabled(true);
			listView.setFastScrollAlwaysVisible(true);
		}
	}

	private class SearchTask extends AsyncTask<String, Integer, List<Brand>> {

		@Override
		protected List<Brand> doInBackground(String... params) {
			return loadBrands(params);
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(List<Brand> result) {
			showBrands(result);
		}

		protected List<Brand> loadBrands(String... params) {
			List<Brand> result = new ArrayList<Brand>();
			result.addAll(createHeaderBrands());
			result.addAll(LegacyBrandStore.searchBrands(brandGroupId, params[0]));
			return result;
		}

		@SuppressLint("NewApi")
		protected void showBrands(List<Brand> result) {
			brands.clear();
			brands.addAll(result);
			adapter.notifyDataSetChanged();
			listView.setFastScrollEnabled(false);
			listView.setFastScrollAlwaysVisible(false);
		}
	}

	/**
	 * Builds the rows shown above every list. The first is a blank header with both flags set,
	 * which the adapter draws at zero height as type 0. The second is the not-brand row with id 0,
	 * drawn as type 2.
	 */
	private List<Brand> createHeaderBrands() {
		List<Brand> result = new ArrayList<Brand>();
		Brand header = new Brand();
		header.id = 0;
		header.isNotBrand = true;
		header.isSection = true;
		header.section = 0;
		header.name = " ";
		result.add(header);

		Brand notBrand = new Brand();
		notBrand.id = 0;
		notBrand.isNotBrand = true;
		notBrand.isSection = false;
		notBrand.section = 0;
		notBrand.name = getResources().getString(R.string.not_brand_select);
		result.add(notBrand);
		return result;
	}

}
