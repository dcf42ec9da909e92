/*
 * Lists the signed-in user's transactions as buyer. A tap on one opens the return reason screen
 * for that transaction, passing along the article id this screen was started with. Transactions
 * are fetched again on every onResume with the user's id as buyer_id. The response replaces the
 * adapter contents and the stored return reasons. The reasons also survive recreation through the
 * saved state, while transactions are always fetched again.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.adapter.InAppReturnAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.models.ReturnReason;
import com.rensafen.mercari.models.TransactionEvidence;
import com.rensafen.mercari.ui.ExpandableHeightListView;
import com.rensafen.mercari.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

import uk.mercariapp.mercari.R;

public class InAppReturnListActivity extends BaseActivity
    implements AdapterView.OnItemClickListener, ApiCallback {

  InAppReturnAdapter adapter;

  ArrayList<ReturnReason> returnReasons = new ArrayList<>();

  private LoadingDialogFragment loadingDialog;

  public static Intent createIntent(Context context, String articleId) {
    Intent intent = new Intent(context, InAppReturnListActivity.class);
    intent.putExtra("article_id", articleId);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_in_app_return);
    loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

    ExpandableHeightListView listView = (ExpandableHeightListView) findViewById(
        R.id.list_in_app_return);
    listView.setExpanded(true);
    // The adapter starts empty, so the empty view with the no-item text shows until transactions
    // arrive.
    adapter = new InAppReturnAdapter(this, new ArrayList<>());
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

    TextView textView = (TextView) findViewById(R.id.empty_title_tv);
    textView.setText(R.string.InAppReturnListActivity_no_item);

    // The list shows this empty view whenever the adapter holds no rows.
    listView.setEmptyView(findViewById(R.id.empty_view));

    findViewById(R.id.guide_return_item_tv).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        InAppReturnListActivity.this.gotoGuide("806");
      }
    });
  }

  @Override protected void onResume() {
    super.onResume();
    // Loading in onResume refreshes the list each time the screen returns to the foreground,
    // including after the return request screen closes.
    loadTransactions();
  }

  private void loadTransactions() {
    loadingDialog.showLoading(this);
    JSONObject params = new JSONObject();
    JsonUtils.putOpt(params, "buyer_id", ThisApplication.getInstance().getAuth().getMeId());
    ApiClient.request(120, params, this);
  }

  @Override public void onSuccess(ApiSuccessResponse result) {
    loadingDialog.dismissLoading(getSupportFragmentManager());
    JSONObject data = result.getBody().optJSONObject("data");

    if (data == null) {
      return;
    }

    JSONArray traArray = data.optJSONArray("transactions");
    // When the transactions array is missing or empty, the adapter keeps whatever it showed
    // before.
    if (!JsonUtils.isEmptyArray(traArray)) {
      // Each index in 0..length-1 is parsed into a TransactionEvidence, and toBlocking().single()
      // gathers them on the current thread. For example, three JSON objects yield a three-item
      // list in the same order.
      List<TransactionEvidence> transactions =
          Observable.range(0, traArray.length())
              .map(i -> {
                TransactionEvidence transaction = new TransactionEvidence();
                transaction.parse(traArray.optJSONObject(i));
                return transaction;
              })
              .toList()
              .toBlocking()
              .single();
      adapter.clear();
      adapter.addAll(transactions);
      adapter.notifyDataSetChanged();
    }

    // Reasons are replaced only when the response carries a "reasons" array; otherwise the earlier
    // or restored list stays.
    JSONArray reasonArray = data.optJSONArray("reasons");
    if (reasonArray != null) {
      returnReasons.clear();
      returnReasons.addAll(ReturnReason.parseJsonArray(reasonArray));
    }
  }

  @Override public void onFailure(ApiFailure error) {
    loadingDialog.dismissLoading(getSupportFragmentManager());
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    // The reasons are put into the bundle before super is called; the key matches the one read in
    // onRestoreInstanceState.
    outState.putParcelableArrayList("reasons", returnReasons);
    super.onSaveInstanceState(outState);
  }

  @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs before onResume, so the restored reasons are in place until the reload's response
    // replaces them.
    returnReasons = savedInstanceState.getParcelableArrayList("reasons");
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The tapped row's transaction supplies the evidence id and the item id for the next screen.
    TransactionEvidence evidence =
        (TransactionEvidence) parent.getItemAtPosition(position);
    startActivity(HelpCenterReturnRequestActivity.createIntent(
        InAppReturnListActivity.this,
        evidence.getTransactionEvidenceId(),
        evidence.getItem().itemId,
        getIntent().getStringExtra("article_id")));
  }
}
