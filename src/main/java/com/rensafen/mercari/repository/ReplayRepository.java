/*
 * Base for repositories: one replay relay holds every API result and error a subclass pushes, and
 * a late subscriber to observe() also receives the items pushed before it subscribed.
 */
package com.rensafen.mercari.repository;

import com.jakewharton.rxrelay.ReplayRelay;
import com.rensafen.mercari.models.ApiResult;

import rx.Observable;
import rx.functions.Action1;

public abstract class ReplayRepository {
  public final ReplayRelay<ApiResult> results = ReplayRelay.create();
  public Observable<ApiResult> observe() {
    return results.asObservable();
  };

  private void emitError(String tag, Throwable e) {
    results.call(new ApiResult(tag, e));
  }

  /**
   * Builds a callback that wraps an error in an ApiResult carrying the given tag and pushes it
   * into the relay, so observers see failures as ordinary items.
   */
  public Action1<Throwable> errorHandler(final String tag) {
    return new Action1<Throwable>(){
      @Override
      public void call(Throwable e) {
        emitError(tag, e);
      }
    };
  }
}
