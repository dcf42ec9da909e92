/*
 * Turns an incoming search request into a SearchResultActivity launch and then closes, without
 * setting any content view. When the "is_exturnal_launch" extra is true, the search keys come from
 * the intent's URI, and the "referer" query parameter sets the search type. Otherwise the extras
 * are converted to JSON, the keys are parsed from it, and navigation fields are copied onto the
 * builder. In both cases the built intent is started and this activity finishes at once.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensafen.mercari.manager.AbstractSearchKeysManager;
import com.rensafen.mercari.models.SearchKeys;
import com.rensafen.mercari.util.IntentUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

public class SearchIntentActivity extends BaseActivity {

    public static Intent createIntent(Context context, Uri uri) {
        final Intent intent = new Intent(context, SearchIntentActivity.class);
        intent.setData(uri);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every launch through this screen is marked as coming from "deep_link", and the
        // external-launch flag is passed on.
        final SearchResultActivity.SearchResultIntentBuilder builder = new SearchResultActivity.SearchResultIntentBuilder(SearchIntentActivity.this);
        builder.setExternalLaunch(isExternalLaunch());
        builder.setSearchFrom("deep_link");
        final Intent intent = getIntent();
        SearchKeys searchKeys;
        // The extra name is used exactly as spelled here; the URI path runs only when that extra
        // is true.
        if (intent.getBooleanExtra("is_exturnal_launch", false)) {
            builder.setUrlLaunch(true);
            final Uri uri = intent.getData();
            searchKeys = AbstractSearchKeysManager.parseSearchUri(uri);
            final String referer = uri.getQueryParameter("referer");
            // A blank or missing referer becomes "no_referer".
            builder.setPascalSearchType(!Strings.isBlank(referer) ? referer : "no_referer");
        } else {
            final JSONObject json = IntentUtils.bundleToJson(intent);
            searchKeys = AbstractSearchKeysManager.parseJson(json);
            // Missing keys give false or an empty string through the opt accessors.
            builder.setGoBackToSearch(json.optBoolean("go_back_to_search"));
            builder.setTab(json.optString("tab"));
            builder.setTabId(json.optString("tab_id"));
            builder.setFrame(json.optString("frame"));
            // Search type priority: first the "source" extra, then the searchType already in the
            // parsed keys, then "no_referer". The first and last cases also write the value back
            // into searchKeys. For example, a source of "push" sets both the keys and the builder
            // to "push".
            final String source = json.optString("source");
            if (!Strings.isBlank(source)) {
                searchKeys.searchType = source;
                builder.setPascalSearchType(source);
            } else if (!Strings.isBlank(searchKeys.searchType)) {
                builder.setPascalSearchType(searchKeys.searchType);
            } else {
                searchKeys.searchType = "no_referer";
                builder.setPascalSearchType("no_referer");
            }
        }
        builder.setSearchKeys(searchKeys);
        startActivity(builder.build());
        // The screen finishes right after starting the results screen, so it is not left in the
        // back stack.
        finish();
    }
}
