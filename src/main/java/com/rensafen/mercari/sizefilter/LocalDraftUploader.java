/*
 * Uploads the listing draft held in a local preference store and reports the outcome through a
 * callback. The draft is converted to a screen model and then to the request JSON. On success the
 * local store is cleared; on failure it is kept. Callers should check hasLocalDraft first, because
 * uploadLocalDraft throws when the store is empty.
 */
package com.rensafen.mercari.sizefilter;

import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.api.params.ExhibitJsonBuilder;
import com.rensafen.mercari.models.ExhibitScreenModel;
import com.rensafen.mercari.draft.PreferenceStore;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;

import org.json.JSONObject;

public class LocalDraftUploader {
    private final PreferenceStore draftStore;

    public interface UploadCallback {
        void onLocalDraftUploaded(boolean succeeded);
    }

    public LocalDraftUploader(PreferenceStore draftStore) {
        this.draftStore = draftStore;
    }

    public boolean hasLocalDraft() {
        return !draftStore.getAll().isEmpty();
    }

    public void uploadLocalDraft(final UploadCallback callback) {
        if (draftStore.getAll().isEmpty()) {
            throw new IllegalStateException("uploadLocalDraft is called although local draft is empty");
        }
        ExhibitScreenModel model = ExhibitScreenModel.createFromSavedDraft(draftStore);
        JSONObject params = ExhibitJsonBuilder.buildExhibitJson(model);

        // A draft without a name is uploaded with a single space as its name.
        if (Strings.isBlank(JsonUtils.optString(params, "name"))) {
            JsonUtils.putOpt(params, "name", " ");
        }

        // Sent to endpoint 127 with upload. The callback may be null, in which case a success only
        // clears the store.
        ApiClient.upload(127, params, new ApiCallback() {
            @Override
            public void onSuccess(ApiSuccessResponse response) {
                // The store is cleared only once the server holds the draft.
                draftStore.clear();
                if (callback != null) {
                    callback.onLocalDraftUploaded(true);
                }
            }

            @Override
            public void onFailure(ApiFailure failure) {
                // On failure the draft stays in the store.
                if (callback != null) {
                    callback.onLocalDraftUploaded(false);
                }
            }
        });
    }
}
