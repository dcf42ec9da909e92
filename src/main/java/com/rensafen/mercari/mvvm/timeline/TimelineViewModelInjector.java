/*
 * Static setters that fill TimelineViewModel's package-private fields; being in the same package
 * is what gives them access. TimelineViewModelFactory uses them after constructing each view
 * model.
 */
package com.rensafen.mercari.mvvm.timeline;

import com.rensafen.mercari.auth.Auth;
import com.rensafen.mercari.draft.PreferenceStore;

public final class TimelineViewModelInjector {
  public static void setDataSource(TimelineViewModel instance, TimelineDataSource dataSource) {
    instance.dataSource = dataSource;
  }

  public static void setCacheStore(TimelineViewModel instance, PreferenceStore cacheStore) {
    instance.cacheStore = cacheStore;
  }

  public static void setPrefStore(TimelineViewModel instance, PreferenceStore prefStore) {
    instance.prefStore = prefStore;
  }

  public static void setAuth(TimelineViewModel instance, Auth auth) {
    instance.auth = auth;
  }
}
