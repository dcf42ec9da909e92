/*
 * Runs one brand query against the local database off the main thread and hands the resulting
 * Brand list to a listener on the main thread. setQuery and setListener must be called before
 * execute. An optional search word becomes three LIKE patterns. Without a search word, rows are
 * grouped by their brand_initial column into a header entry followed by that initial's brands.
 */
package com.rensafen.mercari.brand;

import android.database.Cursor;
import android.os.AsyncTask;

import com.rensafen.mercari.data.DatabaseManager;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.KanaConverter;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class BrandTask extends AsyncTask<String, Void, List<Brand>> {

	public static interface ResultListener {
		public void onBrandsLoaded(List<Brand> Brands);
	}

	private ResultListener listener;
	private String query;

	public BrandTask(){
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected List<Brand> doInBackground(String... args) {
		return queryBrands(args);
	}

	@Override
	protected void onPostExecute(List<Brand> result) {
		deliverResult(result);
	}

	protected List<Brand> queryBrands(String... args) {
		List<Brand> Brands = new ArrayList<Brand>();

		// With no SQL set, no query runs and the listener receives null.
		if( Strings.isBlank(query) ){
			return null;
		}

		boolean hasQuery = args.length != 0 && args[0] != null;
		String[] params = null;
		if( hasQuery ) {
			// Each pattern wraps the word in % for a substring match; for example, "ab" becomes
			// "%ab%".
			String likeStringHiragana = "%" + KanaConverter.toHiragana(args[0]) + "%";
			String likeStringKatakana = "%" + KanaConverter.toKatakana(args[0]) + "%";
			String likeStringZenkaku = "%" + args[0] + "%";
			// Removes dots, hyphens, apostrophes, ASCII spaces and full-width spaces, matching the
			// replace calls in the SQL so both sides are compared without them.
			Pattern blankPattern = Pattern.compile("\\.|-|\\'| |　");
			String likeStringHankaku = blankPattern.matcher(likeStringZenkaku).replaceAll("");
			params = new String[] {
					blankPattern.matcher(likeStringHiragana).replaceAll(""),
					blankPattern.matcher(likeStringKatakana).replaceAll(""),
					likeStringHankaku
			};
		}

		Cursor c = DatabaseManager.query(query, params);
		// section starts at -1 so the first header gets 0. In search mode it stays -1 for every
		// row.
		int section = -1;
		String prevInitial = null;
		if( c.moveToFirst() ) {
			do {
				if(!hasQuery){
					String initial = CursorUtils.getStringColumn(c, "brand_initial").trim();
					// A header is added whenever the initial differs from the previous row's, so
					// rows must arrive grouped by initial. For example, initials A, A, B produce
					// headers with sections 0 and 1.
					if( Strings.isBlank(prevInitial) || !prevInitial.equals(initial) ) {
						section++;
						Brand Brand = new Brand();
						Brand.isSection = true;
						Brand.isNotBrand = false;
						Brand.name = initial;
						Brand.section = section;
						Brands.add(Brand);
						prevInitial = initial;
					}
				}

				Brand Brand = new Brand();
				Brand.id = CursorUtils.getIntColumn(c, "brand_id");
				Brand.name = CursorUtils.getStringColumn(c, "name");
				Brand.sub_name = CursorUtils.getStringColumn(c, "sub_name");
				Brand.isSection = false;
				Brand.isNotBrand = false;
				Brand.section = section;
				Brands.add(Brand);

			} while( c.moveToNext() );
		}
		c.close();

		return Brands;
	}

	protected void deliverResult(List<Brand> result) {
		// Called from onPostExecute, so the listener runs on the main thread.
		super.onPostExecute(result);

		if( listener != null ) {
			listener.onBrandsLoaded(result);
		}
	}
}
