/*
 * Shows a read-only list of point history rows drawn from a cursor handled by CacheListFragment.
 * onCreate creates the formatters, sets the empty view and turns off auto-load and refresh.
 * onActivityCreated attaches the adapter and side padding, and onResume calls load() every time
 * the fragment resumes. During binding, each row's JSON column is parsed into a PointHistoryEntry
 * and formatted into three text views.
 */
package com.rensafen.mercari.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.adapter.BaseCursorAdapter;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.util.CursorUtils;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

/**
 * Fragment showing history of points
 */
public class PointHistoryListFragment extends CacheListFragment {
	/**
	 * Used by the adapter while binding; created in onCreate, so both exist before
	 * onActivityCreated attaches the adapter.
	 */
	private DateFormatter historyHelper;
	private PriceFormatter pointHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		historyHelper = DateFormatter.getInstance();
		pointHelper = PriceFormatter.create();

		// Turns off the base class's automatic loading and refresh; this fragment calls load()
		// itself in onResume.
		setAutoLoadEnabled(false);
		setRefreshEnabled(false);

		//Empty view
		BaseListFragment.EmptyViewBuilder builder = new BaseListFragment.EmptyViewBuilder(R.string.empty_message_point)
				.setMessageResId((R.string.empty_message_point_content))
				.setLinkEnabled(true);
		setEmptyView(builder.buildView());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Set adapter
		PointHistoryAdapter adapter = new PointHistoryAdapter(getActivity());
		setAdapter(adapter);

		// padding
		ListView listView = getListView();
		// The same tablet side padding is applied left and right, with none at top or bottom.
		Resources r = ThisApplication.getInstance().getResources();
		int px = r.getDimensionPixelSize(R.dimen.tablet_side_padding);
		listView.setPadding(px, 0, px, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		load();
	}

	@Override
	protected int ensureListView() {
		return 267;
	}

	@Override
	protected JSONObject getRequestParams() {
		return null;
	}

	/**
	 * Reads the row's JSON column into an entry; amount and created are read as ints, and created
	 * is later passed to formatDateTime.
	 */
	private PointHistoryEntry parseHistoryEntry(Cursor cursor) {
		JSONObject json = CursorUtils.parseJsonColumn(cursor);
		PointHistoryEntry entry = new PointHistoryEntry();
		entry.message = JsonUtils.optString(json, "message");
		entry.amount = JsonUtils.optInt(json, "amount");
		entry.createdAt = JsonUtils.optInt(json, "created");
		return entry;
	}

	public static class PointHistoryEntry {
		public String message;
		public int amount;
		public int createdAt;
	}

	private class PointHistoryAdapter extends BaseCursorAdapter {

		public PointHistoryAdapter(Context context) {
			// A null cursor is passed at construction, so no rows are bound until a cursor is
			// supplied.
			super(context, null, R.layout.row_point, false);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The view holder is cached in the view's default tag, so the findViewById lookups run
			// once per row view; the parsed entry goes under the separate R.id.list_data tag.
			PointHistoryViewHolder history = (PointHistoryViewHolder)view.getTag();
			if (history == null) {
				history = new PointHistoryViewHolder();
				history.messageView = (TextView)view.findViewById(R.id.text_message);
				history.pointView = (TextView)view.findViewById(R.id.text_point);
				history.dateView = (TextView)view.findViewById(R.id.text_date);
				view.setTag(history);
			}

			PointHistoryEntry entry = parseHistoryEntry(cursor);
			history.messageView.setText(entry.message);
			history.pointView.setText(pointHelper.formatSignedAmount(entry.amount));
			history.dateView.setText(historyHelper.formatDateTime(entry.createdAt));
			view.setTag(R.id.list_data, entry);
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so no row responds to clicks or selection.
			return false;
		}

	}

	private class PointHistoryViewHolder {
		TextView messageView;
		TextView pointView;
		TextView dateView;
	}
}
