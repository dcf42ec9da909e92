/*
 * Wraps the search endpoints, feeding each successful response into the inherited replay relay.
 * Two methods also report failures to the relay under an endpoint tag and still pass the error on
 * to the subscriber. The two other methods instead end the stream with the result of a static
 * fallback, which is null, and send nothing to the relay for the failure.
 */
package com.rensafen.mercari.repository;

import com.rensafen.mercari.api.endpoints.SearchApi;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

@Deprecated
public class SearchRepository extends ReplayRepository {
    private SearchApi searchApi;

    public SearchRepository(SearchApi searchApi) {
        super();
        this.searchApi = searchApi;
    }

    /**
     * Sends the same parameters as getTerm; the two differ only in how they handle an error.
     */
    public Observable<ApiResult> searchTerms(String word) {
        Map<String, String> params = new HashMap<>();
        params.put("word", word);
        params.put("use_search_params", "1");

        return searchApi.searchTerms(params)
                        .doOnNext(results::call)
                        .doOnError(errorHandler("search_index/terms"));
    }

    public Observable<ApiResult> getTrendingKeywords() {
        return searchApi.getTrendingKeywords(new HashMap<>())
                        .doOnNext(results::call)
                        .doOnError(errorHandler("trending_keywords/get"));
    }

    /**
     * The fallback value comes from onErrorReturn, which sits after doOnNext, so it reaches the
     * subscriber but is never added to the relay.
     */
    public Observable<ApiResult> getTrendingKeywordsWithFallback() {
        return searchApi.getTrendingKeywords(new HashMap<>())
                .doOnNext(results::call)
                .onErrorReturn(SearchRepository::trendingErrorFallback);
    }

    public Observable<ApiResult> getTerm(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("word", keyword);
        params.put("use_search_params", "1");
        return searchApi.searchTerms(params)
                .doOnNext(results::call)
                .onErrorReturn(SearchRepository::termErrorFallback);
    }

    /**
     * Returns null for every error, so a subscriber must expect a null item after a failed
     * request.
     */
    private static ApiResult trendingErrorFallback(Throwable e) {
        return null;
    }

    private static ApiResult termErrorFallback(Throwable e) {
        return null;
    }
}
