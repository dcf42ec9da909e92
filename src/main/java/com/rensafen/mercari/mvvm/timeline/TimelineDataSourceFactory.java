/*
 * Builds TimelineDataSource instances Dagger-style. It keeps one Provider per dependency, and each
 * get or createInstance call constructs a new data source, takes one value from every provider and
 * passes it to TimelineDataSourceInjector. Each instance therefore starts with its own pagerOffset
 * and pagerSize at zero.
 */
package com.rensafen.mercari.mvvm.timeline;

import com.rensafen.mercari.api.ResponseCache;
import com.rensafen.mercari.mvvm.follow.FollowApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimelineDataSourceFactory implements Factory {
  private Provider<TimelineApi> timelineApiProvider;

  private Provider<FollowApi> followApiProvider;

  /**
   * The six ResponseCache providers share one type and are told apart only by position. The
   * constructor arguments, these fields and the setter calls in provideInstance must stay in the
   * same order.
   */
  private Provider<ResponseCache> itemsCacheProvider;

  private Provider<ResponseCache> viewHistoryCacheProvider;

  private Provider<ResponseCache> bannerCacheProvider;

  private Provider<ResponseCache> browseHistoryCacheProvider;

  private Provider<ResponseCache> personalizedCacheProvider;

  private Provider<ResponseCache> followingCacheProvider;

  public TimelineDataSourceFactory(Provider<TimelineApi> timelineApiProvider,
      Provider<FollowApi> followApiProvider,
      Provider<ResponseCache> itemsCacheProvider,
      Provider<ResponseCache> viewHistoryCacheProvider,
      Provider<ResponseCache> bannerCacheProvider,
      Provider<ResponseCache> browseHistoryCacheProvider,
      Provider<ResponseCache> personalizedCacheProvider,
      Provider<ResponseCache> followingCacheProvider) {
    this.timelineApiProvider = timelineApiProvider;
    this.followApiProvider = followApiProvider;
    this.itemsCacheProvider = itemsCacheProvider;
    this.viewHistoryCacheProvider = viewHistoryCacheProvider;
    this.bannerCacheProvider = bannerCacheProvider;
    this.browseHistoryCacheProvider = browseHistoryCacheProvider;
    this.personalizedCacheProvider = personalizedCacheProvider;
    this.followingCacheProvider = followingCacheProvider;
  }

  /**
   * Returns Object because Factory is used as a raw type; createInstance gives the typed result.
   */
  @Override
  public Object get() {
    return createInstance();
  }

  public TimelineDataSource createInstance() {
    return provideInstance(timelineApiProvider, followApiProvider, itemsCacheProvider,
        viewHistoryCacheProvider, bannerCacheProvider, browseHistoryCacheProvider,
        personalizedCacheProvider, followingCacheProvider);
  }

  /**
   * Calls get() on each provider once, in field order, and returns the instance only after all
   * eight fields are set.
   */
  public static TimelineDataSource provideInstance(Provider<TimelineApi> timelineApiProvider,
      Provider<FollowApi> followApiProvider, Provider<ResponseCache> itemsCacheProvider,
      Provider<ResponseCache> viewHistoryCacheProvider,
      Provider<ResponseCache> bannerCacheProvider,
      Provider<ResponseCache> browseHistoryCacheProvider,
      Provider<ResponseCache> personalizedCacheProvider,
      Provider<ResponseCache> followingCacheProvider) {
    TimelineDataSource instance = new TimelineDataSource();
    TimelineDataSourceInjector.setTimelineApi(instance, timelineApiProvider.get());
    TimelineDataSourceInjector.setFollowApi(instance, followApiProvider.get());
    TimelineDataSourceInjector.setItemsCache(instance, itemsCacheProvider.get());
    TimelineDataSourceInjector.setViewHistoryCache(instance, viewHistoryCacheProvider.get());
    TimelineDataSourceInjector.setBannerCache(instance, bannerCacheProvider.get());
    TimelineDataSourceInjector.setBrowseHistoryCache(instance, browseHistoryCacheProvider.get());
    TimelineDataSourceInjector.setPersonalizedCache(instance, personalizedCacheProvider.get());
    TimelineDataSourceInjector.setFollowingCache(instance, followingCacheProvider.get());
    return instance;
  }

  /**
   * Returns a data source whose API and cache fields stay null until the injector setters are
   * called.
   */
  public static TimelineDataSource newInstance() {
    return new TimelineDataSource();
  }
}
