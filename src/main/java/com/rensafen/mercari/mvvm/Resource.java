/*
 * Holds the state of a load as exactly one of three: loading, success with data, or failure with
 * an error. Only the static factories build instances, so loading and failed are never both true.
 */
package com.rensafen.mercari.mvvm;

public final class Resource<T> {

  private boolean loading = false;
  private boolean failed = false;
  private T data;
  private Throwable throwable;

  private Resource(boolean _loading, boolean _failed,
                   T data, Throwable error) {
    this.loading = _loading;
    this.failed = _failed;
    this.data = data;
    this.throwable = error;
  }

  public static <T> Resource<T> loading() {
    return new Resource<>(true, false, null, null);
  }

  public static <T> Resource<T> success(T data) {
    return new Resource<>(false, false, data, null);
  }

  public static <T> Resource<T> failure(Throwable error) {
    return new Resource<>(false, true, null, error);
  }

  public boolean isLoading() {
    return loading;
  }

  public boolean isFailed() {
    return failed;
  }

  /**
   * Returns null in the loading and failure states, so callers check isLoading and isFailed first.
   */
  public T getData() {
    return data;
  }

}
