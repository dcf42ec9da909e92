/*
 * Deprecated repository that submits one feedback answer and feeds the API result into the results
 * consumer it inherits.
 */
package com.rensafen.mercari.feedback;

import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.repository.ReplayRepository;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

@Deprecated
public class FeedbackSubmitter extends ReplayRepository {

	private FeedbackApi feedbackApi;

	public FeedbackSubmitter(FeedbackApi feedbackApi){
		this.feedbackApi = feedbackApi;
	}

	public Observable<ApiResult> submitFeedback(String feedbackId, String selectedChoiceId) {
		Map<String, String> para = new HashMap<>();
		para.put("id", feedbackId);
		para.put("choice", selectedChoiceId);
		// Each result is passed to the inherited results, and errors go to the inherited handler
		// tagged with the endpoint path.
		return feedbackApi.saveFeedback(para)
				.doOnNext(results::call)
				.doOnError(errorHandler("in_app_feedback/save"));
	}
}
