package com.rensafen.mercari.log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class LogcatUploader extends com.cookpad.puree.c.b_2 {
    @Override
    public String d() {
        return "buffered_logcat";
    }

    @Override
    public com.cookpad.puree.c.a_2 a(com.cookpad.puree.c.a_2 bufferOption) {
        // 60 * 1000 = 60,000.
        bufferOption.a(60 * 1000);
        bufferOption.b(200);
        bufferOption.c(5);
        return bufferOption;
    }

    @Override
    public void a(JsonArray jsonLogs, com.cookpad.puree.a.a_2 callback) {
        Gson gson = new Gson();
        EventPost eventPost = new EventPost();
        // Each buffered log becomes one entry in EventPost.events, and the batch is sent as one
        // Gson string under "events".
        for (int i = 0, size = jsonLogs.a(); i < size; ++i) {
            eventPost.events.add(jsonLogs.a(i));
        }

        JSONObject param = new JSONObject();
        JsonUtils.putOpt(param, "events", (Object) gson.b(eventPost));
        ApiClient.post(999, param, new ApiCallback() {
            @Override
            public void onSuccess(ApiSuccessResponse apiSuccessResponse) {
                callback.a();
            }

            @Override
            public void onFailure(ApiFailure apiFailure) {
                callback.b();
            }
        });
    }
}
