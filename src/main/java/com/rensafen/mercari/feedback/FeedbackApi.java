/*
 * Deprecated client that sends in-app feedback as a GET request to the in_app_feedback/save
 * endpoint, with the given map as data.
 */
package com.rensafen.mercari.feedback;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.models.ApiResult;

import java.util.Map;

import rx.Observable;

@Deprecated
public class FeedbackApi extends com.rensafen.mercari.api.endpoints.BaseApiClient {


	public FeedbackApi(ApiCall.PassThroughCall callFactory, RequestFactory factory) {
		super(callFactory, factory);
	}

	/**
	 * The map is passed to get as is; FeedbackSubmitter fills it with id and choice.
	 */
	public Observable<ApiResult> saveFeedback(Map<String, String> data) {
		return get("in_app_feedback/save", data);
	}
}
