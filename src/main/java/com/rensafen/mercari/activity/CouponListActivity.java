/*
 * Lists the user's coupons, either from a list passed in the launching intent or, when none is
 * passed, from an API request answered through onSuccess or onFailure; every path ends in
 * showCoupons. In purchase mode rows are clickable: picking a different coupon returns it as the
 * "coupon" extra and closes, while tapping the current one clears the selection and stays open
 * with an empty OK result. Each tap is logged through Puree. When launched externally, back and
 * home go to the home screen in a new task.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.adapter.CouponAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.Coupon;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class CouponListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ApiCallback {

	public static final String EXTRA_COUPON_LIST = "coupon_list";
	public static final String EXTRA_SELECT_COUPON = "select_coupon";
	public static final String EXTRA_ITEM_ID = "item_id";
	public static final String EXTRA_MODE = "mode";

	public static final int MODE_SETTING = 0;
	public static final int MODE_PURCHASE = 1;

	private LoadingDialogFragment loadingDialog;
	private Coupon selectedCoupon;
	private String itemId;

	/**
	 * Captured once in onCreate so back and home handling keep the same choice for the whole life
	 * of the screen.
	 */
	private boolean launchedExternally;

	public static Intent createIntent(Context context) {
		return new Intent(context, CouponListActivity.class);
	}

	/**
	 * Supplying a non-null coupon list skips the network request; mode decides whether rows can be
	 * selected.
	 */
	public static Intent createIntentWithCoupons(Context context,
			ArrayList<Coupon> coupons, Coupon selectedCoupon, String item_id,
			int mode) {
		Intent intent = new Intent(context, CouponListActivity.class);
		intent.putExtra(EXTRA_COUPON_LIST, coupons);
		intent.putExtra(EXTRA_SELECT_COUPON, selectedCoupon);
		intent.putExtra(EXTRA_ITEM_ID, item_id);
		intent.putExtra(EXTRA_MODE, mode);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);

		Intent intent = getIntent();
		selectedCoupon = ((Coupon) intent
				.getSerializableExtra(EXTRA_SELECT_COUPON));
		itemId = intent.getStringExtra(EXTRA_ITEM_ID);
		launchedExternally = isExternalLaunch();

		ArrayList<Coupon> coupons = (ArrayList<Coupon>) intent
				.getSerializableExtra(EXTRA_COUPON_LIST);
		// With no list in the intent, a loading dialog is shown and request 128 is sent; the
		// dialog is dismissed in both onSuccess and onFailure.
		if (coupons == null) {
			loadingDialog = LoadingDialogFragment.newInstance();
			loadingDialog.showLoading(this);
			ApiClient.get(128, null, this);
		} else {
			showCoupons(coupons);
		}
	}

	/**
	 * The mode is read from the intent on each call, defaulting to MODE_SETTING, so a missing
	 * extra gives a read-only list.
	 */
	public void showCoupons(List<Coupon> coupons) {
		CouponAdapter adapter = new CouponAdapter(this, coupons);
		ListView lvCoupons = (ListView) findViewById(R.id.coupon_list);
		int messageResId;
		if (getIntent().getIntExtra(EXTRA_MODE, MODE_SETTING) == MODE_PURCHASE) {
			messageResId = R.string.CouponsListActivity_message_from_purchase;
			adapter.setSelectable(true);
			adapter.setSelectedCoupon(selectedCoupon);
			lvCoupons.setOnItemClickListener(this);
		} else {
			messageResId = R.string.CouponsListActivity_message_from_setting;
			adapter.setSelectable(false);
		}

		TextView headerView = (TextView) View.inflate(this,
				R.layout.header_coupon_list, null);
		headerView.setText(messageResId);
		// The header is added as not selectable and takes list position 0, which shifts each
		// coupon down by one.
		lvCoupons.addHeaderView(headerView, null, false);

		View footerView = View.inflate(this, R.layout.footer_coupon_list, null);
		lvCoupons.addFooterView(footerView, null, false);
		lvCoupons.setAdapter(adapter);
		// When the adapter has no coupons, the empty view is shown in place of the list.
		lvCoupons.setEmptyView(findViewById(R.id.empty_view));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// ヘッダービューに対するリスナーは呼び出されないが、念のため
		if (position == 0) {
			return;
		}
		// getItemAtPosition goes through the header wrapper, so position 1 maps to the first
		// coupon.
		Coupon coupon = (Coupon) parent.getItemAtPosition(position);

		JSONObject logData = new JSONObject();
		JsonUtils.putOpt(logData, "item_id", itemId);
		JsonUtils.putOpt(logData, "coupon_id", Integer.valueOf(coupon.id));
		JsonUtils.putOpt(logData, "coupon_expire",
				Integer.valueOf(coupon.expire));
		JsonUtils.putOpt(logData, "coupon_return_type",
				coupon.return_type);
		JsonUtils.putOpt(logData, "coupon_return_value",
				Integer.valueOf(coupon.return_value));
		// Tapping the coupon that is already selected logs a delete, and any other coupon logs a
		// select.
		String logLabel = !coupon.equals(selectedCoupon) ? "buy_coupon_select"
				: "buy_coupon_delete";
		Puree.send(LogEvent.newBuilder("buy", logLabel)
				.setData(logData.toString()).build());

		if (coupon.equals(selectedCoupon)) {
			this.selectedCoupon = null;
			// addHeaderView makes the list wrap the adapter, so the CouponAdapter has to be
			// unwrapped before it can be updated.
			CouponAdapter adapter = (CouponAdapter) (((HeaderViewListAdapter) parent
					.getAdapter()).getWrappedAdapter());
			adapter.setSelectedCoupon(null);
			adapter.notifyDataSetChanged();
			// An OK result with no "coupon" extra tells the caller the selection was removed; the
			// screen stays open.
			setResult(RESULT_OK, new Intent());
		} else {
			Intent result = new Intent();
			result.putExtra("coupon", coupon);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	@Override
	protected void onHomeSelected() {
		if (launchedExternally) {
			gotoHomeAndNewTask();
		} else {
			super.onHomeSelected();
		}
	}

	@Override
	public void onBackPressed() {
		if (launchedExternally) {
			gotoHomeAndNewTask();
		} else {
			super.onBackPressed();
		}
	}

	/* ApiCallback */
	@Override
	public void onSuccess(ApiSuccessResponse response) {
		int statusCode = response.getStatusCode();
		loadingDialog.dismissLoading(getSupportFragmentManager());
		switch (statusCode) {
		// Only a status code of 128, the same number passed to ApiClient.get, is parsed; a body
		// without "data" leaves the list unset.
		case 128:
			JSONObject data = response.getBody().optJSONObject("data");
			if (data != null) {
				showCoupons(Coupon.parseArray(data
						.optJSONArray("coupons")));
			}
			break;
		}
	}

	@Override
	public void onFailure(ApiFailure failure) {
		loadingDialog.dismissLoading(getSupportFragmentManager());
		// On failure an empty list is shown, so the user sees the empty view and not a blank
		// screen.
		showCoupons(new ArrayList<Coupon>());
	}
}
