/*
 * Sends item detail, transaction-init and like/unlike requests, and feeds every outcome into one
 * BehaviorSubject of ApiResult. Callers subscribe through subscribeItemDetail and then trigger
 * requests. Results arrive on the Android main thread, and failures become ApiResult values tagged
 * with the endpoint path instead of ending the stream. reset closes the current subject and starts
 * a new one, so observers must subscribe again afterwards.
 */
package com.rensafen.mercari.items.detail;

import com.rensafen.mercari.api.endpoints.ItemApi;
import com.rensafen.mercari.api.endpoints.LikeApi;
import com.rensafen.mercari.api.endpoints.TransactionApi;
import com.rensafen.mercari.models.ApiResult;
import com.rensafen.mercari.models.ItemDetail;
import com.rensafen.mercari.models.ItemDetailAnalyticsData;
import com.rensafen.mercari.util.JsonUtils;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ItemDetailRequester {
  /**
   * reset replaces this subject, so a subscription lasts only until then. A BehaviorSubject also
   * replays the latest result to a late subscriber.
   */
  private BehaviorSubject<ApiResult> resultSubject;
  private ItemApi itemApi;
  private LikeApi likeApi;
  private TransactionApi transactionApi;

  public ItemDetailRequester(ItemApi itemApi, LikeApi likeApi, TransactionApi transactionApi) {
    resultSubject = BehaviorSubject.create();
    this.itemApi = itemApi;
    this.likeApi = likeApi;
    this.transactionApi = transactionApi;
  }

  public void subscribeItemDetail(rx.Observer<ApiResult> observer) {
    // This subscribes to the current subject only. After reset the observer receives onCompleted
    // and nothing more.
    resultSubject.subscribe(observer);
  }

  public void fetchItemDetail(String itemId, ItemDetailAnalyticsData analyticsData) {
    JSONObject additionalParam = new JSONObject();

    Observable<ApiResult> apiService;
    JsonUtils.putOpt(additionalParam, "id", itemId);

    if (analyticsData != null) {
      analyticsData.setAnalyticsData(additionalParam);
    }

    // Without analytics data the plain getItem endpoint is used. Otherwise the analytics object
    // travels with the request.
    if (analyticsData == null) {
      apiService = itemApi.getItem(itemId);
    } else {
      apiService = itemApi.getItemWithAnalytics(itemId, analyticsData);
    }

    // Delivering on the main thread lets observers update views directly.
    apiService.observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::publishItemDetail, this::publishItemDetailError);
  }

  private void publishItemDetail(ApiResult apiResult) {
    resultSubject.onNext(apiResult);
  }

  private void publishItemDetailError(Throwable error) {
    // The error is wrapped rather than passed to onError, because onError would terminate the
    // shared subject and stop later results from reaching any observer.
    ApiResult result = new ApiResult("items/get", error);
    resultSubject.onNext(result);
  }

  public void initTransaction(ItemDetail itemDetail, ItemDetailAnalyticsData analyticsData) {
    // Sends the item's id and checkSum fields together with the analytics data.
    Observable<ApiResult> apiService =
        transactionApi.getInitTransaction(itemDetail.id, itemDetail.checkSum, analyticsData);
    apiService.observeOn(AndroidSchedulers.mainThread())
              .subscribe(this::publishTransactionInit, this::publishTransactionInitError);
  }

  private void publishTransactionInit(ApiResult apiResult) {
    resultSubject.onNext(apiResult);
  }

  private void publishTransactionInitError(Throwable error) {
    // The tag names the endpoint path, so observers can tell which request failed.
    resultSubject.onNext(new ApiResult("transactions/get_init", error));
  }

  public void addLike(String itemId) {
    Observable<ApiResult> likeApiService = likeApi.addLike(itemId);
    likeApiService.observeOn(AndroidSchedulers.mainThread())
                  .subscribe(this::publishAddLike, this::publishAddLikeError);
  }

  private void publishAddLike(ApiResult apiResult) {
    resultSubject.onNext(apiResult);
  }

  private void publishAddLikeError(Throwable error) {
    ApiResult result = new ApiResult("likes/add", error);
    resultSubject.onNext(result);
  }

  public void removeLike(String itemId) {
    Observable<ApiResult> likeApiService = likeApi.deleteLike(itemId);
    likeApiService.observeOn(AndroidSchedulers.mainThread())
                  .subscribe(this::publishRemoveLike, this::publishRemoveLikeError);
  }

  private void publishRemoveLike(ApiResult apiResult) {
    resultSubject.onNext(apiResult);
  }

  private void publishRemoveLikeError(Throwable error) {
    ApiResult result = new ApiResult("likes/del", error);
    resultSubject.onNext(result);
  }

  public void reset() {
    // Completing first tells current observers that no more results will come. The new subject
    // starts empty, so nothing from before the reset is replayed.
    resultSubject.onCompleted();
    resultSubject = BehaviorSubject.create();
  }
}
