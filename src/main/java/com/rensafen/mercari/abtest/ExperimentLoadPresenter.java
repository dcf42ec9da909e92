/*
 * Loads both experiment lists, joins them into one array and hands that array to the A/B engine.
 * Any error raised at that step is published on errors.
 */
package com.rensafen.mercari.abtest;

import com.abtest.core.AbTestEngine;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONArray;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ExperimentLoadPresenter {
    ExperimentFetcher fetcher;

    public PublishSubject<Throwable> errors = PublishSubject.create();

    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public void unsubscribe() {
        subscriptions.clear();
    }

    public void load() {
        Observable<JSONArray> launches = fetcher.fetchLaunchDarklyExperiments();
        Observable<JSONArray> running = fetcher.fetchRunningExperiments();
        // zip waits for one array from each fetch. Because both fetches turn failures into empty
        // arrays, one failing request still lets the other request's results be applied.
        subscriptions.add(Observable.zip(launches, running, ExperimentLoadPresenter::mergeResults)
                .subscribe(AbTestEngine::applyExperiments, this::onError));
    }

    private static JSONArray mergeResults(JSONArray launches, JSONArray running) {
        return JsonUtils.concatArrays(new JSONArray[]{launches, running});
    }

    private void onError(Throwable error) {
        errors.onNext(error);
    }
}
