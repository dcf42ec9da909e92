/*
 * Lets the buyer choose a return reason for a purchased item, then opens the help-center return
 * request form for that reason in a web screen. On first creation it sends two API requests: one
 * for the reasons and one for the item's details. Both answer through onSuccess and onFailure,
 * which fill the reason list, the title and the photo. The reasons, name and photo URL are saved
 * in the instance state and restored on recreation without another request. A tap on a reason
 * builds the form URL from the intent extras, the access token and the reason's id.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rensafen.mercari.adapter.ReturnReasonAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.lang.constant.ServerUrls;
import com.rensafen.mercari.models.ReturnReason;
import com.rensafen.mercari.ui.CachedImageView;
import com.rensafen.mercari.ui.ExpandableHeightListView;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class HelpCenterReturnRequestActivity extends BaseActivity
    implements AdapterView.OnItemClickListener, ApiCallback {

  /**
   * The list starts empty so the first reasons response can be appended with addAll. On recreation
   * it is replaced by the restored list.
   */
  private ArrayList<ReturnReason> returnReasons = new ArrayList<>();

  private String itemName;
  private String photoUrl;

  private LoadingDialogFragment loadingDialog;

  public static Intent createIntent(Context context, String transactionEvidenceId, String itemId,
      String articleId) {
    Intent intent = new Intent(context, HelpCenterReturnRequestActivity.class);
    intent.putExtra("transaction_evidence_id", transactionEvidenceId);
    intent.putExtra("item_id", itemId);
    intent.putExtra("article_id", articleId);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_return_request);

    String transactionEvidenceId = getIntent().getStringExtra("transaction_evidence_id");
    String itemId = getIntent().getStringExtra("item_id");
    ExpandableHeightListView listView = (ExpandableHeightListView) findViewById(R.id.list_return_reasons);
    TextView itemText = (TextView) findViewById(R.id.text_title);
    CachedImageView itemImage = (CachedImageView) findViewById(R.id.return_item_iv);
    listView.setExpanded(true);
    listView.setOnItemClickListener(this);

    // One non-cancelable loading dialog serves both requests.
    loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

    if (savedInstanceState == null) {
      JSONObject reasonsParams = new JSONObject();
      JsonUtils.putOpt(reasonsParams, "transaction_evidence_id", transactionEvidenceId);
      JsonUtils.putOpt(reasonsParams, "item_id", itemId);
      // The dialog is shown once for two requests, and whichever response arrives first dismisses
      // it, through either onSuccess or onFailure.
      loadingDialog.showLoading(this);
      ApiClient.request(133, reasonsParams, this);

      JSONObject itemParams = new JSONObject();
      JsonUtils.putOpt(itemParams, "id", itemId);
      // The item request sends only the item id and is matched by case 6 in onSuccess.
      ApiClient.request(6, itemParams, this);

    } else {
      // Restoring from the saved state fills the list, title and image right away, with no network
      // call.
      returnReasons = savedInstanceState.getParcelableArrayList("reasons");
      itemName = savedInstanceState.getString("name");
      photoUrl = savedInstanceState.getString("photo_url");
      listView.setAdapter(new ReturnReasonAdapter(this, returnReasons));
      itemText.setText(itemName);
      itemImage.setUrl(photoUrl);
    }

  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelableArrayList("reasons", returnReasons);
    outState.putString("name", itemName);
    outState.putString("photo_url", photoUrl);
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    HashMap<String, String> params = new HashMap<>();
    params.put("access_token", getThisApplication().getAuth().getAccessToken());
    params.put("transaction_evidence_id", getIntent().getStringExtra("transaction_evidence_id"));
    params.put("item_id", getIntent().getStringExtra("item_id"));
    params.put("article_id", getIntent().getStringExtra("article_id"));
    // The reason id is read from the adapter's item at the tapped position and sent as a string.
    params.put("return_reason_id",
        String.valueOf(((ReturnReason) parent.getItemAtPosition(position)).getId()));
    // The form URL is the help-center base plus "return_request_form/", with these five values
    // added as parameters.
    startActivity(WebActivity.createIntent(this,
        UrlBuilder.buildUrl(ServerUrls.helpCenterUrl + "return_request_form/", params)));
  }

  @Override public void onSuccess(ApiSuccessResponse result) {
    loadingDialog.dismissLoading(getSupportFragmentManager());
    JSONObject body = result.getBody();
    // A response without a body, or without a "data" object, is ignored.
    if (body != null) {
      JSONObject data = body.optJSONObject("data");
      if (data == null) {
        return;
      }

      try {
        // The cases use the same numbers that onCreate passes to ApiClient.request, so each
        // response is routed to the code for its request.
        switch (result.getStatusCode()) {
          case 6:
            itemName = data.getString("name");
            TextView itemText = (TextView) findViewById(R.id.text_title);
            CachedImageView itemImage = (CachedImageView) findViewById(R.id.return_item_iv);
            // If the views can't be found, itemName is still stored, so it is saved with the
            // state, but nothing is displayed.
            if (itemText == null || itemImage == null) {
              return;
            }
            itemText.setText(itemName);
            JSONArray photos = data.getJSONArray("photos");
            // Only the first photo of the item is shown and saved.
            if (photos != null && photos.length() > 0) {
              photoUrl = photos.getString(0);
              itemImage.setUrl(photoUrl);
            }
            break;
          case 133:
            // New reasons are appended to the existing list before a fresh adapter is set on it.
            returnReasons.addAll(ReturnReason.parseJsonArray(data.getJSONArray("reasons")));
            ExpandableHeightListView listView = (ExpandableHeightListView) findViewById(
                R.id.list_return_reasons);
            if (listView == null) {
              return;
            }
            listView.setAdapter(new ReturnReasonAdapter(this, returnReasons));
            break;
        }
      } catch (JSONException e) {
      }
    }
  }

  @Override public void onFailure(ApiFailure error) {
    loadingDialog.dismissLoading(getSupportFragmentManager());
  }
}
