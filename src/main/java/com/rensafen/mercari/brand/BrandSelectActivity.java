/*
 * Shows a searchable list of brands from the local database, grouped under initial headers when no
 * search text is entered. Each edit of the action-bar search field cancels the running BrandTask
 * and starts a new one. onBrandsLoaded then refills the shared list that the adapter displays.
 * When started with for_search_filter, a tapped brand is returned to the caller as a result;
 * otherwise it opens a brand search results screen.
 */
package com.rensafen.mercari.brand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar.LayoutParams;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensafen.mercari.activity.BaseActivity;
import com.rensafen.mercari.activity.SearchResultActivity;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.DisplayUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import uk.mercariapp.mercari.R;

public class BrandSelectActivity extends BaseActivity implements OnItemClickListener,
		BrandTask.ResultListener {

	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	private BrandListAdapter adapter;
	/**
	 * Handed to the adapter once, then cleared and refilled in place, so the adapter always holds
	 * this same list.
	 */
	private List<Brand> brands = new ArrayList<Brand>();
	private ListView listView;
	private EditText searchEdit;
	private BrandTask brandTask;
	/**
	 * Set by each searchBrands call and read in onBrandsLoaded to choose the empty-list text and
	 * the fast-scroll mode. A cancelled task does not reach onPostExecute, so the value always
	 * belongs to the request whose result arrives.
	 */
	private boolean hasQuery;
	private boolean forSearchFilter;

	@Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_brand_select);

		adapter = new BrandListAdapter(this, brands);

		listView = (ListView) findViewById(R.id.select_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		final TextView emptyView = (TextView) findViewById(R.id.empty_view);
		// Shown whenever the list is empty, including before the first load. onBrandsLoaded
		// switches it to the no-match text after an empty search.
		emptyView.setText(R.string.error_brand);
		listView.setEmptyView(emptyView);

		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressLayout.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);

		forSearchFilter = getIntent().getBooleanExtra("for_search_filter", false);

		initSearchView();
		// A null keyword loads the full list with initial headers.
		searchBrands(null);
	}

	@Override
	protected void onHomeSelected() {
		closeActivity();
	}

	private void closeActivity() {
		hideKeyboard();
		// finish() is posted to the search field's message queue, so it runs after the
		// keyboard-hide request made just before.
		searchEdit.post(new Runnable() {
			@Override
			public void run()
			{
				BrandSelectActivity.this.finish();
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	public void initSearchView() {
		searchEdit = (EditText) getLayoutInflater().inflate(R.layout.actionbar_search, null);
		getSupportActionBar().setCustomView(searchEdit, new LayoutParams(createSearchLayoutParams()));
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String searchWord = s.toString();
				searchBrands(searchWord);
			}
		});

		searchEdit.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.theme_accent), PorterDuff.Mode.SRC_ATOP);
	}

	private void searchBrands(String keyword) {
		// Cancelling the previous task stops an older, slower result from replacing the list for
		// the current text.
		if( brandTask != null ) brandTask.cancel(true);
		hasQuery = !Strings.isBlank(keyword);

		brandTask = new BrandTask();
		brandTask.setListener(this);
		// The search SQL takes three LIKE patterns from BrandTask. The first two are matched
		// against name with full-width and ASCII spaces removed. The third is matched against
		// sub_name with apostrophes, spaces, dots and hyphens removed. The full-list SQL also
		// selects brand_initial, which BrandTask needs to build the headers.
		brandTask.setQuery(
				hasQuery ? "select brand_id,name,sub_name from item_brands where replace(replace(name,'　',''),' ','') like ? or replace(replace(name,'　',''),' ','') like ? or replace(replace(replace(replace(sub_name,'''',''),' ',''),'.',''),'-','') like ?" : "select brand_initial,brand_id,name,sub_name from item_brands");
		if( hasQuery ) {
			brandTask.execute(keyword);
		}else{
			brandTask.execute();
		}
	}

	private LayoutParams createSearchLayoutParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Margins of 0, 0, 16, 0 leave a gap on the right side only.
		final Rect rect = DisplayUtils.createRect(0, 0, 16, 0);
		params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		return params;
	}

	@Override
	public void onItemClick(
			AdapterView<?> parent,
			View view,
			int position,
			long id)
	{
		Brand brand = (Brand)parent.getItemAtPosition(position);
		// Header entries only group the brands and are not selectable.
		if (brand.isSection) {
			return;
		}

		if( forSearchFilter ){
			Intent intent = new Intent();
			// The caller reads select_id and select_name. Choosing the not-specified entry returns
			// id 0.
			intent.putExtra("select_id", brand.id);
			intent.putExtra("select_name", brand.name);
			setResult(RESULT_OK, intent);
			closeActivity();
		}else{
			SearchKeys keys = new SearchKeys();
			keys.brandName = brand.name;
			keys.brandId = brand.id;
			keys.searchType = "brand";
			startActivity(new SearchResultActivity.SearchResultIntentBuilder(this)
					.setSearchKeys(keys)
					.setPascalSearchType("brand")
					.setSearchFrom(getIntent().getStringExtra("search_from"))
					.build());
		}
	}

	public void hideProgress() {
		progressBar.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		progressBar.clearAnimation();
		progressBar.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	@SuppressLint("NewApi")
	public void onBrandsLoaded(List<Brand> Brands) {
		hideProgress();

		brands.clear();

		if( hasQuery ) {
			if( Brands.isEmpty() ) {
				final TextView emptyView = (TextView) findViewById(R.id.empty_view);
				emptyView.setText(R.string.empty_brand);
			}
			// Fast scroll goes with the sectioned full list; filtered results have no headers to
			// jump between.
			listView.setFastScrollEnabled(false);
			listView.setFastScrollAlwaysVisible(false);
		}else{
			listView.setFastScrollEnabled(true);
			listView.setFastScrollAlwaysVisible(true);
		}

		if( forSearchFilter ){
			// In filter mode, a not-specified entry with id 0 is placed before all results, so the
			// list is never empty, even when the search matched nothing.
			Brand notSpecifiedBrand = new Brand();
			notSpecifiedBrand.name = SearchKeys.NOT_SPECIFIED_NAME;
			notSpecifiedBrand.id = 0;
			notSpecifiedBrand.isSection = false;
			notSpecifiedBrand.isNotBrand = true;
			notSpecifiedBrand.section = 0;
			brands.add(notSpecifiedBrand);
		}

		brands.addAll(Brands);

		// Sections are recalculated from the final list, including any not-specified entry, before
		// the adapter redraws.
		adapter.updateSections(brands);
		adapter.notifyDataSetChanged();
	}
}
