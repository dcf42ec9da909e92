package com.rensafen.mercari.feature.searchresult.list;

import com.rensafen.mercari.feature.searchresult.SearchResultApi;
import com.rensafen.mercari.models.ApiResult;

import rx.Observable;

@Deprecated
public class SearchResultListRepository {
    SearchResultApi api;

    public c_2<ApiResult> likeItem(String id) {
        return api.likeItem(id);
    }

    public c_2<ApiResult> unlikeItem(String id) {
        return api.unlikeItem(id);
    }
}
