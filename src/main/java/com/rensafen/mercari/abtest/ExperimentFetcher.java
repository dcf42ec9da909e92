/*
 * Asks the server for two sets of experiment results using the fixed name lists, and turns each
 * reply into the JSON array found under data.experiment_results. Any failure, whether in the
 * request or in extracting the array, yields an empty array instead, so neither stream ends in an
 * error.
 */
package com.rensafen.mercari.abtest;

import com.rensafen.mercari.models.ApiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;

public class ExperimentFetcher {

    /**
     * Must be set through ExperimentFetcherInjector before either fetch is called.
     */
    ExperimentApi experimentApi;

    public Observable<JSONArray> fetchLaunchDarklyExperiments() {
        String names = LaunchDarklyExperimentNames.getNames();
        return experimentApi.getLaunchDarklyExperimentsByName(names)
                .map(ExperimentFetcher::extractLaunchResults)
                .onErrorReturn(ExperimentFetcher::emptyLaunchResults);
    }

    private static JSONArray extractLaunchResults(ApiResult result) {
        JSONObject json = result.getJson();
        // A reply without a data object makes the next line throw, and the onErrorReturn step then
        // turns that into an empty array.
        JSONObject data = json.optJSONObject("data");
        return data.optJSONArray("experiment_results");
    }

    private static JSONArray emptyLaunchResults(Throwable throwable) {
        return new JSONArray();
    }

    public Observable<JSONArray> fetchRunningExperiments() {
        String names = RunningExperimentNames.getNames();
        return experimentApi.getRunningExperimentsByName(names)
                .map(ExperimentFetcher::extractRunningResults)
                .onErrorReturn(ExperimentFetcher::emptyRunningResults);
    }

    private static JSONArray extractRunningResults(ApiResult result) {
        JSONObject json = result.getJson();
        JSONObject data = json.optJSONObject("data");
        return data.optJSONArray("experiment_results");
    }

    private static JSONArray emptyRunningResults(Throwable throwable) {
        return new JSONArray();
    }
}
