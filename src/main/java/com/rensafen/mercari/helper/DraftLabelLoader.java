/*
 * Turns the draft-items API response into a label for display. The request becomes a Single and is
 * flatMapped through buildDraftLabel, which counts the entries in the response's "data" array and
 * picks either the singular string resource or the formatted plural one.
 */
package com.rensafen.mercari.helper;

import android.content.Context;

import com.rensafen.mercari.api.Mercari;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;

import uk.mercariapp.mercari.R;

/**
 * Data loader
 *
 */
public class DraftLabelLoader {
    private final Mercari.GetDraftItems api;

    public DraftLabelLoader(Mercari.GetDraftItems api) {
        this.api = api;
    }

    /**
     * A count of zero leaves the label null, so the returned Single emits null rather than an
     * empty string, and subscribers must handle that case.
     */
    public Single<String> loadDraftLabel(final Context context) {
        return api.toObservable().toSingle()
                .flatMap(result -> (Single<String>) buildDraftLabel(context, result));
    }

    /**
     * The raw Single return type is why the lambda in loadDraftLabel needs a cast.
     */
    private static Single buildDraftLabel(final Context context, JSONObject result) {
        try {
            // A missing "data" array raises JSONException, which is handed to Single.a rather than
            // thrown.
            JSONArray drafts = result.getJSONArray("data");
            int draftCount = drafts.length();

            String draftLabel = null;
            if (draftCount == 1) {
                draftLabel = context.getString(R.string.ExhibitedOnSaleItemListFragment_label_a_draft);
            } else if (draftCount > 1) {
                // With three drafts, the plural resource is formatted with the string "3" rather
                // than an int, so its placeholder must accept a string.
                draftLabel = String.format(context.getString(R.string.ExhibitedOnSaleItemListFragment_label_drafts),
                        String.valueOf(draftCount));
            }

            return Single.just(draftLabel);
        } catch (JSONException e) {
            return Single.error(e);
        }
    }
}
