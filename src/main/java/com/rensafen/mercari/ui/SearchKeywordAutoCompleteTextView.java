/*
 * Keyword input that shows a dropdown of suggestions. Each edit notifies an optional listener,
 * then schedules a check 300 ms later that proceeds only if the text still equals the keyword
 * captured at edit time (compared in lowercase) and no lookup is in flight. Suggestions come from
 * ListCache when present; otherwise an ApiClient request with code 79 is sent and onSuccess fills
 * the dropdown. isFetching is shared between the delayed check and the callbacks: it is set before
 * a lookup and cleared by showSuggestions, onSuccess and onFailure.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.facebook.R;
import com.rensafen.mercari.Marker;
import com.rensafen.mercari.adapter.SuggestionArrayAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.lang.ListCache;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchKeywordAutoCompleteTextView extends AutoCompleteTextView implements TextWatcher, ApiCallback,
        Marker {
    /**
     * Stops overlapping lookups; a keyword that arrives while it is set is dropped, not queued.
     */
    protected boolean isFetching = false;

    private PascalEventListener pascalListener;

    private OnAfterTextChangedListener afterTextChangedListener;


    private Context context;

    public SearchKeywordAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchKeywordAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    public void init() {
        context = getContext();

        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // A threshold of 1 lets the dropdown open after a single character.
        setThreshold(1);

        getBackground().setColorFilter(ContextCompat.getColor(context, R.color.accent_material_dark), PorterDuff.Mode.SRC_ATOP);

        // Registers this view as its own TextWatcher, so afterTextChanged drives every lookup.
        addTextChangedListener(this);
    }

    /**
     * Replaces the adapter on each call; clearing isFetching here also releases the flag on cache
     * hits, where no network callback runs.
     */
    private void showSuggestions(final List<String> data) {
        isFetching = false;
        setAdapter(new SuggestionArrayAdapter(context, data));
        showDropDown();
    }

    public void setOnPascalEventListener(PascalEventListener listener) {
        pascalListener = listener;
    }

    public void setOnAfterTextChangedListener(OnAfterTextChangedListener listener) {
        afterTextChangedListener = listener;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable editableText) {
        if (afterTextChangedListener != null) afterTextChangedListener.onEditableChanged(editableText);

        // The lowercased keyword is both the cache key and the request parameter.
        final String keyword = editableText.toString().toLowerCase();
        // Blank text clears the suggestions at once and schedules nothing.
        if (Strings.isBlank(keyword)) {
            setAdapter(new SuggestionArrayAdapter(context, new ArrayList<String>()));
            return;
        }

        // Only look up suggestions once the text has stayed unchanged for a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The text may have been cleared during the delay, so it is checked again.
                if (Strings.isBlank(getText().toString())) {
                    setAdapter(new SuggestionArrayAdapter(context, new ArrayList<String>()));
                    return;
                }

                // Typing "s" then "sh" within 300 ms: the first runnable sees "sh", which differs
                // from "s", and exits, so only the last edit triggers a lookup.
                if (!keyword.equals(getText().toString().toLowerCase())) return;
                if (isFetching) return;
                isFetching = true;

                // The listener hears of each keyword that passes the checks, before the cache or
                // network is consulted.
                if (pascalListener != null) pascalListener.onKeywordRequested(keyword);

                List<String> suggestions = ListCache.getInstance().get(keyword);
                if (suggestions != null) {
                    try {
                        // BadTokenException arises when the dropdown's window can no longer be
                        // attached; it is ignored, and isFetching was already cleared inside
                        // showSuggestions.
                        showSuggestions(suggestions);
                    } catch (WindowManager.BadTokenException e) {
                        // no-op
                    }
                } else {
                    JSONObject params = new JSONObject();
                    JsonUtils.putOpt(params, "word", keyword);
                    // The response comes back to this view's onSuccess or onFailure.
                    ApiClient.get(79, params, SearchKeywordAutoCompleteTextView.this);
                }
            }
        }, 300);
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        // Responses with any other status code are ignored and leave isFetching as it was.
        if (response.getStatusCode() == 79) {
            isFetching = false;

            try {
                JSONArray jsonData = response.getBody().optJSONArray("data");
                List<String> suggestions = JsonUtils.toList(jsonData);

                showSuggestions(suggestions);
                // Sent only on the network path, not for cache hits.
                if (pascalListener != null) pascalListener.onSuggestionsShown();
            } catch (WindowManager.BadTokenException e) {
                // no-op
            }
        }
    }

    @Override
    public void onFailure(ApiFailure response) {
        if (response.getStatusCode() == 79) {
            // Clearing the flag lets the next edit start a new lookup.
            isFetching = false;
        }
    }

    public interface OnAfterTextChangedListener {
        void onEditableChanged(Editable editableText);
    }

    public interface PascalEventListener {
        void onKeywordRequested(String keyword);

        void onSuggestionsShown();
    }
}
