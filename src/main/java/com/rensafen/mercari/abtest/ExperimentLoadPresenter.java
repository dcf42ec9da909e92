package com.rensafen.mercari.abtest;

import com.abtest.core.AbTestEngine;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONArray;

import rx.c_2;
import rx.subjects.PublishSubject;

public class ExperimentLoadPresenter {
    /**
     * Must be injected before load is called.
     */
    ExperimentFetcher fetcher;

    public PublishSubject<Throwable> errors = PublishSubject.create();

    private rx.g.b_2 subscriptions = new rx.g.b_2();

    public void unsubscribe() {
        subscriptions.a();
    }

    public void load() {
        c_2<JSONArray> launches = fetcher.fetchLaunchDarklyExperiments();
        c_2<JSONArray> running = fetcher.fetchRunningExperiments();
        // Both fetches feed mergeResults. The merged array goes to AbTestEngine.applyExperiments,
        // and errors go to the errors subject.
        subscriptions.a(c_2.a(launches, running, ExperimentLoadPresenter::mergeResults)
                .a(AbTestEngine::applyExperiments, this::onError));
    }

    private static JSONArray mergeResults(JSONArray launches, JSONArray running) {
        // Launch results come first in the merged array, then running ones.
        return JsonUtils.concatArrays(new JSONArray[]{launches, running});
    }

    private void onError(Throwable error) {
        errors.onNext(error);
    }
}
