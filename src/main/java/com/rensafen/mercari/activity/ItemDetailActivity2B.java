package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensafen.mercari.ThisApplication;
import com.rensafen.mercari.abtest.ExperimentApi;
import com.rensafen.mercari.api.ErrorHandler;
import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.fragment.ItemDetailFragment2B;
import com.rensafen.mercari.items.detail.ItemDetailRequester;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.models.PascalItemData;

import org.json.JSONObject;

import javax.inject.Inject;

import rx.Observer;
import uk.mercariapp.mercari.R;

/**
 * Item detail screen of the "2B" layout: loads the item through ItemDetailRequester and shows it in
 * ItemDetailFragment2B. A failed load goes to the error handler.
 */
public class ItemDetailActivity2B extends BaseActivity {
    private static final String FRAGMENT_TAG = "itemDetailFragment2B";

    @Inject Auth auth;
    @Inject ErrorHandler errorHandler;
    @Inject ItemDetailRequester itemDetailRequester;
    @Inject ExperimentApi repository;
    @Inject PreferenceStore preferences;

    private String itemId;
    private ItemDetailAnalyticsData analyticsData;

    public static Intent createIntent(Context context, String itemId, ItemDetailAnalyticsData analyticsData) {
        Intent intent = new Intent(context, ItemDetailActivity2B.class);
        intent.putExtra("id", itemId);
        intent.putExtra("analytics_data", analyticsData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThisApplication.from(this).getItemComponent().inject(this);
        setContentView(R.layout.activity_item_detail_2b);

        itemId = getIntent().getStringExtra("id");
        analyticsData = (ItemDetailAnalyticsData) getIntent().getSerializableExtra("analytics_data");

        itemDetailRequester.subscribeItemDetail(new ItemResultObserver());
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            refresh();
        }
    }

    /**
     * Loads the item again; the fragment is replaced when it arrives.
     */
    public void refresh() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        itemDetailRequester.fetchItemDetail(itemId, analyticsData);
    }

    private void onItemResult(ApiResult result) {
        if (!"items/get".equals(result.getTag()) || isFinishing()) {
            return;
        }
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        JSONObject data = result.isSuccessful() && result.getJson() != null
                ? result.getJson().optJSONObject("data") : null;
        if (data == null) {
            if (!errorHandler.handleApiFailure(result, this)) {
                ThisApplication.from(this).showToast(R.string.error_no_item);
            }
            finish();
            return;
        }
        ItemDetail itemDetail = ItemDetail.parseItemDetail(data);
        PascalItemData pascalItemData = new PascalItemData();
        if (analyticsData != null) {
            pascalItemData.setTab(analyticsData.getTab());
            pascalItemData.setTabId(analyticsData.getTabId());
            pascalItemData.setSource(analyticsData.getSource());
            pascalItemData.setSearchType(analyticsData.getSearchTypeForPascalLog());
            pascalItemData.setSuggest(analyticsData.getSuggestForPascalLog());
            pascalItemData.setFrame(analyticsData.getFrame());
            pascalItemData.setProfileSource(analyticsData.getProfileSource());
            pascalItemData.setSearchConditions(analyticsData.getSearchConditionForPascalLog());
        }
        pascalItemData.setItemDetail(itemDetail);
        setTitle(itemDetail.name);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_container,
                        ItemDetailFragment2B.newInstance(itemDetail,
                                getIntent().getStringExtra("notification_message"), pascalItemData),
                        FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        itemDetailRequester.reset();
        super.onDestroy();
    }

    private class ItemResultObserver implements Observer<ApiResult> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            errorHandler.handleThrowable(e, ItemDetailActivity2B.this);
        }

        @Override
        public void onNext(ApiResult result) {
            onItemResult(result);
        }
    }
}
