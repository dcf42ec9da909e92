package com.rensafen.mercari.di.module;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;

@Module
public class NetworkModule {

	/**
	 * Uses default OkHttpClient settings, and every request builds a separate client.
	 */
	@Provides
	OkHttpClient provideHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
	}
}
