/*
 * Shows one news entry fetched by id. onCreate uses the "header" extra as a provisional title,
 * then asks ApiClient for the entry with this activity as callback. onSuccess maps the "data"
 * object's fields into an ItemSummary, and showNews copies them into the views. Both callbacks
 * hide the progress view.
 */
package com.rensafen.mercari.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.helper.DateFormatter;
import com.rensafen.mercari.models.ItemSummary;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

import uk.mercariapp.mercari.R;

public class NewsDetailActivity extends BaseActivity implements ApiCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);

        // A missing "id" extra falls back to 0, which is still sent.
        int id = getIntent().getIntExtra("id", 0);
        String title = getIntent().getStringExtra("header");
        if (!Strings.isBlank(title)) {
            setTitle(title);
        }
        loadNews(id);
    }

    private void loadNews(int id) {
        JSONObject params = new JSONObject();
        JsonUtils.putOpt(params, "id", id);
        // This activity is the callback, so the reply arrives in onSuccess or onFailure.
        ApiClient.get(13, params, this);
    }

    private void showNews(ItemSummary item) {
        TextView title = (TextView)findViewById(R.id.text_title);
        TextView text = (TextView)findViewById(R.id.text_body);
        TextView date = (TextView)findViewById(R.id.text_date);
        title.setText(item.name);
        // imageUrl holds the "body" field here, so it fills the body text.
        text.setText(item.imageUrl);
        date.setText(DateFormatter.getInstance().formatDateTime(item.count));
        // Replaces the title set in onCreate with the "header" field from the response.
        setTitle(item.status);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Hidden before parsing, so the progress view is gone even when parsing throws.
        findViewById(R.id.progress).setVisibility(View.GONE);

        JSONObject body = response.getBody();
        try {
            // A missing "data" key throws rather than returning null; the catch below logs it and
            // the views stay unfilled.
            JSONObject data = body.getJSONObject("data");
            if (data != null) {
                ItemSummary item = new ItemSummary();
                item.name = JsonUtils.optString(data, "title");
                item.imageUrl = JsonUtils.optString(data, "body");
                item.count = JsonUtils.optInt(data, "updated");
                item.status = JsonUtils.optString(data, "header");
                showNews(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(ApiFailure failure) {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

}
