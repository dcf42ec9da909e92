/*
 * Static setters that write TimelineDataSource's package-private fields, which is why this class
 * has to live in the same package. TimelineDataSourceFactory calls each one on a newly built
 * instance.
 */
package com.rensafen.mercari.mvvm.timeline;

import com.rensafen.mercari.api.ResponseCache;
import com.rensafen.mercari.mvvm.follow.FollowApi;

public final class TimelineDataSourceInjector {
  /**
   * Setters assign without checks; whatever is passed, including null, is what the loaders later
   * use.
   */
  public static void setTimelineApi(TimelineDataSource instance, TimelineApi timelineApi) {
    instance.timelineApi = timelineApi;
  }

  public static void setFollowApi(TimelineDataSource instance, FollowApi followApi) {
    instance.followApi = followApi;
  }

  public static void setItemsCache(TimelineDataSource instance, ResponseCache itemsCache) {
    instance.itemsCache = itemsCache;
  }

  public static void setViewHistoryCache(TimelineDataSource instance,
      ResponseCache viewHistoryCache) {
    instance.viewHistoryCache = viewHistoryCache;
  }

  public static void setBannerCache(TimelineDataSource instance, ResponseCache bannerCache) {
    instance.bannerCache = bannerCache;
  }

  public static void setBrowseHistoryCache(TimelineDataSource instance,
      ResponseCache browseHistoryCache) {
    instance.browseHistoryCache = browseHistoryCache;
  }

  public static void setPersonalizedCache(TimelineDataSource instance,
      ResponseCache personalizedCache) {
    instance.personalizedCache = personalizedCache;
  }

  public static void setFollowingCache(TimelineDataSource instance, ResponseCache followingCache) {
    instance.followingCache = followingCache;
  }
}
