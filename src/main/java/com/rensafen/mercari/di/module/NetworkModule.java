package com.rensafen.mercari.di.module;

import dagger.Module;
import dagger.Provides;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

@Module
public class NetworkModule {

	/**
	 * Uses default OkHttpClient settings, and every request builds a separate client. When the
	 * system property mercari.api.url is set (e.g. http://localhost:8089), every request goes to
	 * its scheme, host and port instead of the host the app names; doubled slashes in the path
	 * (paths written with a leading "/" give "//...") are collapsed, as that server refuses them.
	 */
	@Provides
	public OkHttpClient provideHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		final HttpUrl api = HttpUrl.parse(System.getProperty("mercari.api.url", ""));
		if (api != null) {
			builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
					.scheme(api.scheme()).host(api.host()).port(api.port())
					.encodedPath(chain.request().url().encodedPath().replaceAll("/+", "/")).build()).build()));
		}
        return builder.build();
	}
}
