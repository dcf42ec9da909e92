/*
 * Posts comma-separated experiment names to two server endpoints and returns each reply as an
 * Observable of ApiResult, using the client and request factory handed to BaseApiClient.
 */
package com.rensafen.mercari.abtest;

import com.rensafen.mercari.api.ApiCall;
import com.rensafen.mercari.api.RequestFactory;
import com.rensafen.mercari.api.endpoints.BaseApiClient;
import com.rensafen.mercari.models.ApiResult;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class ExperimentApi extends BaseApiClient {
	public ExperimentApi(ApiCall.PassThroughCall client,
						 RequestFactory factory) {
		super(client, factory);
	}


	/**
	 * @param names Comma separated experiment names.
	 */
	public Observable<ApiResult> getLaunchDarklyExperimentsByName(String names) {
		Map<String, String> params = new HashMap<>();
		params.put("names", names);

		// Both endpoints share the "experiments/" path and differ only in the last segment; the
		// names travel in the "names" parameter.
		String url = "experiments" + '/' + "get_launch_darkly_experiments_by_name";
		return post(url, params);
	}

	public Observable<ApiResult> getRunningExperimentsByName(String names) {
		Map<String, String> params = new HashMap<>();
		params.put("names", names);

		String url = "experiments" + '/' + "get_running_experiments_by_name";
		return post(url, params);
	}
}
