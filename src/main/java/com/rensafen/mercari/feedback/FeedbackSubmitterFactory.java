/*
 * Injection factory for FeedbackSubmitter: get and createSubmitter pull a FeedbackApi from the
 * provider and pass it to the module's provideSubmitter.
 */
package com.rensafen.mercari.feedback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FeedbackSubmitterFactory implements Factory {

	private FeedbackModule module;
	private Provider<FeedbackApi> apiProvider;

	public FeedbackSubmitterFactory(FeedbackModule module, Provider<FeedbackApi> apiProvider) {
		this.module = module;
		this.apiProvider = apiProvider;
	}

	public FeedbackSubmitter createSubmitter() {
		return createSubmitter(module, apiProvider);
	}

	public static FeedbackSubmitter createSubmitter(FeedbackModule module, Provider<FeedbackApi> apiProvider) {
		// The provider is asked for an API on every call, so each submitter gets whatever the
		// provider hands out then.
		return createSubmitter(module, apiProvider.get());
	}

	public static FeedbackSubmitter createSubmitter(FeedbackModule module, FeedbackApi feedbackApi) {
		// The null check throws with this message if the module returns null, though
		// provideSubmitter as written always builds a new instance.
		return Preconditions.checkNotNull(module.provideSubmitter(feedbackApi), ""
				+ "Cannot return null from a non-@Nullable @Provides method");
	}


	
	@Override
	public Object get() {
		return createSubmitter();
	}
}
