/*
 * A Puree output that buffers LogEvent records and posts them to the API in batches. Puree flushes
 * every minute with up to 200 logs per request. emit wraps one batch into an EventPost, sends it
 * under the events key and reports the API outcome back, so a failed batch can be retried up to
 * five times.
 */
package com.rensafen.mercari.log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

public class LogcatUploader extends com.cookpad.puree.outputs.PureeBufferedOutput {
    @Override
    public String type() {
        return "buffered_logcat";
    }

    @Override
    public com.cookpad.puree.outputs.OutputConfiguration configure(com.cookpad.puree.outputs.OutputConfiguration bufferOption) {
        // 60 × 1000 = 60,000 ms between flushes.
        bufferOption.setFlushIntervalMillis(60 * 1000);
        bufferOption.setLogsPerRequest(200);
        bufferOption.setMaxRetryCount(5);
        return bufferOption;
    }

    @Override
    public void emit(JsonArray jsonLogs, com.cookpad.puree.async.AsyncResult callback) {
        Gson gson = new Gson();
        EventPost eventPost = new EventPost();
        for (int i = 0, size = jsonLogs.size(); i < size; ++i) {
            eventPost.events.add(jsonLogs.get(i));
        }

        JSONObject param = new JSONObject();
        // The whole post is serialized to a string first, so events arrives as JSON text nested
        // inside the request parameters.
        JsonUtils.putOpt(param, "events", gson.toJson(eventPost));
        ApiClient.post(999, param, new ApiCallback() {
            @Override
            public void onSuccess(ApiSuccessResponse apiSuccessResponse) {
                callback.success();
            }

            @Override
            public void onFailure(ApiFailure apiFailure) {
                callback.fail();
            }
        });
    }
}
