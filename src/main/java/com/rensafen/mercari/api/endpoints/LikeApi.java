package com.rensafen.mercari.api.endpoints;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.c_2;

public class LikeApi extends BaseApiClient {
    public LikeApi(ApiCall.PassThroughCall passThroughCall, RequestFactory requestFactory) {
        super(passThroughCall, requestFactory);
    }

    /**
     * Both like calls send only item_id and go through get, not post, unlike ItemApi.
     */
    public c_2<ApiResult> addLike(String str) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("item_id", str);
        return get("likes/add", hashMap);
    }

    public c_2<ApiResult> deleteLike(String str) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("item_id", str);
        return get("likes/del", hashMap);
    }
}
